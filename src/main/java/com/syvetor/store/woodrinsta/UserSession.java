/*
 * Keeps the signed-in customer's id and JSON record in one private SharedPreferences file, reached
 * through a lazily created process-wide instance. Writes use apply(), so they are queued to disk
 * in the background while reads in this process see the new values at once. A user counts as
 * logged in only while the stored id is positive.
 */
package com.syvetor.store.woodrinsta;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    public static String USER_DATA_SHARED_PREFERENCES_KEY = "com.syvetor.user.UserSession";
    public static String ID_KEY = "id";
    public static String CUSTOMER_JSON_KEY = "customer_json";

    private static UserSession sInstance;
    private SharedPreferences mSharedPreferences;
    Context mContext;

    private UserSession(Context context) {
        mSharedPreferences = context
                .getApplicationContext()
                .getSharedPreferences(USER_DATA_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        mContext = context.getApplicationContext();
    }

    public SharedPreferences getUserSharedPreferences(){
        return mSharedPreferences;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore the
     * given context, and only its application context is ever kept.
     */
    public synchronized static UserSession getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSession(context);
        }
        return sInstance;
    }

    /**
     * Defaults to 0 when no id is stored, which userIsLoggedIn treats as logged out.
     */
    public int getUserId() {
        return mSharedPreferences.getInt(ID_KEY, 0);
    }

    public void setUserId(int id) {
        SharedPreferences.Editor sp = mSharedPreferences.edit();
        sp.putInt(ID_KEY, id);
        sp.apply();
    }

    public void setCustomerJson(JSONObject json) {
        SharedPreferences.Editor sp = mSharedPreferences.edit();
        sp.putString(CUSTOMER_JSON_KEY, json.toString());
        sp.apply();
    }

    public void removeCustomerJson() {
        SharedPreferences.Editor sp = mSharedPreferences.edit();
        sp.remove(CUSTOMER_JSON_KEY);
        sp.apply();
    }

    /**
     * Returns null when nothing is stored or when the stored string fails to parse, since the
     * parse error is swallowed.
     */
    public JSONObject getCustomerJson() {
        if (mSharedPreferences.contains(CUSTOMER_JSON_KEY)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(
                        mSharedPreferences.getString(CUSTOMER_JSON_KEY, null));
            }catch (JSONException e){

            }
            return jsonObject;
        }
        return null;
    }

    public boolean userIsLoggedIn(){
        return getUserId() > 0;
    }
}
