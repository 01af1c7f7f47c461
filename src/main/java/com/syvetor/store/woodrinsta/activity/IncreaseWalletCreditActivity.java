/*
 * Checks that an amount was typed and sends the customer to the wallet top-up page in an external
 * browser, so the payment happens outside the app. A tap on the pay button reads the field and
 * shows an error on the input layout when it is empty. Otherwise it builds the URL from the shared
 * store URL builder plus the customer's username, the amount and the screen's language, and fires
 * an ACTION_VIEW intent.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import okhttp3.HttpUrl;

/**
 * Takes an amount and opens the store's wallet top-up page for it in the browser; nothing is paid
 * inside the app.
 */
public class IncreaseWalletCreditActivity extends StoreScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_wallet_credit);
        initTitleToolbar(getString(R.string.charge_wallet));
        final TextInputLayout amountInputLayout = (TextInputLayout) findViewById(R.id.amountInputLayout);
        final EditText amountInput = (EditText) findViewById(R.id.amountInput);
        findViewById(R.id.payBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString().trim();
                if (amount.isEmpty()) {
                    amountInputLayout.setError(getString(R.string.account_wallet_amount_required));
                    return;
                }
                // Clears an error left from an earlier empty tap. The trimmed amount goes into the
                // query as typed and OkHttp percent-encodes it, so "12 000" is sent as "12%20000".
                amountInputLayout.setError(null);
                HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                        .addPathSegments("wallet/charge")
                        .addQueryParameter("username", mAppContainer.getCustomer().getUsername())
                        .addQueryParameter("amount", amount)
                        .addQueryParameter("local", mDefaultLang)
                        .build();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
            }
        });
    }
}
