/*
 * Fetches and lists the reviews of one product. newIntent stores the product id and title under
 * this class's extra keys. onCreate sets the toolbar title and the empty-list text, then turns
 * each element of the answer's product_reviews array into a row.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.ProductReview;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's reviews from the server: reviewer, rating and text.
 */
public class ProductReviewsActivity extends StoreScreenActivity {

    private static final String EXTRA_PRODUCT_ID = "com.syvetor.product_id";
    private static final String EXTRA_TITLE = "com.syvetor.product_title";

    public static Intent newIntent(Context context, int productId, String title) {
        Intent intent = new Intent(context, ProductReviewsActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.no_reviews);
        // The empty text is set just before this call so that a product without reviews shows it
        // rather than the layout's default. The GET goes to "products/<id>/reviews", with id 0
        // when the extra is missing.
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder()
                .addPathSegments("products/" + getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0) + "/reviews"), null
                , new JsonListener() {
            @Override
            public void onJson(JSONObject json) throws JSONException, IOException {
                List<String[]> rows = new ArrayList<>();
                for (ProductReview review : readList(json.getJSONArray("product_reviews"), ProductReview.class)) {
                    // Example: a reviewer string R with rating 4 gives the first line "R (4/5)",
                    // and the review text is the second line.
                    rows.add(new String[] {review.getReviewer() + " (" + review.getRating() + "/5)", review.getReview()});
                }
                showRows(rows);
            }
        });
    }
}
