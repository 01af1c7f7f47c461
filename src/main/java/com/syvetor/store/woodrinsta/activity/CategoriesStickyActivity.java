/*
 * Fetches every category in one request and orders them depth-first with addUnder, so each
 * top-level category (parent 0) is followed by its subtree, then shows them as rows. mCategories
 * is both the display order and the click lookup, and styleRow uses the same indexes to colour
 * top-level rows as headings.
 */
package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Category;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All categories at once ("v2"): each top-level category is a heading over its subcategories; any
 * row opens that category's products.
 */
public class CategoriesStickyActivity extends StoreScreenActivity {

    final List<Category> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getString(R.string.categories));
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = mCategories.get(position);
                startActivity(ShopActivity.newIntent(mActivity, category.getId(), category.getName()
                        , category.getSlug(), null, "recent", "desc"));
            }
        });
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("products/categories"), null
                , new JsonListener() {
                    @Override
                    public void onJson(JSONObject json) throws JSONException, IOException {
                        // Starting at parent 0 keeps only categories whose chain of parents
                        // reaches the top level. Example: A(id 1, parent 0), C(id 3, parent 0) and
                        // B(id 2, parent 1) come out as A, B, C.
                        addUnder(0, readList(json.getJSONArray("product_categories"), Category.class));
                        List<String[]> rows = new ArrayList<>();
                        for (Category category : mCategories) {
                            rows.add(new String[] {category.getName(), null});
                        }
                        showRows(rows);
                    }
                });
    }

    /** Adds the categories under parentId, each followed by its own subcategories. */
    private void addUnder(int parentId, List<Category> all) {
        for (Category category : all) {
            // Recursing before moving on to the next sibling puts each category's whole subtree
            // right after it.
            if (category.getParent() == parentId) {
                mCategories.add(category);
                addUnder(category.getId(), all);
            }
        }
    }

    @Override
    protected void styleRow(int position, View view) {
        boolean heading = mCategories.get(position).getParent() == 0;
        // Both branches set the background and the text colour, so a row view once styled as a
        // heading is fully reset for a plain row; 0 is a transparent background.
        view.setBackgroundColor(heading ? ContextCompat.getColor(this, R.color.main_color) : 0);
        ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(this
                , heading ? android.R.color.white : R.color.text_dark));
    }
}
