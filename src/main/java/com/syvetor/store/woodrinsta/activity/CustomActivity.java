package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ShopOptionsV2;

/**
 * Base of the shop screens: the shop options, the toolbar's cart icon with its count, and the
 * store's pinned message.
 */
public class CustomActivity extends BaseActivity {

    protected ShopOptionsV2 mShopOptionsV2;

    protected Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopOptionsV2 = mAppContainer.getShopOptions();
    }

    /**
     * Shows the number of items in the cart on the shopping_cart item's action view, which does
     * not pass its clicks to the menu by itself.
     */
    protected void updateToolbarCartIcon() {
        if (mMenu == null) return;
        final MenuItem cartItem = mMenu.findItem(R.id.shopping_cart);
        if (cartItem == null || cartItem.getActionView() == null) return;
        View actionView = cartItem.getActionView();
        TextView countTextView = (TextView) actionView.findViewById(R.id.cart_count);
        int count = mAppContainer.getShoppingCart().getItemsCount();
        countTextView.setText(String.valueOf(count));
        countTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(cartItem);
            }
        });
    }

    /**
     * Shows the store's pinned message on screens that have room for it.
     */
    protected void setupPinnedMessage() {
        TextView pinnedMessage = (TextView) findViewById(R.id.pinned_message);
        if (pinnedMessage == null) return;
        String message = mShopOptionsV2 != null ? mShopOptionsV2.getPinnedMessage() : null;
        if (message != null && !message.trim().isEmpty()) {
            pinnedMessage.setText(message);
            pinnedMessage.setVisibility(View.VISIBLE);
        } else {
            pinnedMessage.setVisibility(View.GONE);
        }
    }

    /**
     * For the plain screens: the toolbar with the title in its own title view and a back arrow.
     */
    protected void initTitleToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.titleTextView)).setText(title);
    }

    /**
     * The toolbar's back arrow closes the screen: no screen names a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
