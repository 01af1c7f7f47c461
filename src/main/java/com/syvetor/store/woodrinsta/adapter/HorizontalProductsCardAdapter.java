/*
 * Same cards as ProductCardAdapter, but inflated from the horizontal card layout for a
 * sideways-scrolling row.
 */
package com.syvetor.store.woodrinsta.adapter;

import android.app.Activity;
import android.content.Context;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Product;

import java.util.List;

/**
 * Product cards of a horizontal row, such as the related products.
 */
public class HorizontalProductsCardAdapter extends ProductCardAdapter {

    public HorizontalProductsCardAdapter(Context context, Activity activity, List<Product> products) {
        super(context, activity, products);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.product_card_horizontal;
    }

    /**
     * Only swaps the list the adapter reads; the caller must notify the adapter for the row to
     * redraw.
     */
    public void setProducts(List<Product> products) {
        mProducts = products;
    }
}
