package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.view.View;

import com.syvetor.store.woodrinsta.R;

/**
 * The drawer's favourites: the home screen's grid with the products marked with the heart.
 */
public class FavoriteProductsActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.favorites);
        findViewById(R.id.loading_progress_bar_container).setVisibility(View.GONE);
    }

    @Override
    protected void loadProducts() {
        // The favourites are kept by the app container; onResume shows them.
    }

    @Override
    public int getActiveDrawerPosition() {
        // After the header: HOME 1, CATEGORIES 2, FAVORITES 3.
        return 3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A heart changed on a product opened from here shows on return.
        mProducts.clear();
        mProducts.addAll(mAppContainer.getFavoriteProducts().values());
        mProductCardAdapter.notifyDataSetChanged();
    }
}
