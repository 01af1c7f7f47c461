/*
 * Loads the shop options before the home screen opens, from the server when connected and from a
 * cached copy otherwise. Online, it waits one second and requests get_options_v2 with the current
 * language. It maps the data object to ShopOptionsV2, fills in the default language if none is
 * set, writes the raw data JSON to shop_options.json in the cache directory, stores the options in
 * mAppContainer and opens HomeActivity. Offline, it reads that file back and follows the same
 * language and storage steps, then opens home after two seconds. Request, parse, cache and
 * missing-file failures open GetOptionsInternetErrorActivity and finish this screen.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ShopOptionsV2;
import com.syvetor.store.woodrinsta.utils.ConnectionDetector;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Created on the main thread, so every runnable posted to it runs there.
        final Handler handler = new Handler();
        if (ConnectionDetector.isConnected(SplashActivity.this)) {
            Log.d(TAG, "Internet Connection: Connected");
            // The request starts after a one-second delay, and its callbacks then run on an OkHttp
            // thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .addPathSegment("get_options_v2")
                            .addQueryParameter("local", mDefaultLang)
                            .build();
                    Log.d("Splash", "Url: " + url);
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                            Intent intent = new Intent(SplashActivity.this, GetOptionsInternetErrorActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            int code = response.code();
                            // The body is read before the status check so it is logged even for
                            // error codes.
                            String body = response.body().string();
                            Log.d("AppOptions", "Code: " + code + ", Body: " + body);
                            boolean successful = response.isSuccessful();
                            try {
                                // A response that is not successful, a JSON error or a failed
                                // cache write opens the same error screen as a lost connection.
                                if (successful) {
                                    JSONObject data = new JSONObject(body).getJSONObject("data");
                                    final ShopOptionsV2 shopOptions = mObjectMapper.readValue(data.toString(), ShopOptionsV2.class);
                                    Log.d("App", "mShopOptions: " + shopOptions);
                                    // A language is set only when none is stored: the shop's
                                    // default when the language list is non-empty and a default
                                    // exists, otherwise fa. For example, an empty list with a
                                    // default of en still gives fa.
                                    if (mAppContainer.getDefaultLang() == null) {
                                        if (shopOptions.getLanguagesList() != null && shopOptions.getLanguagesList().size() > 0) {
                                            if (shopOptions.getDefaultLanguage() != null) {
                                                mAppContainer.setDefaultLang(shopOptions.getDefaultLanguage());
                                            } else {
                                                mAppContainer.setDefaultLang("fa");
                                            }
                                        } else {
                                            mAppContainer.setDefaultLang("fa");
                                        }
                                    }
                                    // Written as a serialized String through ObjectOutputStream,
                                    // which the offline branch reads back with readObject and a
                                    // String cast, so both sides must keep that format. The file
                                    // is written before HomeActivity starts, so a write failure
                                    // leads to the error screen instead.
                                    try (ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), "") + File.separator + "shop_options.json"))) {
                                        out.writeObject(data.toString());
                                    }
                                    mAppContainer.setShopOptions(shopOptions);
                                    Intent intent = new Intent(mActivity, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Non-success codes take the failure path, with the status
                                    // code in the message.
                                    onFailure(call, new IOException("Code: " + code));
                                }
                            } catch (JSONException | IOException e) {
                                Log.e("APP", e.getMessage(), e);
                                // Wrapped because onFailure takes an IOException, so JSON errors
                                // can use the same path.
                                onFailure(call, new IOException(e));
                            }
                        }
                    });
                }
            }, 1000);
        } else {
            Log.d(TAG, "Internet Connection: Not Connected");
            // The same cache file the online branch writes.
            File file = new File(getCacheDir() + File.separator + "shop_options.json");
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    // readObject must return the String written online; a mapping error from
                    // mObjectMapper is an IOException and leads to the error screen.
                    ShopOptionsV2 shopOptions = mObjectMapper.readValue((String) in.readObject(), ShopOptionsV2.class);
                    Log.d("APP", "mShopOptionsOffline: " + shopOptions);
                    if (mAppContainer.getDefaultLang() == null) {
                        if (shopOptions.getLanguagesList() != null && shopOptions.getLanguagesList().size() > 0) {
                            if (shopOptions.getDefaultLanguage() != null) {
                                mAppContainer.setDefaultLang(shopOptions.getDefaultLanguage());
                            } else {
                                mAppContainer.setDefaultLang("fa");
                            }
                        } else {
                            mAppContainer.setDefaultLang("fa");
                        }
                    }
                    mAppContainer.setShopOptions(shopOptions);
                    // Keeps the splash on screen for two seconds, since no network request delays
                    // this path.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                } catch (IOException ex) {
                    Log.e("App", ex.getMessage(), ex);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, GetOptionsInternetErrorActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                } catch (ClassNotFoundException ex) {
                    // readObject throws this when the stored object's class cannot be resolved; it
                    // is handled like a read error.
                    Log.e("App", ex.getMessage(), ex);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, GetOptionsInternetErrorActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                }
            } else {
                // With no cached options and no connection, the error screen opens after the same
                // two-second delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, GetOptionsInternetErrorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
        }
    }
}
