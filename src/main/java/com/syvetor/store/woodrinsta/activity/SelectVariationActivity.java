package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import com.syvetor.store.woodrinsta.model.Product;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class SelectVariationActivity extends BaseActivity {
    public static Intent newInstance(Context context, Product product) {
        return new Intent(context, SelectVariationActivity.class);
    }
}
