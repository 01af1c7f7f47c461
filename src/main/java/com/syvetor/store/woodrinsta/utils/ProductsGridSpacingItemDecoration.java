/*
 * Adds a fixed pixel padding on all four sides of each grid item.
 */
package com.syvetor.store.woodrinsta.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same space around every card of a product grid.
 */
public class ProductsGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public ProductsGridSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the full spacing, so two neighbours end up twice mSpacing apart, while
        // the outer edges get it once.
        outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
    }
}
