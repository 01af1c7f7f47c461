/*
 * Gives every screen that extends it a shared navigation drawer, a toolbar, action-bar hiding
 * driven by scrolling, and a header showing the signed-in customer. onCreate fetches the customer
 * when a user is signed in and builds mDrawerMenuItems, which mLeftNavAdapter displays. Subclasses
 * then call setupDrawer after their layout is set, because onPostCreate and onConfigurationChanged
 * use the toggle it creates. A tap on a drawer row goes through setupContainer, which opens
 * another screen, shows the language dialog or signs out. setupDrawerHeader, run on each resume
 * and after sign-out, makes the header and the profile and logout rows match the session, and
 * onStaticPagesLoad rebuilds the page rows when the container reports them.
 */
package com.syvetor.store.woodrinsta.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.AppContainer;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.UserSession;
import com.syvetor.store.woodrinsta.listener.DrawerAdapterListener;
import com.syvetor.store.woodrinsta.model.Customer;
import com.syvetor.store.woodrinsta.model.DrawerMenuItem;
import com.syvetor.store.woodrinsta.model.OptionLanguage;
import com.syvetor.store.woodrinsta.ui.LeftNavAdapter;
import com.syvetor.store.woodrinsta.utils.ConnectionDetector;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getActiveDrawerPosition, the ListView position of their own row with the
 * header at 0, so that row is shown selected and tapping it again does nothing.
 */
public abstract class DrawerActivity extends CustomActivity implements DrawerAdapterListener {

    private static final String TAG = DrawerActivity.class.getSimpleName();

    protected UserSession mUserSession;

    protected DrawerLayout mDrawerLayout;

    protected ActionBarDrawerToggle mDrawerToggle;

    public Toolbar mToolbar;

    /**
     * Kept so that a running status-bar colour animation can be cancelled before the next show or
     * hide starts another one.
     */
    protected ObjectAnimator mStatusBarColorAnimator;

    /**
     * While true, opening the drawer brings a hidden action bar back into view;
     * initActionBarAutoHide sets it again.
     */
    protected boolean mActionBarAutoHideEnabled = true;

    /**
     * Last state handed to the show/hide animation; autoShowOrHideActionBar compares against it,
     * so a repeated request for the same state starts nothing.
     */
    protected boolean mActionBarShown = true;

    /**
     * Pixel size read by initActionBarAutoHide; it clamps each scroll step and is also the amount
     * of accumulated upward motion needed to show the bar. It stays 0 until that method runs.
     */
    private int mActionBarAutoHideSensivity = 0;

    /**
     * Pixel position below which the bar is shown regardless of the signal; also read by
     * initActionBarAutoHide.
     */
    private int mActionBarAutoHideMinY = 0;

    /**
     * Running sum of clamped scroll steps in one direction, restarted when the direction flips;
     * negative values mean motion toward the top.
     */
    private int mActionBarAutoHideSignal = 0;

    protected ListView mDrawerRight;

    /**
     * Renders mDrawerMenuItems; the list is shared with the adapter, so every change to it must be
     * followed by notifyDataSetChanged.
     */
    LeftNavAdapter mLeftNavAdapter;

    /**
     * Blends two colours channel by channel; animating the raw ints would pass through unrelated
     * colours.
     */
    private static final TypeEvaluator ARGB_EVALUATOR = new ArgbEvaluator();

    /**
     * Rows below the header; a ListView position p maps to index p - 1 because the header takes
     * position 0.
     */
    ArrayList<DrawerMenuItem> mDrawerMenuItems;

    /**
     * Header views looked up in setupLeftNavDrawer; they stay null until setupDrawer runs.
     */
    View mDrawerLoginRegisterBtn, mDrawerLoggedInUserDataContainer, mDrawerUserWalletContainer, mUserWalletChargeBtn;

    TextView mDrawerUserFullNameTextView, mDrawerUserWalletCredit;

    ImageView mDrawerUserAvatarImageView;

    View mDrawerHeader;

    /**
     * English locale with no fraction digits, so a wallet credit of 12345 is shown as "12,345".
     */
    NumberFormat mNumberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNumberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
        mNumberFormat.setMaximumFractionDigits(0);

        // Registers this activity so the container can call onStaticPagesLoad when the static
        // pages arrive.
        mAppContainer.setDrawerAdapterListener(this);

        mUserSession = mAppContainer.getUserSession();
        // The customer is fetched only when a user is signed in and a network is up; otherwise the
        // header uses whatever customer the container already holds.
        if (mUserSession.userIsLoggedIn() && ConnectionDetector.isConnected(this)) {
            // get customer
            HttpUrl getCustomerUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                    .addPathSegments("customers/" + mUserSession.getUserId())
                    .addQueryParameter("local", mDefaultLang).build();
            Request getCustomerRequest = new Request.Builder()
                    .url(getCustomerUrl.toString())
                    .header("Content-Type", "application/json; charset=utf-8")
                    .build();
            // enqueue runs the request off the main thread and both callbacks run on an OkHttp
            // worker thread, so the reply only stores data and touches no views.
            mOkHttpClient.newCall(getCustomerRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "GetCustomer: " + e.getMessage(), e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body at once and can be called only once per
                    // response.
                    String responseBodyString = response.body().string();
                    try {
                        // Keeps only the text from the first "{" to the last "}", dropping
                        // anything around the JSON; with no "{" indexOf gives -1 and substring
                        // throws StringIndexOutOfBoundsException, which the catch below handles
                        // along with JSON errors.
                        JSONObject customerJsonObject = new JSONObject(responseBodyString.substring(
                                responseBodyString.indexOf("{"), responseBodyString.lastIndexOf("}") + 1))
                                .getJSONObject("customer");
                        // Mapping to Customer and writing it back means the session stores the
                        // JSON in the mapper's own shape; the container copy is the one
                        // setupDrawerHeader reads.
                        Customer customer = mObjectMapper.readValue(customerJsonObject.toString(), Customer.class);
                        mUserSession.setCustomerJson(new JSONObject(mObjectMapper.writeValueAsString(customer)));
                        mAppContainer.setCustomer(customer);
                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        Log.d("Customer", e.toString(), e);
                    }
                }
            });
        }

        // Row order is the fixed rows, the optional messages and language rows, the server's
        // static pages, then edit-profile and logout for a signed-in user. setupDrawerHeader and
        // onStaticPagesLoad later append or remove rows at the end.
        mDrawerMenuItems = new ArrayList<>();
        mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.HOME
                , getString(R.string.home), R.drawable.ic_home_gray_24dp
                , R.drawable.ic_home_white_24dp));
        mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.CATEGORIES
                , getString(R.string.categories), R.drawable.ic_dashboard_gray_24dp
                , R.drawable.ic_dashboard_white_24dp));
        mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.FAVORITES
                , getString(R.string.favorites), R.drawable.ic_favorite_gray_24dp
                , R.drawable.ic_favorite_white_24dp));
        mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.ORDERS_HISTORY
                , getString(R.string.order_history), R.drawable.ic_receipt_gray_24dp
                , R.drawable.ic_receipt_white_24dp));
        if (mAppContainer.isHasNotificationsLog()) {
            mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.NOTIFICATION_LOG
                    , getString(R.string.messages), R.drawable.ic_notifications_gray_24dp
                    , R.drawable.ic_notifications_white_24dp));
        }
        // The language row appears only with two or more languages; with a null list or a single
        // language there is nothing to switch to.
        if (mShopOptionsV2.getLanguagesList() != null && mShopOptionsV2.getLanguagesList().size() > 1)
            mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.CHANGE_LANGUAGE
                    , getString(R.string.change_language), R.drawable.ic_language_gray_24dp
                    , R.drawable.ic_language_white_24dp));
        mDrawerMenuItems.addAll(mAppContainer.getStaticPagesInMenu());
        if (mUserSession.userIsLoggedIn()) {
            mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.EDIT_PROFILE
                    , getString(R.string.edit_profile), R.drawable.ic_person_gray_24dp
                    , R.drawable.ic_person_white_24dp));
            mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.LOGOUT
                    , getString(R.string.logout), R.drawable.ic_exit_to_app_gray_24dp
                    , R.drawable.ic_exit_to_app_white_24dp));
        }

        Log.d("Drawer", "mDrawerMenuItems: " + mDrawerMenuItems);

        // Built here, before any layout exists, so that setupLeftNavDrawer can attach it later.
        mLeftNavAdapter = new LeftNavAdapter(this, mDrawerMenuItems);
    }

    /**
     * Needs a layout holding drawer_layout and right_drawer, and creates the toggle that
     * onPostCreate and onConfigurationChanged use.
     */
    protected void setupDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this
                , mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.closeDrawers();

        setupLeftNavDrawer();

        // Set after setupLeftNavDrawer; each open, close and state change reports to
        // onNavDrawerStateChanged, which acts only when the drawer is open.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                onNavDrawerStateChanged(false, false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                onNavDrawerStateChanged(true, false);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Openness is read fresh at each state change, so dragging while the drawer is
                // already open still counts as open.
                onNavDrawerStateChanged(mDrawerLayout.isDrawerOpen(Gravity.START)
                        , newState != DrawerLayout.STATE_IDLE);
            }
        });
    }

    protected void setupContainer(int pos) {

        // pos is a ListView position: 0 is the header and is ignored, as is the screen's own row;
        // pos 3, for example, reads mDrawerMenuItems.get(2).
        if (pos != getActiveDrawerPosition() && pos != 0) {
            DrawerMenuItem item = mDrawerMenuItems.get(pos - 1);

            switch (item.getType()) {
                case HOME:
                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    // NEW_TASK with CLEAR_TOP brings the home screen forward and drops the screens
                    // above it, and finish then ends this one as well.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    finish();
                    break;

                case CATEGORIES:
                    // The container's display type picks the screen: "v2" opens
                    // CategoriesStickyActivity, and any other value opens Categories2Activity with
                    // 0, null and the categories title.
                    switch (mAppContainer.getCategoriesPageDisplayType()) {
                        case "v2":
                            startActivity(new Intent(mActivity, CategoriesStickyActivity.class));
                            break;
                        default:
                            Intent categoriesIntent = Categories2Activity.newIntent(mActivity
                                    , 0, null, getString(R.string.categories));
                            startActivity(categoriesIntent);
                    }
                    break;

                case FAVORITES:
                    Intent favoritesIntent = new Intent(this, FavoriteProductsActivity.class);
                    startActivity(favoritesIntent);
                    break;

                case ORDERS_HISTORY:
                    Intent orderHistories = new Intent(this, OrdersHistoryActivity.class);
                    startActivity(orderHistories);
                    break;

                case EDIT_PROFILE:
                    Intent editProfile = new Intent(this, EditProfileActivity.class);
                    startActivity(editProfile);
                    break;

                case NOTIFICATION_LOG:
                    Intent notificationsLogIntent = new Intent(this, NotificationsActivity.class);
                    startActivity(notificationsLogIntent);
                    break;

                case CHANGE_LANGUAGE:
                    AlertDialog.Builder changeLangDialogBuilder = new AlertDialog.Builder(mActivity);
                    // Single-choice rows over the shop's languages; getView checks the row whose
                    // code equals mDefaultLang.
                    ListAdapter langsAdapter = new ArrayAdapter<OptionLanguage>(mActivity
                            , android.R.layout.select_dialog_singlechoice
                            , android.R.id.text1
                            , mAppContainer.getShopOptions().getLanguagesList()) {
                        @Override
                        public int getCount() {
                            // The count is read from the container on each call rather than from
                            // the list handed to the constructor.
                            return mAppContainer.getShopOptions().getLanguagesList().size();
                        }

                        @Override
                        @NonNull
                        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                            textView.setText(mAppContainer.getShopOptions().getLanguagesList().get(position).getName());
                            boolean checked = mDefaultLang.equals(mAppContainer.getShopOptions().getLanguagesList().get(position).getCode());
                            textView.setChecked(checked);
                            // While the current language is "fa", rows use the IranSans typeface
                            // at 18 sp and lay out right to left.
                            if (mDefaultLang.equals("fa")) {
                                textView.setTypeface(mAppContainer.getIranSansRegularTypeFace());
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            }
                            return view;
                        }
                    };

                    changeLangDialogBuilder.setAdapter(langsAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Saves the chosen code and then switches the app resources to that
                            // locale; a null saved value falls back to "fa".
                            mAppContainer.setDefaultLang(mAppContainer.getShopOptions().getLanguagesList().get(which).getCode());
                            Resources resources = getResources();
                            Configuration configuration = resources.getConfiguration();
                            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                            String defaultLang = mAppContainer.getDefaultLang();
                            if (defaultLang == null) defaultLang = "fa";
                            Locale locale = new Locale(defaultLang);
                            configuration.setLocale(locale);
                            resources.updateConfiguration(configuration, displayMetrics);

                            // Restarting from the splash screen on a cleared task rebuilds every
                            // screen, so their strings load in the new locale.
                            Intent intent = new Intent(mActivity, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    changeLangDialogBuilder.show();
                    break;

                case LOGOUT:
                    Log.d(TAG, "LOGOUT");

                    // The server logout needs the push id as device_id, so the request is posted
                    // only when OneSignal reports a non-null user id.
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String userId, String registrationId) {
                            if (userId != null) {
                                Log.d(TAG, "OneSignalUserId: " + userId);

                                RequestBody formBody = new FormBody.Builder()
                                        .add("device_id", userId)
                                        .build();

                                HttpUrl logoutUrl = HttpUrlBuilder.getSyvetorUrlBuilder()
                                        .addPathSegments("logout")
                                        .addQueryParameter("local", mDefaultLang)
                                        .build();

                                Request logoutRequest = new Request.Builder()
                                        .url(logoutUrl.toString())
                                        .post(formBody)
                                        .build();

                                mOkHttpClient.newCall(logoutRequest).enqueue(new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.e(TAG, e.getMessage(), e);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response)
                                            throws IOException {
                                        Log.d(TAG, "LogoutCode: " + response.code());
                                        // The body is never read, so the response is closed to
                                        // release its connection.
                                        response.close();
                                    }
                                });
                            }
                        }
                    });

                    // Local sign-out happens at once, without waiting for the push id or the
                    // server call above, and setupDrawerHeader then refreshes the header and the
                    // session rows.
                    mUserSession.removeCustomerJson();
                    mUserSession.setUserId(0);

                    setupDrawerHeader();
                    break;

                case PAGE:
                    // Static page rows carry the page id and title that PageContentActivity is
                    // opened with.
                    startActivity(PageContentActivity.newIntent(mActivity, item.getPageId(), item.getTitle()));
                    break;

                default:
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    private void setupLeftNavDrawer() {
        mDrawerRight = (ListView) findViewById(R.id.right_drawer);

        mDrawerHeader = getLayoutInflater().inflate(R.layout.right_nav_header, null);

        mDrawerUserFullNameTextView = (TextView) mDrawerHeader.findViewById(R.id.user_full_name);
        mDrawerUserAvatarImageView = (ImageView) mDrawerHeader.findViewById(R.id.user_avatar);
        mDrawerLoginRegisterBtn = mDrawerHeader.findViewById(R.id.login_register_btn);
        mDrawerLoggedInUserDataContainer = mDrawerHeader.findViewById(R.id.logged_in_user_data_container);
        mDrawerUserWalletContainer = mDrawerHeader.findViewById(R.id.user_wallet_container);
        mDrawerUserWalletCredit = (TextView) mDrawerHeader.findViewById(R.id.user_wallet_credit);
        mUserWalletChargeBtn = mDrawerHeader.findViewById(R.id.user_wallet_charge_btn);
        mUserWalletChargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, IncreaseWalletCreditActivity.class));
            }
        });

        mDrawerLoginRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, LoginRegisterActivity.class));
            }
        });

        // The header goes in before setAdapter, as older ListView versions require, and it shifts
        // every row down by one position.
        mDrawerRight.addHeaderView(mDrawerHeader);
        mDrawerRight.setAdapter(mLeftNavAdapter);

        // setSelection takes a menu index, so the ListView position is reduced by one.
        if (getActiveDrawerPosition() > 0)
            mLeftNavAdapter.setSelection(getActiveDrawerPosition() - 1);

        mDrawerRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The drawer closes on every tap, including taps on the header and on the current
                // row, which setupContainer then ignores.
                mDrawerLayout.closeDrawers();
                if (pos != getActiveDrawerPosition()) setupContainer(pos);
            }
        });
    }

    private void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        // Only opening matters: it brings back an action bar that auto-hide had hidden, while
        // closing leaves the bar as it is.
        if (mActionBarAutoHideEnabled && isOpen) {
            autoShowOrHideActionBar(true);
        }
    }

    private void autoShowOrHideActionBar(boolean show) {
        // A state equal to the current one returns early, so the animation runs only on real
        // transitions.
        if (show == mActionBarShown) return;
        mActionBarShown = show;
        onActionBarAutoShowOrHide(show);
    }

    @SuppressLint("NewApi")
    private void onActionBarAutoShowOrHide(boolean shown) {
        // Cancels a running animation so that two animators never drive the same colour at once.
        if (mStatusBarColorAnimator != null) {
            mStatusBarColorAnimator.cancel();
        }
        // Runs for 250 ms: showing goes from main_color_dk to main_color and hiding goes the other
        // way. With a drawer layout the target is its statusBarBackgroundColor property.
        mStatusBarColorAnimator = ObjectAnimator.ofInt(mDrawerLayout,
                (mDrawerLayout != null) ? "statusBarBackgroundColor" : "statusBarColor",
                shown ? getResources().getColor(R.color.main_color_dk) : getResources().getColor(R.color.main_color),
                shown ? getResources().getColor(R.color.main_color) : getResources().getColor(R.color.main_color_dk)
        ).setDuration(250);

        if (mDrawerLayout != null) {
            // Each frame redraws the drawer layout, shows or hides the action bar and, on Lollipop
            // and newer, sets the window status bar colour directly.
            mStatusBarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewCompat.postInvalidateOnAnimation(mDrawerLayout);
                    if (shown) {
                        getSupportActionBar().show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color_dk));
                        }
                    } else {
                        getSupportActionBar().hide();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
                        }
                    }
                }
            });
        }

        // The evaluator has to be set before start, or the int values would be interpolated
        // numerically.
        mStatusBarColorAnimator.setEvaluator(ARGB_EVALUATOR);
        mStatusBarColorAnimator.start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the restored drawer state; mDrawerToggle exists only if
        // setupDrawer ran during onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The list must use a LinearLayoutManager; any other manager fails the cast, and the catch
     * below logs that on every scroll.
     */
    public void enableActionBarAutoHide(RecyclerView recList) {
        initActionBarAutoHide();

        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            static final int ITEMS_THRESHOLD = 3;
            // First visible item index from the previous callback, used to tell the scroll
            // direction.
            int lastFvi = 0;

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = llm.findFirstVisibleItemPosition();
                    // The position is reduced to coarse signals. currentY is 0 while the first
                    // visible index is 3 or less and Integer.MAX_VALUE otherwise. deltaY is
                    // Integer.MIN_VALUE when that index fell (scrolling toward the top), 0 when it
                    // is unchanged and Integer.MAX_VALUE when it rose; onMainContentScrolled
                    // clamps these values.
                    onMainContentScrolled(
                            firstVisibleItem <= ITEMS_THRESHOLD ? 0 : Integer.MAX_VALUE,
                            lastFvi - firstVisibleItem > 0 ? Integer.MIN_VALUE :
                                    (lastFvi == firstVisibleItem ? 0 : Integer.MAX_VALUE)
                    );
                    lastFvi = firstVisibleItem;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initActionBarAutoHide() {
        // Must run before scroll events arrive, since both thresholds are 0 until these dimensions
        // are read.
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    private void onMainContentScrolled(int currentY, int deltaY) {
        // Clamping to the sensitivity keeps the extreme values from the scroll listener from
        // overflowing the running sum.
        if (deltaY > mActionBarAutoHideSensivity) {
            deltaY = mActionBarAutoHideSensivity;
        } else if (deltaY < -mActionBarAutoHideSensivity) {
            deltaY = -mActionBarAutoHideSensivity;
        }

        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // deltaY is a motion opposite to the accumulating signal, so reset signal
            mActionBarAutoHideSignal = deltaY;
        } else {
            // add to accumulating signal
            mActionBarAutoHideSignal += deltaY;
        }

        // Example with a sensitivity of 10: a downward step clamps to 10, resets a signal of -10
        // to 10, and with currentY at Integer.MAX_VALUE the bar hides. An upward step clamps to
        // -10 and resets the signal to -10, which is at least as far as -10, so the bar shows. A
        // step of 0 leaves the signal unchanged.
        boolean shouldShow = currentY < mActionBarAutoHideMinY ||
                (mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity);
        autoShowOrHideActionBar(shouldShow);
    }

    protected void initToolbar() {
        // Must run after the layout is set; the menu icon replaces the up arrow, so a home tap
        // opens the drawer through onOptionsItemSelected.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public abstract int getActiveDrawerPosition();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // mDrawerLayout is null when setupDrawer never ran, and then back behaves as usual.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.closeDrawer(Gravity.START);
        else super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header and the session rows each time the screen returns, for example
        // after the user signs in on another screen.
        setupDrawerHeader();
    }

    /**
     * Does nothing before setupLeftNavDrawer has inflated the header. Each row type is searched
     * before it is added, so at most one edit-profile and one logout row exist, and added rows go
     * at the end.
     */
    private void setupDrawerHeader() {
        if (mDrawerHeader != null) {
            int editProfileIndex, logoutIndex;
            if (mUserSession.userIsLoggedIn()) {
                mDrawerLoginRegisterBtn.setVisibility(View.GONE);
                mDrawerLoggedInUserDataContainer.setVisibility(View.VISIBLE);

                if (mAppContainer.isHasWalletPlugin())
                    mDrawerUserWalletContainer.setVisibility(View.VISIBLE);
                else mDrawerUserWalletContainer.setVisibility(View.GONE);

                // The customer may still be null while the request from onCreate is pending; then
                // the name and avatar keep their previous content.
                Customer customer = mAppContainer.getCustomer();
                if (customer != null) {
                    mDrawerUserFullNameTextView.setText(customer.getFirstName()
                            + " " + customer.getLastName());
                    if (customer.getAvatarUrl() != null && !customer.getAvatarUrl().isEmpty()) {
                        // Uri.encode leaves the listed URL characters, including "%", as they are
                        // and escapes the rest, such as spaces, so an already encoded URL is not
                        // encoded twice.
                        Picasso.with(this).load(Uri.encode(customer.getAvatarUrl(), "@#&=*+-_.,:!?()/~'%"))
                                .into(mDrawerUserAvatarImageView);
                    } else {
                        // Falls back to the launcher icon when the customer has no avatar URL.
                        Picasso.with(this).load(R.mipmap.ic_launcher).into(mDrawerUserAvatarImageView);
                    }
                }

                editProfileIndex = -1;
                for (int i = 0; i < mDrawerMenuItems.size(); ++i) {
                    if (mDrawerMenuItems.get(i).getType() == DrawerMenuItem.Type.EDIT_PROFILE) {
                        editProfileIndex = i;
                        break;
                    }
                }
                if (editProfileIndex < 0) {
                    mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.EDIT_PROFILE
                            , getString(R.string.edit_profile), R.drawable.ic_person_gray_24dp
                            , R.drawable.ic_person_white_24dp));
                    mLeftNavAdapter.notifyDataSetChanged();
                }

                logoutIndex = -1;
                for (int i = 0; i < mDrawerMenuItems.size(); ++i) {
                    if (mDrawerMenuItems.get(i).getType() == DrawerMenuItem.Type.LOGOUT) {
                        logoutIndex = i;
                        break;
                    }
                }
                if (logoutIndex < 0) {
                    mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.LOGOUT
                            , getString(R.string.logout), R.drawable.ic_exit_to_app_gray_24dp
                            , R.drawable.ic_exit_to_app_white_24dp));
                    mLeftNavAdapter.notifyDataSetChanged();
                }

                // Does nothing until the customer is loaded, since its username builds the URL.
                updateUserWalletCreditInHeader();
            } else {
                // Signed out: the login button replaces the user data, and the edit-profile and
                // logout rows are removed if present.
                mDrawerLoginRegisterBtn.setVisibility(View.VISIBLE);
                mDrawerLoggedInUserDataContainer.setVisibility(View.GONE);

                editProfileIndex = -1;
                for (int i = 0; i < mDrawerMenuItems.size(); ++i) {
                    if (mDrawerMenuItems.get(i).getType() == DrawerMenuItem.Type.EDIT_PROFILE) {
                        editProfileIndex = i;
                        break;
                    }
                }
                if (editProfileIndex >= 0) {
                    mDrawerMenuItems.remove(editProfileIndex);
                    mLeftNavAdapter.notifyDataSetChanged();
                }

                logoutIndex = -1;
                for (int i = 0; i < mDrawerMenuItems.size(); ++i) {
                    if (mDrawerMenuItems.get(i).getType() == DrawerMenuItem.Type.LOGOUT) {
                        logoutIndex = i;
                        break;
                    }
                }
                if (logoutIndex >= 0) {
                    mDrawerMenuItems.remove(logoutIndex);
                    mLeftNavAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStaticPagesLoad() {
        Log.d("Drawer", "onStaticPagesLoad");
        List<DrawerMenuItem> drawerMenuItems = new ArrayList<>();
        if (mDrawerMenuItems != null) {
            for (DrawerMenuItem drawerMenuItem : mDrawerMenuItems) {
                if (drawerMenuItem.getType() != DrawerMenuItem.Type.LOGOUT
                        && drawerMenuItem.getType() != DrawerMenuItem.Type.PAGE) {
                    Log.d("Drawer", "ToAdd: " + drawerMenuItem);
                    drawerMenuItems.add(drawerMenuItem);
                }
            }
            mDrawerMenuItems.clear();
            mDrawerMenuItems.addAll(drawerMenuItems);
            mDrawerMenuItems.addAll(mAppContainer.getStaticPagesInMenu());
            Log.d("onStaticPagesLoad", "mAppContainer.getStaticPagesInMenu(): " + mAppContainer.getStaticPagesInMenu().size());
            Log.d("onStaticPagesLoad", "mDrawerMenuItems: " + mDrawerMenuItems);
            if (mUserSession.userIsLoggedIn())
                mDrawerMenuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.LOGOUT
                        , getString(R.string.logout), R.drawable.ic_exit_to_app_gray_24dp
                        , R.drawable.ic_exit_to_app_white_24dp));
            // The adapter is notified through runOnUiThread, so this holds however the container's
            // callback is delivered.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLeftNavAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    protected void updateUserWalletCreditInHeader() {
        // Requests the credit by username, and only when the wallet plugin is on and a customer is
        // loaded.
        if (mAppContainer.isHasWalletPlugin() && mAppContainer.getCustomer() != null) {
            HttpUrl url = HttpUrlBuilder.getSyvetorUrlBuilder()
                    .addPathSegments("get_wallet_credit/" + mAppContainer.getCustomer().getUsername())
                    .addQueryParameter("local", mDefaultLang)
                    .build();
            Request request = new Request.Builder().url(url).build();
            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code = response.code();
                    String body = response.body().string();

                    Log.d(TAG, "updateUserWalletCreditInHeader Code: " + code + ", Body: " + body);

                    // Replies outside the 2xx range are only logged above, and the credit text
                    // keeps its last value.
                    if (response.isSuccessful()) {
                        try {
                            // Uses the same brace trimming as the customer reply; "data" must be
                            // numeric, so a body of {"data":12345} gives 12345.
                            long credit = new JSONObject(body.substring(body.indexOf("{")
                                    , body.lastIndexOf("}") + 1)).getLong("data");

                            // Stored in the container as well, so other screens can read the
                            // credit without a request of their own.
                            mAppContainer.setCustomerCredit(credit);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The text must change on the UI thread; the argument is the
                                    // formatted credit plus the currency, such as "12,345 "
                                    // followed by AppContainer.sCurrency.
                                    mDrawerUserWalletCredit.setText(getString(R.string.user_credit_value
                                            , mNumberFormat.format(credit) + " " + AppContainer.sCurrency));
                                }
                            });
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            });
        }
    }
}
