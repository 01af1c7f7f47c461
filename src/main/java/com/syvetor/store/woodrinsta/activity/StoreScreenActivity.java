package com.syvetor.store.woodrinsta.activity;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plain account, content and list screens: store calls answered on the UI thread
 * (errors in a snackbar on `root`) and two-line list rows.
 */
public abstract class StoreScreenActivity extends CustomActivity {

    private static final String TAG = "StoreScreenActivity";

    /** Receives the JSON of a successful store answer on the UI thread. */
    protected interface JsonListener {
        void onJson(JSONObject json) throws JSONException, IOException;
    }

    /**
     * Calls the store at url (with local=mDefaultLang): a GET, or a PUT when a body is given. The
     * progress view shows meanwhile; a non-2xx answer shows its data.error, if any.
     */
    protected void callStore(HttpUrl.Builder url, RequestBody body, final JsonListener listener) {
        showProgress(true);
        Request.Builder request = new Request.Builder()
                .url(url.addQueryParameter("local", mDefaultLang).build());
        if (body != null) request.put(body);
        mOkHttpClient.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage(), e);
                onAnswer(null, false, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                onAnswer(response.body().string(), response.isSuccessful(), listener);
            }
        });
    }

    private void onAnswer(final String body, final boolean successful, final JsonListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                String error = getString(R.string.account_connection_error);
                try {
                    if (body != null) {
                        JSONObject json = new JSONObject(body);
                        if (successful) {
                            listener.onJson(json);
                            return;
                        }
                        error = json.getJSONObject("data").optString("error", error);
                    }
                } catch (JSONException | IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                Snackbar.make(findViewById(R.id.root), error, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void showProgress(boolean show) {
        View progress = findViewById(R.id.progress);
        if (progress != null) progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected <T> List<T> readList(JSONArray array, Class<T> type) throws JSONException, IOException {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(mObjectMapper.readValue(array.getString(i), type));
        }
        return items;
    }

    /**
     * Fills the `list` view with rows of a title and an optional second line; `empty` shows when
     * there are none.
     */
    protected void showRows(final List<String[]> rows) {
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(new ArrayAdapter<String[]>(this, android.R.layout.simple_list_item_2
                , android.R.id.text1, rows) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                ((TextView) view.findViewById(android.R.id.text1)).setText(rows.get(position)[0]);
                text2.setText(rows.get(position)[1]);
                text2.setVisibility(rows.get(position)[1] == null ? View.GONE : View.VISIBLE);
                styleRow(position, view);
                return view;
            }
        });
    }

    /** Lets a screen mark some rows, e.g. headings. */
    protected void styleRow(int position, View view) {
    }
}
