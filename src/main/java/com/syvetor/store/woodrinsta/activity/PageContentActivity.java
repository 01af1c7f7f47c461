/*
 * Loads one static store page by id and renders its HTML content in a text view. Callers build the
 * intent with newIntent, which stores the page id and the toolbar title under this class's extra
 * keys. onCreate reads them back, GETs "pages/<id>" and puts the answer's page.content, converted
 * from HTML, into the view.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One static page of the store, its HTML content shown as text.
 */
public class PageContentActivity extends StoreScreenActivity {

    private static final String EXTRA_PAGE_ID = "com.syvetor.page_id";
    private static final String EXTRA_TITLE = "com.syvetor.title";

    public static Intent newIntent(Context context, int pageId, String title) {
        Intent intent = new Intent(context, PageContentActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_content);
        initTitleToolbar(getIntent().getStringExtra(EXTRA_TITLE));
        final TextView content = (TextView) findViewById(R.id.content);
        // Makes links inside the converted HTML respond to taps; without it they show but do
        // nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // A missing id extra falls back to 0, giving the path "pages/0".
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder()
                .addPathSegments("pages/" + getIntent().getIntExtra(EXTRA_PAGE_ID, 0)), null, new JsonListener() {
            @Override
            public void onJson(JSONObject json) throws JSONException {
                content.setText(Html.fromHtml(json.getJSONObject("page").getString("content")));
            }
        });
    }
}
