package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvetor.store.woodrinsta.R;

/**
 * Shown when the shop options could not be loaded and none are cached: a message and a retry
 * button that starts the app again.
 */
public class GetOptionsInternetErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_options_internet_error);
        findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, SplashActivity.class));
                finish();
            }
        });
    }
}
