/*
 * Checks the account screens reached from the home screen or opened directly: wallet top-up sends
 * the browser to the store's charge page, order history and messages list rows fetched from the
 * store server, and profile edit writes to the server, the session and the app's customer. Each
 * test builds on AccountTestBase, whose logIn puts customer sara with id 7 into the session and
 * the app before the app starts, and on the per-test server whose data and request log the
 * assertions read.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Wallet top-up, order history, profile edit and the store's messages.
 */
public class AccountTest extends AccountTestBase {

    @Test
    public void walletChargeOpensTheStoresTopUpPageForTheAmount() {
        logIn("سارا");
        HomeActivity home = startHome();
        home.mUserWalletChargeBtn.performClick();
        IncreaseWalletCreditActivity wallet = open(IncreaseWalletCreditActivity.class, nextStarted(home));

        // With the amount field empty, the click may only set the layout's error; no activity may
        // be started.
        wallet.findViewById(R.id.payBtn).performClick();
        assertEquals("مبلغ را وارد کنید", ((TextInputLayout) wallet.findViewById(R.id.amountInputLayout)).getError());
        assertNull(shadowOf(wallet).getNextStartedActivity());
        ((EditText) wallet.findViewById(R.id.amountInput)).setText("50000");
        wallet.findViewById(R.id.payBtn).performClick();

        Intent browser = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The base URL must end in a slash for this concatenation; the username, the typed amount
        // and the fa locale follow as query parameters.
        assertEquals(server.baseUrl() + "wallet/charge?username=sara&amount=50000&local=fa", browser.getDataString());
    }

    @Test
    public void orderHistoryListsTheCustomersOrders() {
        logIn("سارا");
        HomeActivity home = startHome();
        clickDrawer(home, home.getString(R.string.order_history));

        OrdersHistoryActivity orders = open(OrdersHistoryActivity.class, nextStarted(home));
        assertEquals(Arrays.asList("سفارش 501 - completed", "سفارش 502 - processing"), rows(orders));
        ListView list = orders.findViewById(R.id.list);
        // Column 1 of each row's String array holds the date and the total, formatted with
        // grouping commas and the toman unit.
        assertEquals("2024-06-01T12:30:00   430,000 تومان", ((String[]) list.getAdapter().getItem(0))[1]);
    }

    @Test
    public void orderHistoryWithNobodyLoggedInOffersLoginThenLoadsAfterIt() {
        startApp();
        OrdersHistoryActivity orders = open(OrdersHistoryActivity.class, new Intent(app(), OrdersHistoryActivity.class));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.empty).getVisibility());
        assertEquals(orders.getString(R.string.account_login_to_see_orders)
                , ((TextView) orders.findViewById(R.id.empty_text)).getText().toString());
        // With no user logged in, no orders request may reach the server.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("orders")));

        orders.findViewById(R.id.login_btn).performClick();
        Intent login = shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        logIn("سارا");
        // Delivering RESULT_OK for the login request is what must make the screen load the orders
        // for the session that logIn has just filled.
        shadowOf(orders).receiveResult(login, Activity.RESULT_OK, null);

        assertEquals(2, rows(orders).size());
        assertEquals(View.GONE, orders.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void editProfileSavesToTheStoreAndTheSession() {
        logIn("سارا");
        HomeActivity home = startHome();
        // Waits for the customer JSON that the home screen stores in the session, because the save
        // is checked against that JSON below.
        waitUntil(() -> app().getUserSession().getCustomerJson() != null);
        clickDrawer(home, home.getString(R.string.edit_profile));
        EditProfileActivity profile = open(EditProfileActivity.class, nextStarted(home));
        EditText firstName = profile.findViewById(R.id.firstNameInput);
        assertEquals("سارا", firstName.getText().toString());

        firstName.setText("سارا جان");
        profile.findViewById(R.id.saveBtn).performClick();

        // Saving waits for the server's answer, so the test waits on isFinishing before reading
        // the name from the app, the session and the server data.
        waitUntil(profile::isFinishing);
        assertEquals("سارا جان", app().getCustomer().getFirstName());
        assertTrue(app().getUserSession().getCustomerJson().toString().contains("سارا جان"));
        assertEquals("سارا جان", server.data().withArray("customers").get(0).path("first_name").asText());
        assertEquals(profile.getString(R.string.account_profile_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeErrorsShowInASnackbarAndChangeNothing() {
        logIn("سارا");
        startApp();
        EditProfileActivity profile = open(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class));
        ((EditText) profile.findViewById(R.id.emailInput)).setText("sara.example.com");
        profile.findViewById(R.id.saveBtn).performClick();

        // The store server rejects an email without an at sign; its message goes to a snackbar,
        // the form stays open and the stored email keeps its old value.
        assertEquals("ایمیل وارد شده معتبر نیست.", snackbar(profile));
        assertFalse(profile.isFinishing());
        assertEquals("sara@example.com", app().getCustomer().getEmail());
        // With the server stopped, the request from the messages screen fails and the generic
        // connection error is shown instead.
        server.stop();
        NotificationsActivity messages = open(NotificationsActivity.class, new Intent(app(), NotificationsActivity.class));
        assertEquals(messages.getString(R.string.account_connection_error), snackbar(messages));
    }

    @Test
    public void messagesListTheStoresNotifications() {
        HomeActivity home = startHome();
        clickDrawer(home, home.getString(R.string.messages));

        NotificationsActivity messages = open(NotificationsActivity.class, nextStarted(home));
        assertEquals(Arrays.asList("تخفیف ویژه", "خوش آمدید"), rows(messages));
    }
}
