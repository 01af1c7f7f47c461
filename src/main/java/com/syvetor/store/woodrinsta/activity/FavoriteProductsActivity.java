package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.adapter.ProductCardAdapter;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.utils.ProductsGridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's favourites: the products marked with the heart, as cards.
 */
public class FavoriteProductsActivity extends DrawerActivity {

    private final List<Product> mProducts = new ArrayList<>();
    private ProductCardAdapter mProductCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        setTitle(R.string.favorites);
        setupDrawer();
        findViewById(R.id.loading_progress_bar_container).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cardList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new ProductsGridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.pad_3dp)));
        mProductCardAdapter = new ProductCardAdapter(this, this, mProducts);
        recyclerView.setAdapter(mProductCardAdapter);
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
