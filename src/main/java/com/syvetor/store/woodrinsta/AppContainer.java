/*
 * Builds, at start, the shared HTTP client, a Jackson mapper that ignores unknown JSON properties,
 * and the user session, then restores the customer, favourites and cart from their stored JSON.
 * Screens read and change that state through the getters. Favourites and cart reach the
 * preferences only when the matching sync method is called, which serialises the current object
 * with the same mapper. Until setShopOptions is called, the option checks fall back to defaults.
 * That call also rebuilds the attribute map and starts a background load of the menu's static
 * pages, whose result reaches the drawer listener on the main thread.
 */
package com.syvetor.store.woodrinsta;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvetor.store.woodrinsta.listener.DrawerAdapterListener;
import com.syvetor.store.woodrinsta.model.Customer;
import com.syvetor.store.woodrinsta.model.DrawerMenuItem;
import com.syvetor.store.woodrinsta.model.Page;
import com.syvetor.store.woodrinsta.model.Product;
import com.syvetor.store.woodrinsta.model.ProductAttribute;
import com.syvetor.store.woodrinsta.model.ShopOptionsV2;
import com.syvetor.store.woodrinsta.model.ShoppingCart;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: holds the shop options and the state every screen shares (language, customer,
 * favourites and cart, the last three kept across starts).
 */
public class AppContainer extends Application {

    private static final String TAG = "AppContainer";
    private static final String PREFERENCES = "com.syvetor.app";
    /**
     * Preference keys; favourites and cart hold the Jackson JSON written by store and read back in
     * onCreate.
     */
    private static final String DEFAULT_LANG_KEY = "default_lang";
    private static final String FAVORITES_KEY = "favorite_products";
    private static final String CART_KEY = "shopping_cart";

    /** Currency name shown after prices, taken from the shop options. */
    public static String sCurrency = "";

    private SharedPreferences mPreferences;
    private OkHttpClient mOkHttpClient;
    private ObjectMapper mObjectMapper;
    private UserSession mUserSession;
    private ShopOptionsV2 mShopOptions;
    private Typeface mIranSansRegularTypeFace;
    private Typeface mIranSansBoldTypeFace;
    private DrawerAdapterListener mDrawerAdapterListener;
    /**
     * Written from OkHttp's callback thread and read from the UI, so every access locks on the
     * list itself.
     */
    private final List<DrawerMenuItem> mStaticPagesInMenu = new ArrayList<>();
    /**
     * Keyed by attribute slug and rebuilt from scratch on each setShopOptions.
     */
    private final HashMap<String, ProductAttribute> mProductAttributes = new HashMap<>();
    /**
     * Keyed by product id; the LinkedHashMap keeps the order products were added in. The whole map
     * is replaced when stored JSON is read.
     */
    private Map<Integer, Product> mFavoriteProducts = new LinkedHashMap<>();
    /**
     * Starts as an empty cart for a first run or when no stored cart is read.
     */
    private ShoppingCart mShoppingCart = new ShoppingCart();
    private Customer mCustomer;
    private long mCustomerCredit;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences come first because getDefaultLang and the restores below both read them.
        mPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        mOkHttpClient = new OkHttpClient();
        mObjectMapper = new ObjectMapper();
        // Stored JSON or responses with fields the models lack still deserialise instead of
        // throwing.
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mUserSession = UserSession.getInstance(this);
        // All three restores share one try, so an IOException in any of them is logged and skips
        // the ones after it, which keep their empty defaults.
        try {
            JSONObject customerJson = mUserSession.getCustomerJson();
            if (customerJson != null) {
                // The session keeps the customer as a JSONObject, so it goes back to text for
                // Jackson.
                mCustomer = mObjectMapper.readValue(customerJson.toString(), Customer.class);
            }
            String favorites = mPreferences.getString(FAVORITES_KEY, null);
            if (favorites != null) {
                // The TypeReference keeps Integer keys and LinkedHashMap order; reading into a
                // plain Map would give String keys and break productIsInFavorites lookups.
                mFavoriteProducts = mObjectMapper.readValue(favorites,
                        new TypeReference<LinkedHashMap<Integer, Product>>() { });
            }
            String cart = mPreferences.getString(CART_KEY, null);
            if (cart != null) {
                mShoppingCart = mObjectMapper.readValue(cart, ShoppingCart.class);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Null until setDefaultLang has been called once, so each caller picks its own fallback.
     */
    public String getDefaultLang() {
        return mPreferences.getString(DEFAULT_LANG_KEY, null);
    }

    public void setDefaultLang(String lang) {
        // apply writes to disk in the background, but getDefaultLang returns the new value at
        // once.
        mPreferences.edit().putString(DEFAULT_LANG_KEY, lang).apply();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    public ShopOptionsV2 getShopOptions() {
        return mShopOptions;
    }

    /**
     * Takes the currency and the product attributes from the options, then loads the static pages
     * shown in the menu in the background.
     */
    public void setShopOptions(ShopOptionsV2 shopOptions) {
        mShopOptions = shopOptions;
        // A null currency becomes an empty string, so sCurrency is never null.
        sCurrency = shopOptions.getCurrency() != null ? shopOptions.getCurrency() : "";
        // Cleared first so attributes dropped from the new options do not linger; two attributes
        // with the same slug leave the later one.
        mProductAttributes.clear();
        for (ProductAttribute attribute : shopOptions.getProductAttributes()) {
            mProductAttributes.put(attribute.getSlug(), attribute);
        }
        loadStaticPagesInMenu();
    }

    private void loadStaticPagesInMenu() {
        // Without a saved language, the pages are requested with local=fa.
        String lang = getDefaultLang() != null ? getDefaultLang() : "fa";
        Request request = new Request.Builder()
                .url(HttpUrlBuilder.getSyvetorUrlBuilder().addPathSegment("pages")
                        .addQueryParameter("local", lang).build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status. A body without a pages array ends in
                // the JSONException branch, and the menu keeps its previous items.
                String body = response.body().string();
                try {
                    JSONArray pages = new JSONObject(body).getJSONArray("pages");
                    List<DrawerMenuItem> items = new ArrayList<>();
                    for (int i = 0; i < pages.length(); i++) {
                        // getString on an object element returns its JSON text, which Jackson
                        // reads into a Page.
                        Page page = mObjectMapper.readValue(pages.getString(i), Page.class);
                        // Only pages flagged for the menu become drawer items, each carrying its
                        // page id.
                        if (page.isShowInMenu()) {
                            DrawerMenuItem item = new DrawerMenuItem(DrawerMenuItem.Type.PAGE, page.getTitle()
                                    , R.drawable.ic_receipt_gray_24dp, R.drawable.ic_receipt_white_24dp);
                            item.setPageId(page.getId());
                            items.add(item);
                        }
                    }
                    // The new list is built outside the lock and swapped in under it, so a reader
                    // never sees it half filled.
                    synchronized (mStaticPagesInMenu) {
                        mStaticPagesInMenu.clear();
                        mStaticPagesInMenu.addAll(items);
                    }
                    // Told on the main thread, where the drawer's ListView reads the menu list.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // With no listener registered, the items wait in the list until
                            // getStaticPagesInMenu is called.
                            if (mDrawerAdapterListener != null) {
                                mDrawerAdapterListener.onStaticPagesLoad();
                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public List<DrawerMenuItem> getStaticPagesInMenu() {
        synchronized (mStaticPagesInMenu) {
            // Returns a copy so callers can iterate while a background load replaces the contents.
            return new ArrayList<>(mStaticPagesInMenu);
        }
    }

    public void setDrawerAdapterListener(DrawerAdapterListener drawerAdapterListener) {
        mDrawerAdapterListener = drawerAdapterListener;
    }

    public Typeface getIranSansRegularTypeFace() {
        // The font asset is loaded on first use only and reused afterwards.
        if (mIranSansRegularTypeFace == null) {
            mIranSansRegularTypeFace = Typeface.createFromAsset(getAssets(), "fonts/irsans-Regular.ttf");
        }
        return mIranSansRegularTypeFace;
    }

    public Typeface getIranSansBoldTypeFace() {
        if (mIranSansBoldTypeFace == null) {
            // Bold is derived from the regular face, so the first call also loads the regular one.
            mIranSansBoldTypeFace = Typeface.create(getIranSansRegularTypeFace(), Typeface.BOLD);
        }
        return mIranSansBoldTypeFace;
    }

    /** The store is taken as available until options say otherwise. */
    public boolean isAppIsAvailable() {
        return mShopOptions == null || mShopOptions.isAppIsAvailable();
    }

    /**
     * This check and the ones after it give false, or an empty string, until options are set.
     */
    public boolean isHasNotificationsLog() {
        return mShopOptions != null && mShopOptions.isHasNotificationsLog();
    }

    public String getCategoriesPageDisplayType() {
        return mShopOptions != null && mShopOptions.getCategoriesPageDisplayType() != null
                ? mShopOptions.getCategoriesPageDisplayType() : "";
    }

    public boolean isHasWalletPlugin() {
        return mShopOptions != null && mShopOptions.isHasWalletPlugin();
    }

    public boolean storeIsOpen() {
        return mShopOptions != null && mShopOptions.isStoreIsOpen();
    }

    public boolean isHasCustomTabs() {
        return mShopOptions != null && mShopOptions.isHasCustomTabs();
    }

    public boolean isCartRedirectAfterAdd() {
        return mShopOptions != null && mShopOptions.isCartRedirectAfterAdd();
    }

    public boolean isHasCustomRegisterFields() {
        return mShopOptions != null && mShopOptions.isHasCustomRegisterFields();
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }

    public void setCustomerCredit(long customerCredit) {
        mCustomerCredit = customerCredit;
    }

    public HashMap<String, ProductAttribute> getProductAttributes() {
        // Returns the live map, not a copy.
        return mProductAttributes;
    }

    public boolean productIsInFavorites(int productId) {
        // The int id is boxed to match the Integer keys.
        return mFavoriteProducts.containsKey(productId);
    }

    public Map<Integer, Product> getFavoriteProducts() {
        // Returns the live map; changes survive a restart only after
        // syncFavoriteProductsWithCache.
        return mFavoriteProducts;
    }

    public void syncFavoriteProductsWithCache() {
        store(FAVORITES_KEY, mFavoriteProducts);
    }

    public ShoppingCart getShoppingCart() {
        return mShoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        // Replaces the cart in memory only; syncShoppingCartWithCache persists it.
        mShoppingCart = shoppingCart;
    }

    public void syncShoppingCartWithCache() {
        store(CART_KEY, mShoppingCart);
    }

    private void store(String key, Object value) {
        try {
            // Serialises with the same mapper onCreate reads with; if serialising fails, the
            // previously stored value stays.
            mPreferences.edit().putString(key, mObjectMapper.writeValueAsString(value)).apply();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
