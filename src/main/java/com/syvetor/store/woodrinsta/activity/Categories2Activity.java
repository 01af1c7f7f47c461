/*
 * Lists the categories whose parent is the id passed in the intent, and handles a tap by fetching
 * the tapped category's own children. That second fetch leaves the list alone. If it comes back
 * empty, the tapped category's products open sorted recent, desc; otherwise a new instance of this
 * screen opens for the tapped category. Both requests go through loadCategories, whose clicked
 * argument tells the two cases apart.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Category;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories under one parent: a category with children opens its own list, one without opens
 * its products.
 */
public class Categories2Activity extends StoreScreenActivity {

    private static final String EXTRA_PARENT_ID = "com.syvetor.parent_id";
    private static final String EXTRA_TITLE = "com.syvetor.title";

    /**
     * Indexes match the rows shown, so a click position picks the category; only the first load
     * replaces it.
     */
    List<Category> mCategories = new ArrayList<>();

    public static Intent newIntent(Context context, int parentId, String parentSlug, String title) {
        Intent intent = new Intent(context, Categories2Activity.class);
        intent.putExtra(EXTRA_PARENT_ID, parentId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getIntent().getStringExtra(EXTRA_TITLE));
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped category's id becomes the parent for the fetch that decides where the
                // tap leads.
                loadCategories(mCategories.get(position).getId(), mCategories.get(position));
            }
        });
        // A missing extra gives parent 0, the top level.
        loadCategories(getIntent().getIntExtra(EXTRA_PARENT_ID, 0), null);
    }

    /**
     * Loads the categories under parentId. Without a clicked category they are listed; after a
     * click they tell whether the clicked one opens its own list or its products.
     */
    private void loadCategories(int parentId, final Category clicked) {
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("products/categories")
                .addQueryParameter("parent", String.valueOf(parentId)), null, new JsonListener() {
            @Override
            public void onJson(JSONObject json) throws JSONException, IOException {
                List<Category> categories = readList(json.getJSONArray("product_categories"), Category.class);
                // A null clicked marks the screen's own first load.
                if (clicked == null) {
                    mCategories = categories;
                    List<String[]> rows = new ArrayList<>();
                    for (Category category : categories) {
                        rows.add(new String[] {category.getName(), null});
                    }
                    showRows(rows);
                } else if (categories.isEmpty()) {
                    startActivity(ShopActivity.newIntent(mActivity, clicked.getId(), clicked.getName()
                            , clicked.getSlug(), null, "recent", "desc"));
                } else {
                    // The new screen fetches this child list again in its own first load.
                    startActivity(newIntent(mActivity, clicked.getId(), clicked.getSlug(), clicked.getName()));
                }
            }
        });
    }
}
