/*
 * Sets up the toolbar, the drawer, the pinned message and a two-column product grid bound to
 * mProducts, then calls loadProducts. The default load asks for page 1 of products, newest first,
 * in the saved language. It parses them off the main thread and appends them on the UI thread
 * before hiding the loading spinner. Subclasses share the grid and adapter and can replace
 * loadProducts and the list contents. The cart count in the toolbar is refreshed when the menu is
 * built and on each resume, so changes made on other screens show on return.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.adapter.ProductCardAdapter;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.syvetor.store.woodrinsta.utils.ProductsGridSpacingItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the drawer, and the store's newest products in a grid whose scrolling hides
 * and shows the action bar.
 */
public class HomeActivity extends DrawerActivity {

    private static final String TAG = "HomeActivity";

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    protected final List<Product> mProducts = new ArrayList<>();
    protected ProductCardAdapter mProductCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        setupDrawer();
        setupPinnedMessage();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cardList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new ProductsGridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.pad_3dp)));
        // Created before loadProducts, so the callback always finds it.
        mProductCardAdapter = new ProductCardAdapter(this, this, mProducts);
        recyclerView.setAdapter(mProductCardAdapter);
        enableActionBarAutoHide(recyclerView);
        loadProducts();
    }

    protected void loadProducts() {
        Request request = new Request.Builder()
                .url(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegment("products")
                        .addQueryParameter("page", "1")
                        .addQueryParameter("sortby", "recent")
                        .addQueryParameter("order", "desc")
                        .addQueryParameter("local", mDefaultLang).build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status; anything without a products array
                // ends in the JSONException branch, and the spinner stays visible.
                String body = response.body().string();
                try {
                    JSONArray productsJsonArray = new JSONObject(body).getJSONArray("products");
                    final List<Product> products = new ArrayList<>();
                    for (int i = 0; i < productsJsonArray.length(); i++) {
                        // Each element's JSON text is read into a Product here, on OkHttp's
                        // thread.
                        products.add(mObjectMapper.readValue(productsJsonArray.getString(i), Product.class));
                    }
                    // The list the adapter reads is only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appended rather than replaced, so items already in the list stay.
                            mProducts.addAll(products);
                            mProductCardAdapter.notifyDataSetChanged();
                            findViewById(R.id.loading_progress_bar_container).setVisibility(View.GONE);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public int getActiveDrawerPosition() {
        // Position 0 is the drawer header, so HOME, the first item, is at 1.
        return 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop, menu);
        // Kept so updateToolbarCartIcon, also called from onResume, can find the cart item.
        mMenu = menu;
        updateToolbarCartIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cart item is handled here; other items go to the superclass.
        if (item.getItemId() == R.id.shopping_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count, since the cart may have changed on another screen.
        updateToolbarCartIcon();
    }
}
