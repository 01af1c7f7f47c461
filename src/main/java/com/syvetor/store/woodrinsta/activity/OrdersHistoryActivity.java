/*
 * Lists the logged-in customer's orders or, with no session, tells the user to log in and offers a
 * button that opens the login and register screen. loadOrders first sets the empty text, the login
 * button and the empty view from the session state. Then, only when logged in, it asks the store
 * for the orders of the session's user id and shows them as rows. It runs once on creation and
 * again when the login screen returns RESULT_OK, so the list appears without reopening the screen.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Order;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in customer's orders (number, status, date, total); with nobody logged in, a message
 * and a button to log in.
 */
public class OrdersHistoryActivity extends StoreScreenActivity {

    /**
     * Request code that ties the login screen's result back to onActivityResult.
     */
    private static final int LOGIN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getString(R.string.order_history));
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mActivity, LoginRegisterActivity.class), LOGIN_REQUEST);
            }
        });
        loadOrders();
    }

    private void loadOrders() {
        boolean loggedIn = mAppContainer.getUserSession().userIsLoggedIn();
        ((TextView) findViewById(R.id.empty_text)).setText(loggedIn
                ? R.string.account_list_empty : R.string.account_login_to_see_orders);
        findViewById(R.id.login_btn).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // When logged in, the empty view is hidden here and left to showRows, which sets it as the
        // list's empty view once the orders arrive.
        findViewById(R.id.empty).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        if (!loggedIn) return;
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("orders").addQueryParameter("customer_id"
                , String.valueOf(mAppContainer.getUserSession().getUserId())), null, new JsonListener() {
            @Override
            public void onJson(JSONObject json) throws JSONException, IOException {
                List<String[]> rows = new ArrayList<>();
                for (Order order : readList(json.getJSONArray("orders"), Order.class)) {
                    // First line is the formatted title with number and status; second line is the
                    // creation date, three spaces, then the total as formatted by
                    // Product.formatPrice.
                    rows.add(new String[] {getString(R.string.account_order_title, order.getNumber(), order.getStatus())
                            , order.getDateCreated() + "   " + Product.formatPrice(order.getTotal())});
                }
                showRows(rows);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) loadOrders();
    }
}
