package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import com.syvetor.store.woodrinsta.model.ProductAttribute;
import java.util.ArrayList;

/**
 * Placeholder: the screen is written in its own issue.
 */
public class ProductSpecificationsActivity extends BaseActivity {
    public static Intent newIntent(Context context, ArrayList<ProductAttribute> attributes, String title) {
        return new Intent(context, ProductSpecificationsActivity.class);
    }
}
