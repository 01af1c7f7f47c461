/*
 * Shared base for the app's screens. On creation it stores the application container, its HTTP
 * client, a language code and a lenient JSON mapper in protected fields for subclasses. On each
 * resume it reapplies the container's language to the resources. When the store is flagged
 * unavailable, it also replaces the whole task with the unavailable screen.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.syvetor.store.woodrinsta.AppContainer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Locale;

import okhttp3.OkHttpClient;

public class BaseActivity extends AppCompatActivity {

    protected AppCompatActivity mActivity;

    protected AppContainer mAppContainer;

    protected OkHttpClient mOkHttpClient;

    protected ObjectMapper mObjectMapper;

    protected String mDefaultLang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mAppContainer = (AppContainer) getApplication();
        mDefaultLang = mAppContainer.getDefaultLang();
        // Falls back to "fa" when the container has no language set.
        if(mDefaultLang == null){
            mDefaultLang = "fa";
        }

        mOkHttpClient = mAppContainer.getOkHttpClient();
        mObjectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored rather than failing deserialization, so response
        // fields without matching model members don't throw.
        mObjectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES , false);
    }



    @Override
    protected void onResume() {
        super.onResume();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics disp = res.getDisplayMetrics();
        String locale = mAppContainer.getDefaultLang();
        if(locale == null){
            locale = "fa";
        }
        // The language is read again here rather than taken from mDefaultLang, so a language
        // changed since onCreate is applied to the resources when this activity resumes.
        conf.setLocale(new Locale(locale));
        res.updateConfiguration(conf, disp);

        // If the store is unavailable, clear the stack to the unavailable screen and close this
        // activity. The unavailable screen itself stays.
        if(!mAppContainer.isAppIsAvailable() && !(this instanceof StoreUnAvailableActivity)){
            Intent i = new Intent(this , StoreUnAvailableActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }
}
