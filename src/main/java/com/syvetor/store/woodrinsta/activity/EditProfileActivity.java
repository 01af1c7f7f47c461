/*
 * Fills three inputs from the customer held by the app container. On save, it sends the trimmed
 * values to customers/<id>, wrapped in a customer object. The store's reply, not the typed values,
 * becomes the new customer: it is read into a Customer, written to the user session as JSON and
 * set on the app container, then the screen closes. A customer must already be set when this
 * screen opens, since its fields are read in onCreate.
 */
package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Customer;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the customer's first name, last name and email, saving them to the store and the session.
 */
public class EditProfileActivity extends StoreScreenActivity {

    private static final String TAG = "EditProfileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initTitleToolbar(getString(R.string.edit_profile));
        final Customer customer = mAppContainer.getCustomer();
        final EditText firstNameInput = (EditText) findViewById(R.id.firstNameInput);
        final EditText lastNameInput = (EditText) findViewById(R.id.lastNameInput);
        final EditText emailInput = (EditText) findViewById(R.id.emailInput);
        firstNameInput.setText(customer.getFirstName());
        lastNameInput.setText(customer.getLastName());
        emailInput.setText(customer.getEmail());
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Values are trimmed so stray spaces around typed names and email are not
                    // saved.
                    JSONObject customerJson = new JSONObject()
                            .put("first_name", firstNameInput.getText().toString().trim())
                            .put("last_name", lastNameInput.getText().toString().trim())
                            .put("email", emailInput.getText().toString().trim());
                    // The body is {"customer": {...}}, sent as UTF-8 JSON.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                            , new JSONObject().put("customer", customerJson).toString());
                    callStore(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("customers/" + customer.getId())
                            , body, new JsonListener() {
                                @Override
                                public void onJson(JSONObject json) throws JSONException, IOException {
                                    Customer saved = mObjectMapper.readValue(json.getJSONObject("customer").toString()
                                            , Customer.class);
                                    // Round-tripping through the mapper stores the session JSON in
                                    // the shape that AppContainer reads back with Jackson at the
                                    // next start.
                                    mAppContainer.getUserSession().setCustomerJson(
                                            new JSONObject(mObjectMapper.writeValueAsString(saved)));
                                    // The app container is updated too, so screens that read
                                    // getCustomer see the saved values without a restart.
                                    mAppContainer.setCustomer(saved);
                                    Toast.makeText(mActivity, R.string.account_profile_saved, Toast.LENGTH_LONG).show();
                                    // The screen closes only once the reply has been stored.
                                    finish();
                                }
                            });
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }
}
