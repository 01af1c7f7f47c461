/*
 * Builds one row per line item of the app container's shared cart, pairing the name with "quantity
 * × price = line total". A final total row is added only when there was at least one line, so an
 * empty cart gives showRows an empty list, for which the cart_empty text is set.
 */
package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.CartLineItem;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.model.ShoppingCart;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored cart: each line's name, quantity, price and line total, then the cart's total.
 */
public class CartActivity extends StoreScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getString(R.string.cart));
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.cart_empty);
        ShoppingCart cart = mAppContainer.getShoppingCart();
        List<String[]> rows = new ArrayList<>();
        for (CartLineItem lineItem : cart.getLineItems()) {
            rows.add(new String[] {lineItem.getName(), lineItem.getQuantity() + " × "
                    + Product.formatPrice(lineItem.getPrice()) + " = " + Product.formatPrice(lineItem.getLineTotal())});
        }
        if (!rows.isEmpty()) {
            // The total row has no second line, hence the null.
            rows.add(new String[] {getString(R.string.cart_total, Product.formatPrice(cart.getTotal())), null});
        }
        showRows(rows);
    }
}
