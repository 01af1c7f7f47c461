/*
 * Shows one store product. It opens with the id, title and optional featured image passed in its
 * Intent, keeps the price, buy and detail views hidden, then fetches the product as JSON and fills
 * the screen on the UI thread. A loaded product with related ids starts a second request that
 * fills a horizontal list, and the load also wires the cart, favorite, share, review,
 * specification and gallery controls. Adding to cart posts the current cart session plus one new
 * line item and replaces the shared cart with the server's reply; variable products first go
 * through a variation picker whose result returns through onActivityResult. The image pager, its
 * dot bar and the gallery all read the same mProductImages list, so that list is refilled before
 * the adapter and the dots are refreshed.
 */
package com.syvetor.store.woodrinsta.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.syvetor.store.woodrinsta.PicassoImageGetter;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.adapter.HorizontalProductsCardAdapter;
import com.syvetor.store.woodrinsta.model.AddToCartProductAttributeOption;
import com.syvetor.store.woodrinsta.model.AddToCartProductVariation;
import com.syvetor.store.woodrinsta.model.CartLineItem;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.model.ProductAttribute;
import com.syvetor.store.woodrinsta.model.ProductCustomTab;
import com.syvetor.store.woodrinsta.model.ProductImage;
import com.syvetor.store.woodrinsta.model.ProductVariation;
import com.syvetor.store.woodrinsta.model.ProductVariationAttribute;
import com.syvetor.store.woodrinsta.model.ShoppingCart;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.syvetor.store.woodrinsta.utils.ProgressBarHelper;
import com.syvetor.store.woodrinsta.utils.TypeFace;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;
import org.xml.sax.XMLReader;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Uses fields it does not declare here (mAppContainer, mShopOptionsV2, mDefaultLang,
 * mOkHttpClient, mObjectMapper, mActivity, mMenu), taken from CustomActivity. OkHttp callbacks run
 * on a background thread, so each one hands its view work to runOnUiThread.
 */
public class ProductActivity extends CustomActivity {

    private static final String TAG = "ProductActivity";
    /**
     * Intent extra keys written by the newIntent factories and read in onCreate. The
     * featured-image key is optional and is checked with hasExtra before it is read.
     */
    public static final String EXTRA_PRODUCT_FEATURED_SRC = "com.syvetor.product_featured_src";
    public static final String EXTRA_PRODUCT_TITLE = "com.syvetor.product_title";
    public static final String EXTRA_PRODUCT_ID = "com.syvetor.product_id";
    /**
     * Passed to startActivityForResult when opening SelectVariationActivity and matched in
     * onActivityResult; a result with any other request code is ignored there.
     */
    private static final int SELECT_VARIATION_REQUEST_CODE = 1;
    String mProductTitle;
    String mProductFeaturedSrc;
    int mProductId;
    /**
     * Starts as a placeholder that holds only the title from the Intent and is replaced wholesale
     * by the parsed server product. The click listeners read this field when tapped, so they
     * always use the product from the latest load.
     */
    Product mProduct;
    Toolbar mToolbar;
    ImagesPageAdapter mImagesPageAdapter;
    private ViewPager mImagesViewPager;
    private LinearLayout mDotsLinearLayout;
    private TextView mProductTitleTextView;
    /**
     * Backs the image pager, the dot bar and the gallery Intent at once; getCount and the dot loop
     * both read its size, so any change must be followed by notifyDataSetChanged and setupDotBar.
     */
    List<ProductImage> mProductImages;
    NumberFormat mNumberFormat;
    private WebView mProductInfoWebView;
    HashMap<String, ProductAttribute> mProductAttributeHashMap;
    private View mAddToCartBtn;
    private ProgressBar mLoadingDataProgressBar;
    private TextView mProductPriceTextView;
    private TextView mProductRegularPriceTextView;
    private TextView mProductOutOfStockTextView;
    private Button mBtnMoreInfo;
    private View mBtnShare;
    private ImageButton mFavoriteBtn;
    private Button mReviewsBtn;
    RatingBar mRatingBar;
    private TextView mTitleTextView;
    private TextView mAddToCartTextView;
    private RecyclerView mRelatedProductsRecyclerView;
    private View mRelatedProductsContainerView;
    /**
     * Created empty in onCreate and given data later through setProducts once related products
     * arrive.
     */
    public HorizontalProductsCardAdapter mRelatedProductsAdapter;
    private ProgressBar mLoadingRelatedProductsProgressBar;
    private View mSpecialOfferContainer;
    private CountdownView mSpecialOfferCountDown;
    /**
     * Holds the variation returned by the picker; onCreate resets it to null and onActivityResult
     * fills it before building a variation line item.
     */
    AddToCartProductVariation mSelectedVariation;
    List<CartLineItem> mLineItems;
    private LinearLayout mCustomTabsContainer;

    /**
     * Builds the launch Intent with a featured image URL, which onCreate shows as the first pager
     * page while the full product is still loading.
     */
    public static Intent newIntent(Context packageContext, int productId, String productTitle, String productFeaturedSrc) {
        Intent intent = new Intent(packageContext, ProductActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_PRODUCT_TITLE, productTitle);
        intent.putExtra(EXTRA_PRODUCT_FEATURED_SRC, productFeaturedSrc);
        return intent;
    }

    /**
     * Same as the three-argument factory but without the featured-image extra, so the pager starts
     * with no pages and the dot bar stays invisible until the product arrives.
     */
    public static Intent newIntent(Context packageContext, int productId, String productTitle) {
        Intent intent = new Intent(packageContext, ProductActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_PRODUCT_TITLE, productTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // Must exist before initImagesPager runs, because the pager adapter and setupDotBar read
        // its size straight away.
        mProductImages = new ArrayList<>();

        mProductAttributeHashMap = mAppContainer.getProductAttributes();

        // The progress bars are looked up with null checks, so a layout without them still works
        // for the tinting step.
        mLoadingDataProgressBar = (ProgressBar) findViewById(R.id.loading_data_progress_bar);
        if (mLoadingDataProgressBar != null) {
            ProgressBarHelper.applyMainColorToProgressBar(this, mLoadingDataProgressBar);
        }

        mLoadingRelatedProductsProgressBar = (ProgressBar) findViewById(R.id.loading_related_products_progress_bar);
        if (mLoadingRelatedProductsProgressBar != null) {
            ProgressBarHelper.applyMainColorToProgressBar(this, mLoadingRelatedProductsProgressBar);
        }

        mSelectedVariation = null;

        mNumberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
        mNumberFormat.setMaximumFractionDigits(0);

        Intent intent = getIntent();
        // A missing id extra falls back to 0, and that 0 is still used in the products/ path by
        // loadProduct.
        mProductId = intent.getIntExtra(EXTRA_PRODUCT_ID, 0);
        mProductTitle = intent.getStringExtra(EXTRA_PRODUCT_TITLE);
        if (intent.hasExtra(EXTRA_PRODUCT_FEATURED_SRC)) {
            mProductFeaturedSrc = intent.getStringExtra(EXTRA_PRODUCT_FEATURED_SRC);
        }

        mProduct = new Product();

        // Seeds the pager with the featured image so something shows during the request; the load
        // callback clears the list and puts in the server's images.
        if (mProductFeaturedSrc != null) {
            ProductImage tempImage = new ProductImage();
            tempImage.setSrc(mProductFeaturedSrc);
            mProductImages.add(tempImage);
        }
        // Only the title is known before the request, so the placeholder product carries it for
        // the title views set below.
        mProduct.setTitle(mProductTitle);

        Log.d(TAG, "Product ID: " + mProductId);

        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mProductTitleTextView = (TextView) findViewById(R.id.product_title);
        mProductPriceTextView = (TextView) findViewById(R.id.product_price);
        mProductRegularPriceTextView = (TextView) findViewById(R.id.product_regular_price);
        mProductInfoWebView = (WebView) findViewById(R.id.productInfoWebView);
        mCustomTabsContainer = (LinearLayout) findViewById(R.id.custom_tabs_container);
        // Stays hidden until the loaded product has custom tabs and the app container allows them.
        mCustomTabsContainer.setVisibility(View.GONE);
        mProductOutOfStockTextView = (TextView) findViewById(R.id.product_out_of_stock);
        mAddToCartTextView = (TextView) findViewById(R.id.addToCartTextView);

        // The shop options may supply a custom label for the add-to-cart button; a null or empty
        // value keeps the label from the layout.
        if (mShopOptionsV2.getAddToCartButton() != null && !mShopOptionsV2.getAddToCartButton().isEmpty()) {
            mAddToCartTextView.setText(mShopOptionsV2.getAddToCartButton());
        }
        mAddToCartBtn = findViewById(R.id.buyBtn);

        mBtnMoreInfo = (Button) findViewById(R.id.btnMoreInfo);
        // For the Persian language code "fa" the buttons use the bold typeface from the app
        // container; other languages keep the layout's font.
        if (mDefaultLang.equals("fa")) {
            mBtnMoreInfo.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }
        mBtnShare = findViewById(R.id.btnShare);
        mFavoriteBtn = (ImageButton) findViewById(R.id.btnFavorite);

        mReviewsBtn = (Button) findViewById(R.id.btnReviews);
        if (mDefaultLang.equals("fa")) {
            mReviewsBtn.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        // The rating block stays hidden until the load callback has set the stars and vote text.
        findViewById(R.id.ratingContainer).setVisibility(View.GONE);

        mRelatedProductsContainerView = findViewById(R.id.related_products_container);
        // The related products section is shown only when the loaded product lists related ids.
        mRelatedProductsContainerView.setVisibility(View.GONE);

        mRelatedProductsRecyclerView = (RecyclerView) findViewById(R.id.related_products_recycler_view);
        // Fixed size lets the list skip re-layout when its items change, and disabling nested
        // scrolling lets it move with the enclosing scroll view.
        mRelatedProductsRecyclerView.setHasFixedSize(true);
        mRelatedProductsRecyclerView.setNestedScrollingEnabled(false);

        // The adapter starts with an empty list so the RecyclerView can be attached now and filled
        // later without replacing the adapter.
        mRelatedProductsAdapter = new HorizontalProductsCardAdapter(this, this, new ArrayList<Product>());
        LinearLayoutManager relatedProductsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Auto-measure lets the horizontal list size its height to its cards inside the scrolling
        // parent.
        relatedProductsLayoutManager.setAutoMeasureEnabled(true);
        mRelatedProductsRecyclerView.setLayoutManager(relatedProductsLayoutManager);
        mRelatedProductsRecyclerView.setAdapter(mRelatedProductsAdapter);

        // The heart icon reflects whether the id is already in favorites, before the product has
        // loaded; the click listener set after loading toggles it.
        if (mAppContainer.productIsInFavorites(mProductId)) {
            mFavoriteBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
        } else {
            mFavoriteBtn.setImageResource(R.drawable.ic_favorite_border_gray_24dp);
        }

        // ORing the flag keeps the view's existing paint flags and only adds the strike-through,
        // so the regular price shows crossed out whenever it is visible during a sale.
        mProductRegularPriceTextView.setPaintFlags(mProductRegularPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mProductTitleTextView.setText(mProduct.getTitle());
        mTitleTextView.setText(mProduct.getTitle());
        // Price, description, stock and buy views start hidden and are revealed by the load
        // callback according to the product's state.
        mProductPriceTextView.setVisibility(View.GONE);
        mProductRegularPriceTextView.setVisibility(View.GONE);
        findViewById(R.id.productInfoContainer).setVisibility(View.GONE);
        mProductOutOfStockTextView.setVisibility(View.GONE);

        mAddToCartBtn.setVisibility(View.GONE);
        findViewById(R.id.buyContainer).setVisibility(View.GONE);
        findViewById(R.id.buyBtnContainer).setVisibility(View.GONE);

        // The toolbar title is set but not displayed, because mTitleTextView shows the product
        // title instead.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mProductTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        mSpecialOfferContainer = findViewById(R.id.specialOfferContainer);
        mSpecialOfferCountDown = (CountdownView) findViewById(R.id.specialOfferCountDown);

        // Order matters: setupView hides the offer view, initImagesPager builds the pager and dots
        // from the seeded list, and only then does loadProduct start the request whose callback
        // updates both.
        setupView();
        initImagesPager();

        loadProduct();
    }

    /**
     * Fetches the product by id and language, then in its callback parses it, may start the
     * related products request and fills every view on the UI thread. A connection failure shows a
     * retry bar that calls this method again, which issues a fresh request.
     */
    private void loadProduct() {
        // For id 42 and language "en" the URL is the base from HttpUrlBuilder plus the path
        // products/42 and the query local=en.
        HttpUrl productUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                .addPathSegments("products/" + mProductId)
                .addQueryParameter("local", mDefaultLang)
                .build();
        Request productRequest = new Request.Builder()
                .url(productUrl.toString())
                .header("Content-Type", "application/json; charset=utf-8")
                .build();
        // enqueue runs the call asynchronously, so onCreate returns at once and the views stay in
        // their hidden state until the callback runs.
        mOkHttpClient.newCall(productRequest)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A canceled call needs no retry prompt, so the snackbar is shown only for
                        // real failures.
                        if (!call.isCanceled()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The snackbar stays until dismissed or until its action is
                                    // tapped; the action calls loadProduct again with the same id
                                    // and language.
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.root), "خطا در اتصال", Snackbar.LENGTH_INDEFINITE).setAction("تلاش مجدد", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadProduct();
                                        }
                                    });
                                    // The snackbar's message and action views are fetched by their
                                    // design-library ids to recolor them and, for "fa", set the
                                    // bold typeface.
                                    View snackbarView = snackbar.getView();
                                    TextView messageTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                    messageTextView.setTextColor(Color.WHITE);

                                    if (mDefaultLang.equals("fa")) {
                                        messageTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    }

                                    TextView actionTextView = (TextView) snackbarView.findViewById(R.id.snackbar_action);
                                    actionTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));

                                    if (mDefaultLang.equals("fa")) {
                                        actionTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    }
                                    snackbar.show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string and reused for
                        // both logging and parsing.
                        String responseBodyString = response.body().string();
                        Log.d(TAG, "responseBodyString: " + responseBodyString);
                        try {
                            // The JSON is cut from the first "{" to the last "}" inclusive, so any
                            // text the server adds around it is dropped. For example,
                            // "xx{"product":{}}yy" becomes "{"product":{}}". If the body has no
                            // braces, indexOf returns -1 and substring throws
                            // StringIndexOutOfBoundsException, which the catch below handles.
                            JSONObject productJsonObject = new JSONObject(responseBodyString.substring(responseBodyString.indexOf("{"), responseBodyString.lastIndexOf("}") + 1)).getJSONObject("product");
                            // The field is replaced here on the OkHttp thread, before the UI
                            // runnable below reads it.
                            mProduct = mObjectMapper.readValue(productJsonObject.toString(), Product.class);
                            // Called before anything reads the product's variations, both in the
                            // UI runnable and when the picker is opened.
                            mProduct.generateVariations();

                            // Related products are fetched only when the product lists at least
                            // one related id; otherwise the section stays hidden.
                            if (mProduct.getRelatedIds().size() > 0) {
                                // The ids are sent as one comma-separated string, for example ids
                                // 12, 15 and 19 become "12,15,19".
                                String relatedProductIds = TextUtils.join(",", mProduct.getRelatedIds());
                                HttpUrl getRelatedProductsUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                                        .addPathSegment("get_product_by_ids")
                                        .addQueryParameter("local", mDefaultLang)
                                        .build();
                                // The ids go in a form-encoded POST body under the key "ids",
                                // while the language stays in the query string.
                                RequestBody getRelatedProductsFormBody = new FormBody.Builder()
                                        .add("ids", relatedProductIds)
                                        .build();
                                Request getRelatedProductsRequest = new Request.Builder()
                                        .url(getRelatedProductsUrl)
                                        .post(getRelatedProductsFormBody)
                                        .build();
                                mOkHttpClient.newCall(getRelatedProductsRequest)
                                        .enqueue(new okhttp3.Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // A failed related products request is only logged;
                                                // the main product view does not depend on it.
                                                Log.e(TAG, e.getMessage(), e);
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                final List<Product> relatedProducts = new ArrayList<>();
                                                String bodyString = response.body().string();
                                                Log.d(TAG, "RelatedProductsBodyString: " + bodyString);
                                                try {
                                                    // The reply must be an object with a "data" array;
                                                    // anything else throws JSONException and is logged.
                                                    JSONArray dataJsonArray = new JSONObject(bodyString).getJSONArray("data");
                                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                                        // getString on an array element that is an object
                                                        // returns its JSON text, which the object mapper
                                                        // then reads into a Product.
                                                        Product relatedProduct = mObjectMapper.readValue(dataJsonArray.getString(i), Product.class);
                                                        relatedProducts.add(relatedProduct);
                                                    }

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // An empty result changes nothing, so the section
                                                            // keeps the state the main load gave it.
                                                            if (relatedProducts.size() > 0) {
                                                                mRelatedProductsContainerView.setVisibility(View.VISIBLE);
                                                                mLoadingRelatedProductsProgressBar.setVisibility(View.GONE);
                                                                mRelatedProductsRecyclerView.setVisibility(View.VISIBLE);
                                                                mRelatedProductsAdapter.setProducts(relatedProducts);
                                                                mRelatedProductsAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    Log.e(TAG, e.getMessage(), e);
                                                }
                                            }
                                        });
                            }

                            // Every view change for the loaded product happens in this runnable,
                            // because views may only be touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingDataProgressBar.setVisibility(View.GONE);

                                    // The container becomes visible as soon as related ids exist;
                                    // its own progress bar shows until the second request fills
                                    // the list.
                                    if (mProduct.getRelatedIds().size() > 0) {
                                        mRelatedProductsContainerView.setVisibility(View.VISIBLE);
                                    }

                                    Log.d(TAG, "Product Images Count: " + mProduct.getImages().size());
                                    // The seeded featured image is dropped and the server's image
                                    // list takes its place in the same list object the adapter
                                    // reads.
                                    mProductImages.clear();
                                    mProductImages.addAll(mProduct.getImages());
                                    mImagesPageAdapter.notifyDataSetChanged();
                                    // The dots are rebuilt after the adapter is told its count
                                    // changed, so their number matches the new image count.
                                    setupDotBar();

                                    ActionBar actionbar = getSupportActionBar();
                                    if (actionbar != null) {
                                        actionbar.setTitle(mProduct.getTitle());
                                    }
                                    mProductTitleTextView.setText(mProduct.getTitle());
                                    mTitleTextView.setText(mProduct.getTitle());

                                    // The price view is shown here and hidden again below when the
                                    // product cannot be bought.
                                    mProductPriceTextView.setText(mProduct.getPriceText());
                                    mProductPriceTextView.setVisibility(View.VISIBLE);

                                    // The struck-through regular price appears only during a sale,
                                    // next to the current price.
                                    if (mProduct.isOnSale()) {
                                        mProductRegularPriceTextView.setVisibility(View.VISIBLE);
                                        mProductRegularPriceTextView.setText(mProduct.getRegularPriceText());
                                    } else {
                                        mProductRegularPriceTextView.setVisibility(View.GONE);
                                    }

                                    findViewById(R.id.buyContainer).setVisibility(View.VISIBLE);

                                    // The buy button appears only when the product is both in
                                    // stock and purchasable; the click listener checks the same
                                    // pair again.
                                    if (mProduct.isInStock() && mProduct.isPurchaseable()) {
                                        mProductPriceTextView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.buyBtnContainer).setVisibility(View.VISIBLE);
                                        mAddToCartBtn.setVisibility(View.VISIBLE);
                                        // When the store is closed the button is visible but
                                        // disabled.
                                        if (mAppContainer.storeIsOpen()) {
                                            mAddToCartBtn.setEnabled(true);
                                        } else {
                                            mAddToCartBtn.setEnabled(false);
                                        }
                                        mProductOutOfStockTextView.setVisibility(View.GONE);

                                        // The showcase hint points at the add-to-cart button;
                                        // singleUse records the given id so the library shows it
                                        // once, and for "fa" the texts get the bold typeface.
                                        new MaterialShowcaseView.Builder(mActivity)
                                                .setTarget(mAddToCartBtn)
                                                .setDismissText(mDefaultLang.equals("fa") ? TypeFace.setTypeFaceOnString(getString(R.string.ok), mAppContainer.getIranSansBoldTypeFace()) : getString(R.string.ok))
                                                .setContentText(mDefaultLang.equals("fa") ? TypeFace.setTypeFaceOnString("برای اضافه کردن محصول به سبد خرید \n\n از این دکمه استفاده کن", mAppContainer.getIranSansBoldTypeFace()) : "برای اضافه کردن محصول به سبد خرید \n\n از این دکمه استفاده کن")
                                                .setDelay(0)
                                                .singleUse("ADD_TO_CART_BTN_SHOWCASE") // provide a unique ID used to ensure it is only shown once
                                                .show();
                                    } else {
                                        // Products that cannot be bought hide all price and buy
                                        // views and show only the out-of-stock label.
                                        mProductPriceTextView.setVisibility(View.GONE);
                                        mAddToCartBtn.setVisibility(View.GONE);
                                        mProductRegularPriceTextView.setVisibility(View.GONE);
                                        mProductOutOfStockTextView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.buyBtnContainer).setVisibility(View.GONE);
                                    }

                                    String description;
                                    // The shop options decide whether the short or the full
                                    // description is shown; without shop options the full
                                    // description is used.
                                    if (mAppContainer.getShopOptions() != null && mAppContainer.getShopOptions().isProductDisplayShortDescription()) {
                                        description = mProduct.getShortDescription();
                                    } else {
                                        description = mProduct.getDescription();
                                    }

                                    // A null or whitespace-only description hides the whole info
                                    // container instead of showing an empty web view.
                                    if (description != null && description.trim().length() > 0) {
                                        findViewById(R.id.productInfoContainer).setVisibility(View.VISIBLE);
                                        // The description is wrapped in a page that loads a font
                                        // from the app's assets and sets justified, right-to-left
                                        // text.
                                        String pish = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/irsans-Regular.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify; direction:rtl;}</style></head><body>";
                                        String pas = "</body></html>";
                                        String myHtmlString = pish + description.trim() + pas;
                                        // With a null base URL the page loads as about:blank and
                                        // the HTML is read as UTF-8.
                                        mProductInfoWebView.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
                                    } else {
                                        findViewById(R.id.productInfoContainer).setVisibility(View.GONE);
                                    }

                                    // Custom tabs need the app-level flag and a non-empty list on
                                    // the product; otherwise their container stays hidden from
                                    // onCreate.
                                    if (mAppContainer.isHasCustomTabs() && mProduct.getCustomTabs() != null && mProduct.getCustomTabs().size() > 0) {
                                        mCustomTabsContainer.setVisibility(View.VISIBLE);

                                        for (final ProductCustomTab customTab :
                                                mProduct.getCustomTabs()) {
                                            // Inflating with the container but attachToRoot false
                                            // gives the correct layout params without adding the
                                            // view; it is added after it has been filled.
                                            View customTabView = getLayoutInflater().inflate(R.layout.product_custom_tab, mCustomTabsContainer, false);
                                            TextView title = (TextView) customTabView.findViewById(R.id.title);
                                            title.setText(customTab.getTitle());

                                            View tabHeader = customTabView.findViewById(R.id.tabHeader);
                                            final View arrow = customTabView.findViewById(R.id.arrow);
                                            final LinearLayout contentContainer = (LinearLayout) customTabView.findViewById(R.id.contentContainer);

                                            // Tapping a tab header expands or collapses its
                                            // content and turns the arrow to 180 or 0 degrees over
                                            // 150 ms.
                                            tabHeader.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The current visibility decides the direction, so
                                                    // repeated taps alternate between opening and
                                                    // closing.
                                                    if (contentContainer.getVisibility() == View.GONE) {
                                                        ViewAnimator
                                                                .animate(contentContainer)
                                                                .slideTop()
                                                                .onStart(new AnimationListener.Start() {
                                                                    @Override
                                                                    public void onStart() {
                                                                        // Made visible when the opening slide starts, so the
                                                                        // content is on screen while it moves.
                                                                        contentContainer.setVisibility(View.VISIBLE);
                                                                    }
                                                                })
                                                                .andAnimate(arrow)
                                                                .rotation(180)
                                                                .duration(150)
                                                                .start();
                                                    } else {
                                                        ViewAnimator
                                                                .animate(contentContainer)
                                                                .slideBottom()
                                                                .onStop(new AnimationListener.Stop() {
                                                                    @Override
                                                                    public void onStop() {
                                                                        // Hidden only when the closing slide stops, so the
                                                                        // content stays on screen during the slide.
                                                                        contentContainer.setVisibility(View.GONE);
                                                                    }
                                                                })
                                                                .andAnimate(arrow)
                                                                .rotation(0)
                                                                .duration(150)
                                                                .start();
                                                    }
                                                }
                                            });

                                            TextView contentTextView = (TextView) customTabView.findViewById(R.id.content);
                                            // The description is trimmed first; a blank one hides
                                            // the text view and leaves only the map and phone
                                            // rows, if any.
                                            if (!customTab.getDesc().trim().isEmpty()) {
                                                contentTextView.setVisibility(View.VISIBLE);
                                                // Image tags are loaded through Picasso into the
                                                // text view, and list tags go to MyTagHandler for
                                                // bullets and numbers.
                                                CharSequence sequence = Html.fromHtml(customTab.getDesc().trim(), new PicassoImageGetter(contentTextView, getResources(), Picasso.with(mActivity)), new MyTagHandler());
                                                // Html.fromHtml often leaves trailing newlines after
                                                // block tags, which would add blank space at the
                                                // bottom of the tab.
                                                sequence = trimTrailingWhitespace(sequence);
                                                SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
                                                // Each link span is swapped for a clickable span
                                                // that opens the URL in another app.
                                                URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
                                                for(URLSpan span : urls) {
                                                    makeLinkClickable(strBuilder, span);
                                                }
                                                contentTextView.setText(strBuilder);

                                                // Without LinkMovementMethod the text view would not
                                                // pass taps to the clickable spans.
                                                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                            } else {
                                                contentTextView.setVisibility(View.GONE);
                                            }

                                            ImageView mapImageView = (ImageView) customTabView.findViewById(R.id.mapImage);

                                            // A map is shown only for tabs of type "address" that
                                            // have both a latitude and a longitude.
                                            if (customTab.getType().equals("address") && customTab.getLat() != null && customTab.getLng() != null) {
                                                mapImageView.setVisibility(View.VISIBLE);
                                                // The static map uses zoom 14, and a failed load
                                                // shows the same placeholder as while loading.
                                                Picasso.with(mActivity)
                                                        .load(getStaticMapUrl(customTab.getLat(), customTab.getLng(), 14))
                                                        .placeholder(R.drawable.placeholder_photo)
                                                        .error(R.drawable.placeholder_photo)
                                                        .into(mapImageView);

                                                // Tapping the map opens a geo Intent for the same
                                                // point, at the closer zoom set in
                                                // openMapActivityFromCustomTab.
                                                mapImageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        openMapActivityFromCustomTab(customTab);
                                                    }
                                                });
                                            } else {
                                                mapImageView.setVisibility(View.GONE);
                                            }


                                            // Each phone number becomes a row inside the
                                            // collapsible content, so the numbers appear only when
                                            // the tab is expanded.
                                            if (customTab.getTels() != null && customTab.getTels().size() > 0) {

                                                for (final String tel :
                                                        customTab.getTels()) {
                                                    View customTabTelView = getLayoutInflater().inflate(R.layout.item_custom_tab_tel, contentContainer, false);
                                                    TextView telTextView = (TextView) customTabTelView.findViewById(R.id.telTextView);
                                                    telTextView.setText(tel);
                                                    View telRoot = customTabTelView.findViewById(R.id.telRoot);
                                                    telRoot.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // ACTION_CALL dials directly rather than opening the
                                                            // dialer, and on the platform it requires the
                                                            // CALL_PHONE permission.
                                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                            callIntent.setData(Uri.parse("tel:" + tel));
                                                            startActivity(callIntent);
                                                        }
                                                    });

                                                    contentContainer.addView(customTabTelView);
                                                }
                                            }

                                            mCustomTabsContainer.addView(customTabView);
                                        }
                                    }

                                    // The stars always show the average; the text below depends on
                                    // whether any votes exist.
                                    mRatingBar.setRating((float) mProduct.getAverageRating());
                                    // With votes the average and a formatted vote count are shown;
                                    // with none the average text is hidden and a fixed no-votes
                                    // message is shown.
                                    if (mProduct.getRatingCount() > 0) {
                                        ((TextView) findViewById(R.id.ratingText)).setText(String.valueOf(mProduct.getAverageRating()));

                                        ((TextView) findViewById(R.id.totalRatingsCount)).setText(getString(R.string.rate_from_vote_counts, mProduct.getRatingCount()));
                                    } else {
                                        findViewById(R.id.ratingText).setVisibility(View.GONE);
                                        ((TextView) findViewById(R.id.totalRatingsCount)).setText(getString(R.string.there_are_no_votes_until_now));
                                    }
                                    findViewById(R.id.ratingContainer).setVisibility(View.VISIBLE);

                                    // For variable products each variation's attributes are turned
                                    // into a title that is only written to the log.
                                    if (mProduct.getType().equals("variable")) {
                                        for (ProductVariation variation :
                                                mProduct.getVariations()) {
                                            List<String> parts = new ArrayList<>();

                                            for (ProductVariationAttribute attribute :
                                                    variation.getAttributes()) {
                                                try {
                                                    // The name is URL-decoded and dashes in the option
                                                    // become spaces, so name "pa_color" with option
                                                    // "light-blue" gives "pa_color: light blue"; the
                                                    // parts are joined with "، ".
                                                    parts.add(URLDecoder.decode(attribute.getName(), "UTF-8") + ": " + attribute.getOption().replaceAll("-", " "));
                                                } catch (UnsupportedEncodingException e) {
                                                    Log.e(TAG, e.toString(), e);
                                                }
                                            }

                                            Log.d(TAG, "Variation Title: " + TextUtils.join("، ", parts));
                                        }
                                    }

                                    // Set only after a load, so the button does nothing before the
                                    // product exists.
                                    mAddToCartBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Variable products need a chosen variation, so they
                                            // open the picker and the line item is built in
                                            // onActivityResult.
                                            if (mProduct.isInStock() && mProduct.isPurchaseable()) {
                                                if (mProduct.getType().equals("variable")) {
                                                    startActivityForResult(SelectVariationActivity.newInstance(mActivity, mProduct), SELECT_VARIATION_REQUEST_CODE);
                                                } else {
                                                    // Simple products are added straight away with
                                                    // quantity 1 and no variation data.
                                                    CartLineItem lineItem = new CartLineItem();
                                                    lineItem.setQuantity(1);
                                                    lineItem.setProductId(mProduct.getId());
                                                    addProductToCart(lineItem);
                                                }
                                            }
                                        }
                                    });

                                    // Only attributes marked visible are passed to the
                                    // specifications screen, and the more-info button appears only
                                    // when there is at least one.
                                    final ArrayList<ProductAttribute> visibleAttributes = new ArrayList<>();

                                    for (ProductAttribute attribute :
                                            mProduct.getAttributes()) {
                                        if (attribute.isVisible()) {
                                            visibleAttributes.add(attribute);
                                        }
                                    }

                                    if (visibleAttributes.size() > 0) {
                                        mBtnMoreInfo.setVisibility(View.VISIBLE);
                                    }

                                    mBtnMoreInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent productSpecificationsIntent = ProductSpecificationsActivity.newIntent(mActivity, visibleAttributes, mProduct.getTitle());
                                            mActivity.startActivity(productSpecificationsIntent);
                                        }
                                    });

                                    mBtnShare.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The shared text is the app name, a blank line and
                                            // the product's permalink, sent as plain text to any
                                            // app that accepts it.
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n\n" + mProduct.getPermalink());
                                            sendIntent.setType("text/plain");
                                            startActivity(sendIntent);
                                        }
                                    });

                                    mFavoriteBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Favorites are keyed by product id; the icon is
                                            // switched to match each change.
                                            if (mAppContainer.productIsInFavorites(mProductId)) {
                                                mAppContainer.getFavoriteProducts().remove(Integer.valueOf(mProductId));
                                                mFavoriteBtn.setImageResource(R.drawable.ic_favorite_border_gray_24dp);
                                            } else {
                                                mAppContainer.getFavoriteProducts().put(mProductId, mProduct);
                                                mFavoriteBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
                                            }

                                            // Each toggle is written to the cache at once so the
                                            // change persists.
                                            mAppContainer.syncFavoriteProductsWithCache();
                                        }
                                    });

                                    mReviewsBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reviews open by product id and title taken from the
                                            // loaded product.
                                            final Intent intentReviews = ProductReviewsActivity.newIntent(mActivity, mProduct.getId(), mProduct.getTitle());
                                            mActivity.startActivity(intentReviews);
                                        }
                                    });


                                    // The countdown shows only when the product reports remaining
                                    // offer time above zero.
                                    if (mProduct.getSpecialOfferRemainingTime() > 0) {
                                        mSpecialOfferContainer.setVisibility(View.VISIBLE);
                                        Log.d(TAG, "SpecialOffer: " + (mProduct.getSpecialOfferRemainingTime() * 1000));
                                        // The remaining time is multiplied by 1000 for the
                                        // countdown, so 90 becomes 90000, which the countdown view
                                        // takes as milliseconds.
                                        mSpecialOfferCountDown.start(mProduct.getSpecialOfferRemainingTime() * 1000);
                                    }
                                }
                            });

                        } catch (JSONException | StringIndexOutOfBoundsException | IOException e) {
                            Log.e(TAG, e.toString(), e);
                            // An error status or a body without a product offers the same retry as
                            // a lost connection.
                            onFailure(call, new IOException(e));
                        }
                    }
                });
    }

    /**
     * Opens a map app with a geo URI whose query holds the point and the tab title as its label,
     * at zoom 16.
     */
    private void openMapActivityFromCustomTab(ProductCustomTab customTab) {
        String uriBegin = "geo:" + customTab.getLat() + "," + customTab.getLng();
        String query = customTab.getLat() + "," + customTab.getLng() + "(" + customTab.getTitle() + ")";
        String encodedQuery = Uri.encode(query);
        // For latitude 35.7, longitude 51.4 and title "Shop" the result is
        // geo:35.7,51.4?q=35.7%2C51.4(Shop)&z=16, since Uri.encode encodes the comma but keeps the
        // parentheses.
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Posts the current cart session plus one line item to the server and, on success, replaces
     * the shared cart with the server's cart. The button stays disabled from here until the
     * callback re-enables it, which blocks repeated taps while the request runs.
     */
    private void addProductToCart(final CartLineItem lineItem) {
        findViewById(R.id.addToCartProgress).setVisibility(View.VISIBLE);
        mAddToCartBtn.setEnabled(false);

        // The session JSON carries the customer id when a customer is set and null otherwise; the
        // other three arguments are passed as null.
        final JSONObject jsonObject = mAppContainer.getShoppingCart().getCartSessionJSON(mAppContainer.getCustomer() != null ? mAppContainer.getCustomer().getId() : null, null, null, null);
        // The "checkout" key is dropped from the session so only the cart is sent with this
        // request.
        jsonObject.remove("checkout");

        try {
            // The new item goes under "product_to_add"; if adding it fails the error is logged and
            // the request is still sent without it.
            jsonObject.put("product_to_add", lineItem.getCartSessionJson());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .addPathSegments("cart/add_to_cart")
                .addQueryParameter("local", mDefaultLang)
                .build();

        Log.d(TAG, "Request: " + jsonObject);

        // The body is sent as JSON text with a UTF-8 content type.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // Shared by network failures, bad replies and refused adds: it hides the spinner,
            // re-enables the button and shows the given message on the UI thread.
            private void onFail(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.addToCartProgress).setVisibility(View.GONE);
                        mAddToCartBtn.setEnabled(true);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.root), error, Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        TextView messageTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        messageTextView.setTextColor(Color.WHITE);

                        if (mDefaultLang.equals("fa")) {
                            messageTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
                            // Five dp of extra line spacing is converted to pixels for the screen,
                            // for example 10 px at a density of 2.0.
                            messageTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1f);
                        }
                        snackbar.show();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage(), e);
                onFail("خطا در اضافه کردن محصول به سبد خرید");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once and kept for logging and parsing.
                String body = response.body().string();
                Log.d(TAG, "Response: " + body);
                System.out.println("Response: " + body);
                try {
                    final JSONObject responseJson = new JSONObject(body);
                    // Success needs both a 2xx status and "success": true in the JSON; anything
                    // else goes to the error path.
                    if (response.isSuccessful() && responseJson.optBoolean("success")) {
                        // The cart from "data" replaces the app container's cart and is then
                        // written to the cache before the UI updates.
                        mAppContainer.setShoppingCart(mObjectMapper.readValue(responseJson.getString("data"), ShoppingCart.class));
                        mAppContainer.syncShoppingCartWithCache();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.addToCartProgress).setVisibility(View.GONE);
                                mAddToCartBtn.setEnabled(true);
                                // A container setting decides whether to open the cart screen or
                                // to stay here and show a confirmation.
                                if (mAppContainer.isCartRedirectAfterAdd()) {
                                    startActivity(new Intent(mActivity, CartActivity.class));
                                } else {
                                    updateToolbarCartIcon();
                                    // Get menu item for animation
                                    MenuItem menuItem = mMenu.findItem(R.id.shopping_cart);
                                    ViewAnimator
                                            .animate(menuItem.getActionView())
                                            .wave()
                                            .duration(300)
                                            .start();
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.root), "محصول به سبد خرید اضافه شد", Snackbar.LENGTH_LONG);
                                    final TextView messageTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                    messageTextView.setTextColor(Color.WHITE);
                                    if (mDefaultLang.equals("fa")) {
                                        messageTextView.setTypeface(mAppContainer.getIranSansBoldTypeFace());
                                    }
                                    snackbar.show();
                                }
                            }
                        });
                    } else {
                        // The server's error text may contain HTML, so it is turned into plain
                        // text, for example "<b>Out of stock</b>" becomes "Out of stock".
                        onFail(Html.fromHtml(responseJson.getJSONObject("data").getString("error")).toString());
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks the expected keys, shows the same
                    // fixed message as a network failure.
                    Log.e(TAG, e.getMessage(), e);
                    onFail("خطا در اضافه کردن محصول به سبد خرید");
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbarCartIcon();
    }


    private void setupView() {

        mSpecialOfferContainer.setVisibility(View.GONE);
        setupPinnedMessage();

    }

    /**
     * Builds the image pager over mProductImages and keeps the dot bar in step with the selected
     * page.
     */
    private void initImagesPager() {

        mImagesViewPager = (ViewPager) findViewById(R.id.images_pager);
        // The margin is in pixels and separates pages while swiping.
        mImagesViewPager.setPageMargin(10);
        mDotsLinearLayout = (LinearLayout) findViewById(R.id.vDots);

        mImagesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The layout's tag holds the dot that is currently blue; without a tag, as when
                // there are no images, the change is skipped.
                if (mDotsLinearLayout != null && mDotsLinearLayout.getTag() != null) {
                    ((ImageView) mDotsLinearLayout.getTag())
                            .setImageResource(R.drawable.dot_gray);
                    ((ImageView) mDotsLinearLayout.getChildAt(pos))
                            .setImageResource(R.drawable.dot_blue);
                    // The new page's dot becomes the tag so the next page change knows which dot
                    // to turn gray.
                    mDotsLinearLayout
                            .setTag(mDotsLinearLayout.getChildAt(pos));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImagesPageAdapter = new ImagesPageAdapter();
        mImagesViewPager.setAdapter(mImagesPageAdapter);
        setupDotBar();
    }

    /**
     * Rebuilds one dot per image, with the first dot blue and stored as the layout's tag, matching
     * a pager on page 0.
     */
    private void setupDotBar() {

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each dot gets a 10 px left margin to space it from the one before.
        param.setMargins(10, 0, 0, 0);

        // Old dots are removed first, so calling this again after a load does not add to the
        // previous set.
        mDotsLinearLayout.removeAllViews();
        for (int i = 0; i < mProductImages.size(); i++) {
            ImageView img = new ImageView(this);
            img.setImageResource(i == 0 ? R.drawable.dot_blue : R.drawable.dot_gray);
            mDotsLinearLayout.addView(img, param);

            if (i == 0) {
                mDotsLinearLayout.setTag(img);
            }
        }

        // With fewer than two images the dots are made invisible, which keeps their space in the
        // layout but shows nothing.
        if (mProductImages.size() < 2) {
            mDotsLinearLayout.setVisibility(LinearLayout.INVISIBLE);
        } else {
            mDotsLinearLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product, menu);
        mMenu = menu;
        updateToolbarCartIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart item opens the cart screen; every other item, including the up button, goes to
        // the parent class.
        switch (item.getItemId()) {
            case R.id.shopping_cart:
                startActivity(new Intent(this, CartActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private int getLineItemIndexInCart() {
        return -1;
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags, so the
     * link keeps its place but opens through startWebActivity.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                startWebActivity(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The original span is removed so only the new clickable span handles the tap.
        strBuilder.removeSpan(span);
    }

    /**
     * Opens the URL with ACTION_VIEW; when no app can handle it the exception is logged and
     * nothing else happens.
     */
    private void startWebActivity(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_VARIATION_REQUEST_CODE && resultCode == RESULT_OK) {
            // A canceled picker or a result without the variation extra adds nothing to the cart.
            if (data != null && data.hasExtra("selected_variation")) {
                mSelectedVariation = Parcels.unwrap(data.getParcelableExtra("selected_variation"));
                HashMap<String, AddToCartProductAttributeOption> selectedAttributes = Parcels.unwrap(data.getParcelableExtra("selected_attributes"));

                Log.d(TAG, "selectedAttributes: " + selectedAttributes);

                Map<String, String> variation = new HashMap<>();

                // Each chosen attribute becomes a key prefixed with "attribute_" mapped to the
                // option slug, for example slug "pa_size" with option "large" gives
                // "attribute_pa_size" = "large".
                for (String attributeSlug :
                        selectedAttributes.keySet()) {
                    variation.put("attribute_" + attributeSlug, selectedAttributes.get(attributeSlug).getSlug());
                }

                // The line item uses the id from the Intent, the picked variation id and quantity
                // 1.
                CartLineItem lineItem = new CartLineItem();
                lineItem.setProductId(mProductId);
                lineItem.setVariationId(mSelectedVariation.getVariationId());
                lineItem.setVariation(variation);
                lineItem.setQuantity(1);

                addProductToCart(lineItem);
            }
        }
    }

    /**
     * Adds list markers for ul, ol and li tags during Html.fromHtml, adding text only when an li
     * opens.
     */
    public class MyTagHandler implements Html.TagHandler {
        /**
         * Toggled on each li call: true means the next li call is an opening one that adds a
         * marker, false means it is a closing one.
         */
        boolean first = true;
        /**
         * Remembers the last list tag seen, which decides whether an li gets a bullet or a number.
         */
        String parent=null;
        /**
         * Next number for an ordered list item; it grows by one after each numbered item.
         */
        int index=1;
        @Override
        public void handleTag(boolean opening, String tag,
                              Editable output, XMLReader xmlReader) {

            // Both opening and closing list tags set the parent, since the opening flag is not
            // checked.
            if(tag.equals("ul")) parent="ul";
            else if(tag.equals("ol")) parent="ol";
            // In an ordered list with two items the first opening li adds "1. " and sets index to
            // 2, its closing li resets first, and the second opening li adds "2. ".
            if(tag.equals("li")) {
                if(parent.equals("ul")){
                    if(first){
                        output.append("\n\t \u2022 ");
                        first= false;
                    }else{
                        first = true;
                    }
                }
                else{
                    if(first){
                        output.append("\n\t" + index + ". ");
                        first=false;
                        index++;
                    }else{
                        first = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the text without trailing whitespace and keeps any spans on the remaining part; null
     * gives an empty string.
     */
    public CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // For "ab \n" the loop stops at index 1 on 'b' and this returns "ab"; for all-whitespace
        // text i ends at -1 and the result is empty.
        return source.subSequence(0, i+1);
    }

    /**
     * Builds a static map image URL centered on the point, with one marker in the theme's accent
     * color.
     */
    private String getStaticMapUrl(double lat, double lon, int zoom){
        TypedValue typedValue = new TypedValue();
        // The accent color is read from the current theme so the marker matches the app's colors.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int markerColor = typedValue.data;
        // The alpha byte is masked off and six hex digits remain, for example 0xFFFF4081 becomes
        // "0xff4081".
        String markerColorHex = String.format( "0x%06x",(0xFFFFFF & markerColor));

        StringBuilder builder = new StringBuilder();
        builder.append("https://maps.googleapis.com/maps/api/staticmap");
        // A 320 by 320 image at scale 2 gives a 640 by 640 pixel picture for sharper display.
        builder.append("?size=320x320");
        builder.append("&scale=2");
        builder.append("&maptype=roadmap");
        builder.append("&zoom="+zoom);
        builder.append("&center="+lat+","+lon);
        // %7C is the percent-encoded vertical bar that separates the marker's color from its
        // location.
        builder.append("&markers=color:"+markerColorHex+"%7C"+lat+","+lon);
        Log.d(TAG, "MapUrl: " + builder.toString());
        return builder.toString();
    }

    /**
     * Pager adapter whose pages are plain ImageViews, one per entry in mProductImages.
     */
    private class ImagesPageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; layout params are given when the view is added to the
            // container below.
            ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.img, null);

            // An empty or null source leaves the page blank, but it still opens the gallery when
            // tapped.
            if (mProductImages.get(position).getSrc() != null && mProductImages.get(position).getSrc().length() > 0) {

                String imageUrl = mProductImages.get(position).getSrc();
                Log.d("ShopImageUrl", imageUrl);
                // Characters outside the allowed set are percent-encoded, so "photo 1.jpg" becomes
                // "photo%201.jpg", while '%' is allowed so already encoded parts are not encoded
                // twice.
                imageUrl = Uri.encode(imageUrl,"@#&=*+-_.,:!?()/~'%");
                Log.d("ShopImageUrl", imageUrl);
                Picasso.with(mActivity)
                        .load(imageUrl)
                        .into(img);
            }

            // The gallery gets the whole image list, the tapped position and the title, so it can
            // open on the same image.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent imageGalleryIntent = new Intent(mActivity, ProductImagesGalleryActivity.class);
                    imageGalleryIntent.putExtra("PRODUCT_IMAGES", Parcels.wrap(mProductImages));
                    imageGalleryIntent.putExtra("CURRENT_IMAGE_POSITION", position);
                    imageGalleryIntent.putExtra("PRODUCT_TITLE", mProduct.getTitle());
                    mActivity.startActivity(imageGalleryIntent);
                }
            });

            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public int getCount() {
            // The page count follows the shared image list, so it changes as soon as that list is
            // refilled.
            return mProductImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Each page object is the ImageView itself, so identity is enough to match a view to
            // its page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps, which is the one returned by
            // instantiateItem.
            container.removeView((View) object);
        }
    }


    private class GetRelatedProductsTask extends AsyncTask<Void, Void, List<Product>> {
        private final List<Integer> mRelatedIds;

        public GetRelatedProductsTask(List<Integer> relatedIds) {
            mRelatedIds = relatedIds;
        }

        @Override
        protected List<Product> doInBackground(Void... params) {

            List<Product> products = new ArrayList<>();

            for (Integer productId: mRelatedIds) {
                try {
                    HttpUrl productUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .addPathSegments("products/" + productId)
                            .addQueryParameter("local", mDefaultLang)
                            .build();
                    Request productRequest = new Request.Builder()
                            .url(productUrl.toString())
                            .header("Content-Type", "application/json; charset=utf-8")
                            .build();
                    Response response = mOkHttpClient.newCall(productRequest).execute();

                    if (response.isSuccessful()) {
                        String responseBodyString = response.body().string();
                        try {
                            JSONObject productJsonObject = new JSONObject(responseBodyString.substring(responseBodyString.indexOf("{"), responseBodyString.lastIndexOf("}") + 1)).getJSONObject("product");
                            Product product = mObjectMapper.readValue(productJsonObject.toString(), Product.class);
                            products.add(product);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                } catch (IOException | StringIndexOutOfBoundsException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }

            return products;
        }

        @Override
        protected void onPostExecute(List<Product> products) {
            if (products.size() > 0) {
                mRelatedProductsContainerView.setVisibility(View.VISIBLE);
                mLoadingRelatedProductsProgressBar.setVisibility(View.GONE);
                mRelatedProductsRecyclerView.setVisibility(View.VISIBLE);
                mRelatedProductsAdapter.setProducts(products);
                mRelatedProductsAdapter.notifyDataSetChanged();
            }
        }
    }
}
