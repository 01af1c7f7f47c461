package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
public class CartActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleToolbar(getString(R.string.cart));
        ShoppingCart cart = mAppContainer.getShoppingCart();
        List<String> rows = new ArrayList<>();
        for (CartLineItem lineItem : cart.getLineItems()) {
            rows.add(lineItem.getName() + "\n" + lineItem.getQuantity() + " × " + Product.formatPrice(lineItem.getPrice())
                    + " = " + Product.formatPrice(lineItem.getLineTotal()));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        TextView footer = (TextView) findViewById(R.id.footer);
        footer.setText(rows.isEmpty() ? getString(R.string.cart_empty) : getString(R.string.cart_total, Product.formatPrice(cart.getTotal())));
        footer.setVisibility(View.VISIBLE);
    }
}
