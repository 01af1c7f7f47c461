package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class Categories2Activity extends BaseActivity {
    public static Intent newIntent(Context context, int parentId, String parentSlug, String title) {
        return new Intent(context, Categories2Activity.class);
    }
}
