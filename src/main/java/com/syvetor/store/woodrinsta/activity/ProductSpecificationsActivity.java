/*
 * Lists the attributes handed over by the caller, one row each, with the attribute's name on top
 * and its options joined into a line below; nothing is fetched from the server. newIntent wraps
 * the list with Parceler so it can travel in the intent, and onCreate unwraps it under the same
 * key.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ProductAttribute;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * A product's visible attributes, each with its options.
 */
public class ProductSpecificationsActivity extends StoreScreenActivity {

    private static final String EXTRA_ATTRIBUTES = "com.syvetor.product_attributes";
    private static final String EXTRA_TITLE = "com.syvetor.product_title";

    public static Intent newIntent(Context context, ArrayList<ProductAttribute> attributes, String title) {
        Intent intent = new Intent(context, ProductSpecificationsActivity.class);
        intent.putExtra(EXTRA_ATTRIBUTES, Parcels.wrap(attributes));
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getIntent().getStringExtra(EXTRA_TITLE));
        List<ProductAttribute> attributes = Parcels.unwrap(getIntent().getParcelableExtra(EXTRA_ATTRIBUTES));
        List<String[]> rows = new ArrayList<>();
        for (ProductAttribute attribute : attributes) {
            // Options are joined with the separator in the literal, so options X and Y give "X،
            // Y"; an attribute with no options gets an empty second line.
            rows.add(new String[] {attribute.getName(), TextUtils.join("، ", attribute.getOptions())});
        }
        showRows(rows);
    }
}
