/*
 * Shows a paged grid of products for one category or search query, sorted in an order the user
 * picks. The launching intent built by newIntent supplies the category, query and sort settings,
 * and onCreate reads them, sets up the grid and loads the first page. Each load builds a products
 * URL from the current fields, queues it on mOkHttpClient and appends the parsed results to
 * mProducts on the UI thread. mDataIsLoading keeps at most one request in flight. Scrolling near
 * the end requests the next page, and choosing a new sort clears the list and starts again from
 * page 0.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.EndlessRecyclerViewScrollListener;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.adapter.ProductCardAdapter;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.syvetor.store.woodrinsta.utils.ProductsGridSpacingItemDecoration;
import com.syvetor.store.woodrinsta.utils.ProgressBarHelper;
import com.syvetor.store.woodrinsta.utils.TypeFace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends CustomActivity {

  public static final String TAG = "ShopActivity";

  /**
   * Extra keys shared by newIntent and onCreate; both sides must use the same constants, or a
   * value arrives as its default.
   */
  private final static String EXTRA_CATEGORY_ID = "com.syvetor.category_id";
  private final static String EXTRA_CATEGORY_NAME = "com.syvetor.category_name";
  private final static String EXTRA_CATEGORY_SLUG = "com.syvetor.category_slug";
  private final static String EXTRA_QUERY = "com.syvetor.query";
  private final static String EXTRA_SORT_BY = "com.syvetor.sort_by";
  private final static String EXTRA_SORT_ORDER = "com.syvetor.sort_order";
  private String mCategoryName;
  private String mCategorySlug;
  /**
   * Backing list handed to mProductCardAdapter; it is only added to or cleared, never reassigned
   * after onCreate, so the adapter keeps seeing the same list.
   */
  List<Product> mProducts;
  private int mCategoryId;
  String mQuery;
  /**
   * Sort field and direction sent as sortby and order; both must be non-null, because
   * setSortByText switches on them and the dialog calls equals on them.
   */
  String mSortBy;
  String mSortOrder;
  private Toolbar mToolbar;
  RecyclerView mRecyclerView;
  ProductCardAdapter mProductCardAdapter;
  public Toolbar toolbar;
  ProgressBar mLoadingProgressBar;
  View mLoadingProgressBarContainer;
  View mSortByBtn;
  TextView mSortByText;
  TextView mTitleTextView;
  /**
   * True from the start of loadProducts until its callback finishes; the scroll listener, the sort
   * button and loadProducts itself skip work while it is set.
   */
  boolean mDataIsLoading;

  /**
   * sortBy and sortOrder must not be null, and a null or empty categorySlug makes product requests
   * leave the category id out.
   */
  public static Intent newIntent(Context packageContext,
                                 int categoryId,
                                 String categoryName,
                                 String categorySlug,
                                 String query,
                                 String sortBy,
                                 String sortOrder) {
    Intent intent = new Intent(packageContext, ShopActivity.class);
    intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
    intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
    intent.putExtra(EXTRA_CATEGORY_SLUG, categorySlug);
    intent.putExtra(EXTRA_QUERY, query);
    intent.putExtra(EXTRA_SORT_BY, sortBy);
    intent.putExtra(EXTRA_SORT_ORDER, sortOrder);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop);
    // Retrieve values from bundle.
    Intent intent = getIntent();
    // A missing id reads as 0; the id is only sent when the slug is non-empty.
    mCategoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
    mCategoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME);
    mCategorySlug = intent.getStringExtra(EXTRA_CATEGORY_SLUG);
    mQuery = intent.getStringExtra(EXTRA_QUERY);
    mSortBy = intent.getStringExtra(EXTRA_SORT_BY);
    mSortOrder = intent.getStringExtra(EXTRA_SORT_ORDER);
    Log.d(TAG, "Category Id: " + mCategoryId);
    Log.d(TAG, "Category Slug: " + mCategorySlug);
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    mSortByBtn = findViewById(R.id.sortByBtn);
    mSortByText = (TextView) findViewById(R.id.sortByText);
    mProducts = new ArrayList<>();
    mLoadingProgressBarContainer = findViewById(R.id.loading_progress_bar_container);
    mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    ProgressBarHelper.applyMainColorToProgressBar(this, mLoadingProgressBar);
    // Found before initToolbar runs, because initToolbar writes the category name into this view.
    mTitleTextView = (TextView) findViewById(R.id.titleTextView);
    initToolbar();
    mRecyclerView = (RecyclerView) findViewById(R.id.cardList);
    if (mRecyclerView != null) {
      mRecyclerView.setHasFixedSize(true);
      mRecyclerView.addItemDecoration(new ProductsGridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.pad_3dp)));
    }
    // Five columns by default, reduced to two in portrait.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      layoutManager.setSpanCount(2);
    }
    mRecyclerView.setLayoutManager(layoutManager);
    mProductCardAdapter = new ProductCardAdapter(this, this, mProducts);
    mRecyclerView.setAdapter(mProductCardAdapter);
    // Pages from the listener are zero-based indexes passed straight to loadProducts, which adds
    // one before sending them to the server.
    mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount) {
        if (!mDataIsLoading) loadProducts(page);
      }
    });
    setSortByText();
    // Page 0 becomes page=1 in the first request.
    loadProducts(0);
    mSortByBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog is not offered while a page is loading, so a sort change cannot overlap a
        // request that is still in flight.
        if (!mDataIsLoading) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
          String title = getString(R.string.sort);
          if (mDefaultLang.equals("fa")) {
            builder.setTitle(TypeFace.setTypeFaceOnString(title, mAppContainer.getIranSansRegularTypeFace()));
          } else {
            builder.setTitle(getString(R.string.sort));
          }
          CharSequence[] items
              = new CharSequence[] {
              getString(R.string.newest),
              getString(R.string.best_sales),
              getString(R.string.the_most_expensive),
              getString(R.string.cheapest)
          };
          ListAdapter adapter = new ArrayAdapter<CharSequence>(mActivity, android.R.layout.select_dialog_singlechoice, android.R.id.text1, items) {
            @Override
            public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
              View view = super.getView(position, convertView, parent);
              CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
              // Checks the row matching the current sort; the newest and best-sales rows test only
              // the field, so either order checks them, and a field other than these three or
              // price leaves every row unchecked.
              textView.setChecked(
                      (position == 0 && mSortBy.equals("recent"))
                  ||  (position == 1 && mSortBy.equals("bestseller"))
                  ||  (position == 2 && mSortBy.equals("price") && mSortOrder.equals("desc"))
                  ||  (position == 3 && mSortBy.equals("price") && mSortOrder.equals("asc"))
              );
              // The Persian locale gets the app font, 18sp text and a right-to-left layout for
              // each row.
              if (mDefaultLang.equals("fa")) {
                textView.setTypeface(mAppContainer.getIranSansRegularTypeFace());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
              }
              return view;
            }
          };
          builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              dialogInterface.dismiss();
              // Row index maps to a field and direction, e.g. row 3 gives price with asc; every
              // other row sends desc.
              switch (which) {
                case 0:
                  mSortBy = "recent";
                  mSortOrder = "desc";
                  break;
                case 1:
                  mSortBy = "bestseller";
                  mSortOrder = "desc";
                  break;
                case 2:
                  mSortBy = "price";
                  mSortOrder = "desc";
                  break;
                case 3:
                  mSortBy = "price";
                  mSortOrder = "asc";
                  break;
              }
              setSortByText();
              // Old rows are dropped and the grid is redrawn before reloading from page 0, so
              // results from different orders never mix in the list.
              mProducts.clear();
              mProductCardAdapter.notifyDataSetChanged();
              loadProducts(0);
            }
          });
          builder.show();
        }
      }
    });
  }

  /**
   * Shows the label for the current pair; recent with asc can only come from the intent, since the
   * dialog never sets it, and a pair that matches no case leaves the previous text in place.
   */
  private void setSortByText() {
    switch (mSortBy) {
      case "recent":
        switch (mSortOrder) {
          case "desc":
            mSortByText.setText(getString(R.string.newest));
            break;
          case "asc":
            mSortByText.setText(getString(R.string.oldest));
            break;
        }
        break;
      case "bestseller":
        mSortByText.setText(getString(R.string.best_sales));
        break;
      case "price":
        switch (mSortOrder) {
          case "desc":
            mSortByText.setText(getString(R.string.the_most_expensive));
            break;
          case "asc":
            mSortByText.setText(getString(R.string.cheapest));
            break;
        }
        break;
    }
  }

  /**
   * Requests one page and appends it, sending the zero-based page as page + 1. It does nothing
   * while another request is pending, and the flag is cleared only in the callbacks, so a load
   * must reach onFailure or the success runnable before the next one can start.
   */
  private void loadProducts(final int page) {
    if (!mDataIsLoading) {
      mDataIsLoading = true;
      mLoadingProgressBarContainer.setVisibility(View.VISIBLE);
      Log.d(TAG, "page: " + (page + 1));
      // Example: page 0, sortBy price and sortOrder asc, with no slug and no query, add page=1,
      // sortby=price and order=asc, then local with the current language, to the base URL.
      HttpUrl.Builder productsHttpUrlBuilder = HttpUrlBuilder.getSyvetorUrlBuilder()
          .addPathSegments("products")
          .addQueryParameter("page", String.valueOf(page + 1))
          .addQueryParameter("sortby", mSortBy)
          .addQueryParameter("order", mSortOrder);
      // The slug only decides whether to filter; the value sent is the numeric id.
      if (mCategorySlug != null && mCategorySlug.length() > 0) {
        productsHttpUrlBuilder.addQueryParameter("category_id", String.valueOf(mCategoryId));
      }
      if (mQuery != null && mQuery.length() > 0) {
        productsHttpUrlBuilder.addQueryParameter("q", mQuery);
      }
      HttpUrl productsUrl = productsHttpUrlBuilder
          .addQueryParameter("local", mDefaultLang)
          .build();
      Log.d(TAG, "productsUrl: " + productsUrl);
      Request productsRequest = new Request.Builder()
          .url(productsUrl.toString())
          .header("Content-Type", "application/json; charset=utf-8")
          .build();
      mProductCardAdapter.notifyDataSetChanged();
      // OkHttp runs these callbacks off the main thread, so every view change below goes through
      // runOnUiThread.
      mOkHttpClient.newCall(productsRequest).enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          Log.e(TAG, e.getMessage(), e);
          // Cleared here so that the retry action and the scroll listener can start a new request.
          mDataIsLoading = false;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Snackbar snackbar = Snackbar.make(findViewById(R.id.root), "خطا در اتصال", Snackbar.LENGTH_INDEFINITE)
                  .setAction("تلاش مجدد", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // Retries the same page that failed.
                      loadProducts(page);
                    }
                  });
              View sbView = snackbar.getView();
              TextView messageTextView = (TextView) sbView.findViewById(R.id.snackbar_text);
              messageTextView.setTextColor(Color.WHITE);
              if (mDefaultLang.equals("fa")) messageTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
              TextView actionTextView = (TextView) sbView.findViewById(R.id.snackbar_action);
              actionTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
              if (mDefaultLang.equals("fa")) actionTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
              snackbar.show();
            }
          });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          try {
            String responseBodyString = response.body().string();
            int code = response.code();
            Log.d(TAG, "Code: " + code + ", Body: " + responseBodyString);
            // Strip anything outside the outermost JSON object
            responseBodyString = responseBodyString.substring(responseBodyString.indexOf("{"),
                    responseBodyString.lastIndexOf("}") + 1);
            // If the body has no braces, indexOf returns -1 and the substring above throws
            // StringIndexOutOfBoundsException; a missing products key throws JSONException. The
            // catch turns both into the retry snackbar.
            JSONArray productsJsonArray = new JSONObject(responseBodyString).getJSONArray("products");
            List<Product> moreProducts = new ArrayList<>();
            for (int i = 0; i < productsJsonArray.length(); i++) {
              JSONObject productJsonObject = productsJsonArray.getJSONObject(i);
              // Each element is serialized again and mapped to Product; a mapping error is an
              // IOException that fails the whole page, so a partial page is never appended.
              Product product = mObjectMapper.readValue(productJsonObject.toString(), Product.class);
              moreProducts.add(product);
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // New items are appended after the existing ones, so page 2 results follow page 1.
                // The list and the flag change on the UI thread, where the adapter and the sort
                // dialog read them.
                mProducts.addAll(moreProducts);
                mDataIsLoading = false;
                mProductCardAdapter.notifyDataSetChanged();
                mLoadingProgressBarContainer.setVisibility(View.GONE);
              }
            });
          } catch (JSONException | StringIndexOutOfBoundsException | IOException ex) {
            Log.e(TAG, ex.toString(), ex);
            // An error status or a body without products offers the same retry as a lost connection.
            onFailure(call, new IOException(ex));
          }
        }
      });
      // Runs right after the request is queued, before any response arrives.
      setupPinnedMessage();
    }
  }

  public int getActiveDrawerPosition() {
    return -1;
  }

  protected void initToolbar() {
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      // Set only when an action bar exists; a null category name leaves the title empty.
      mTitleTextView.setText(mCategoryName);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_shop, menu);
    // Kept in the inherited mMenu field before the cart icon update that follows.
    mMenu = menu;
    updateToolbarCartIcon();
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = true;
    switch (item.getItemId()) {
      case R.id.shopping_cart:
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
        break;
      default:
        // Any other item, including the home-as-up button enabled in initToolbar, goes to the
        // superclass, and its result is returned.
        consumed = super.onOptionsItemSelected(item);
    }
    return consumed;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes the cart icon each time the screen returns to the foreground, including after
    // CartActivity closes.
    updateToolbarCartIcon();
  }
}
