package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ProductReview;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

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
 * A product's reviews from the server: reviewer, rating and text.
 */
public class ProductReviewsActivity extends CustomActivity {

    private static final String TAG = "ProductReviewsActivity";
    private static final String EXTRA_PRODUCT_ID = "com.syvetor.product_id";
    private static final String EXTRA_TITLE = "com.syvetor.product_title";

    private ArrayAdapter<String> mAdapter;
    private TextView mFooter;

    public static Intent newIntent(Context context, int productId, String title) {
        Intent intent = new Intent(context, ProductReviewsActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleToolbar(getIntent().getStringExtra(EXTRA_TITLE));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
        mFooter = (TextView) findViewById(R.id.footer);
        loadReviews(getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0));
    }

    private void loadReviews(int productId) {
        Request request = new Request.Builder()
                .url(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("products/" + productId + "/reviews")
                        .addQueryParameter("local", mDefaultLang).build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage(), e);
                showFooter(getString(R.string.internet_error_message));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONArray reviewsJsonArray = new JSONObject(body).getJSONArray("product_reviews");
                    final List<String> rows = new ArrayList<>();
                    for (int i = 0; i < reviewsJsonArray.length(); i++) {
                        ProductReview review = mObjectMapper.readValue(reviewsJsonArray.getString(i), ProductReview.class);
                        rows.add(review.getReviewer() + " (" + review.getRating() + "/5)\n" + review.getReview());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addAll(rows);
                        }
                    });
                    if (rows.isEmpty()) showFooter(getString(R.string.no_reviews));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    showFooter(getString(R.string.no_reviews));
                }
            }
        });
    }

    private void showFooter(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFooter.setText(text);
                mFooter.setVisibility(View.VISIBLE);
            }
        });
    }
}
