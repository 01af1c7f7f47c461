package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class PageContentActivity extends BaseActivity {
    public static Intent newIntent(Context context, int pageId, String title) {
        return new Intent(context, PageContentActivity.class);
    }
}
