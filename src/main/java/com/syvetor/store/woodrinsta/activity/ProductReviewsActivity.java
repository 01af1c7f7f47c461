package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class ProductReviewsActivity extends BaseActivity {
    public static Intent newIntent(Context context, int productId, String title) {
        return new Intent(context, ProductReviewsActivity.class);
    }
}
