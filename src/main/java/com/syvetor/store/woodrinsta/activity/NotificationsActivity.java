/*
 * Fetches the store's notifications with a GET through the shared store call and lists them, one
 * row each. The answer's "notifications" array is mapped element by element to Notification
 * objects. Each becomes a row whose first line is the title and whose second line is the message
 * with the date under it.
 */
package com.syvetor.store.woodrinsta.activity;

import android.os.Bundle;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.Notification;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's messages: title, text and date of each.
 */
public class NotificationsActivity extends StoreScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        initTitleToolbar(getString(R.string.messages));
        callStore(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegments("notifications"), null, new JsonListener() {
            @Override
            public void onJson(JSONObject json) throws JSONException, IOException {
                List<String[]> rows = new ArrayList<>();
                for (Notification notification : readList(json.getJSONArray("notifications"), Notification.class)) {
                    rows.add(new String[] {notification.getTitle()
                            , notification.getMessage() + "\n" + notification.getDate()});
                }
                // An empty array still reaches showRows, which then shows the empty view instead
                // of the list.
                showRows(rows);
            }
        });
    }
}
