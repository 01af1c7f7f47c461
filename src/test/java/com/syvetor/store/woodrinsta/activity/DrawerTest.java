/*
 * Checks the home screen's navigation drawer and the screens it opens. drawerTitles and
 * clickDrawer skip adapter position 0, so title lists start at the first real item. Several tests
 * change the options or pages in server.data() before the app starts, or hold that object's lock
 * so that the server answers only after the block.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.woodrinsta.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer, categories, change of language, static pages and log out.
 */
public class DrawerTest extends AccountTestBase {

    /**
     * Title of the store page shown in the menu by the default data; it joins the drawer after the
     * fixed items, so tests wait for it.
     */
    private static final String ABOUT = "درباره ما";

    @Test
    public void drawerLoggedOutListsItemsMarksHomeAndOffersLogin() {
        HomeActivity home = startHome();
        waitUntil(() -> drawerTitles(home).contains(ABOUT));

        // Logged out, the fixed items come first and the menu page last, with no profile or logout
        // entries.
        assertEquals(Arrays.asList(home.getString(R.string.home), home.getString(R.string.categories)
                , home.getString(R.string.favorites), home.getString(R.string.order_history)
                , home.getString(R.string.messages), home.getString(R.string.change_language), ABOUT)
                , drawerTitles(home));
        ListView list = home.findViewById(R.id.right_drawer);
        // Position 1 is Home, because position 0 is the header that drawerTitles skips; the
        // current screen's row is drawn white and the others in another colour.
        TextView homeRow = list.getAdapter().getView(1, null, list).findViewById(R.id.nav_title);
        TextView categoriesRow = list.getAdapter().getView(2, null, list).findViewById(R.id.nav_title);
        assertEquals(Color.WHITE, homeRow.getCurrentTextColor());
        assertNotEquals(Color.WHITE, categoriesRow.getCurrentTextColor());
        assertEquals(View.VISIBLE, home.mDrawerLoginRegisterBtn.getVisibility());
        assertEquals(View.GONE, home.mDrawerLoggedInUserDataContainer.getVisibility());
        home.mDrawerLoginRegisterBtn.performClick();
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void loggedInDrawerRefreshesCustomerAndShowsNameWalletAndAccountItems() {
        logIn("قدیمی");
        // home() keeps the controller so that the activity can later be paused and resumed, which
        // is when the header is checked.
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();

        // The session starts with a stale first name, so this wait passes only after the customer
        // fetched from the server has replaced it.
        waitUntil(() -> "سارا".equals(app().getCustomer().getFirstName()));
        assertTrue(app().getUserSession().getCustomerJson().toString().contains("سارا"));
        waitUntil(() -> home.mDrawerUserWalletCredit.getText().length() > 0);
        assertEquals("اعتبار: 1,500,000 تومان", home.mDrawerUserWalletCredit.getText().toString());
        List<String> titles = drawerTitles(home);
        assertTrue(titles.contains(home.getString(R.string.edit_profile)));
        assertEquals(home.getString(R.string.logout), titles.get(titles.size() - 1));
        controller.pause().resume();
        assertEquals("سارا احمدی", home.mDrawerUserFullNameTextView.getText().toString());
        assertEquals(View.GONE, home.mDrawerLoginRegisterBtn.getVisibility());
    }

    @Test
    public void walletWaitsForTheCustomerOfALoginWhoseCustomerIsNotStored() {
        // Only a user id is stored, with no customer object, so the app has to fetch the customer
        // before it can fill the wallet.
        app().getUserSession().setUserId(7);
        Intent intent = startApp();
        ActivityController<HomeActivity> controller;
        // The store answers the customer request only after the drawer has shown.
        synchronized (server.data()) {
            // setup() runs while the lock is held, so the drawer is built while the customer
            // request is still unanswered.
            controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        }
        HomeActivity home = controller.get();

        waitUntil(() -> app().getCustomer() != null);
        controller.pause().resume();
        waitUntil(() -> home.mDrawerUserWalletCredit.getText().length() > 0);
        assertEquals("سارا احمدی", home.mDrawerUserFullNameTextView.getText().toString());
    }

    @Test
    public void drawerItemsAndWalletFollowTheOptions() {
        ObjectNode options = server.data().with("options");
        // Turning off the notifications log and the wallet plugin, and leaving a single language,
        // should drop Messages, Change language and the wallet row while the logged-in header
        // stays.
        options.put("has_notifications_log", false).put("has_wallet_plugin", false);
        options.withArray("languages_list").remove(1);
        logIn("سارا");

        HomeActivity home = startHome();

        List<String> titles = drawerTitles(home);
        assertFalse(titles.contains(home.getString(R.string.messages)));
        assertFalse(titles.contains(home.getString(R.string.change_language)));
        assertEquals(View.VISIBLE, home.mDrawerLoggedInUserDataContainer.getVisibility());
        assertEquals(View.GONE, home.mDrawerUserWalletContainer.getVisibility());
    }

    @Test
    public void categoriesOpenSubcategoriesThenProducts() {
        HomeActivity home = startHome();
        clickDrawer(home, home.getString(R.string.categories));

        Categories2Activity top = open(Categories2Activity.class, nextStarted(home));
        // A click on a parent category opens another Categories2Activity for its children, and a
        // click on a leaf opens ShopActivity.
        assertEquals(Arrays.asList("پوشاک", "خانه و آشپزخانه", "کتاب", "کالای دیجیتال"), rows(top));
        clickRow(top, "پوشاک");
        Categories2Activity clothing = open(Categories2Activity.class, nextStarted(top));
        assertEquals("پوشاک", ((TextView) clothing.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(Arrays.asList("پیراهن", "کفش"), rows(clothing));
        clickRow(clothing, "پیراهن");
        Intent shop = nextStarted(clothing);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        open(ShopActivity.class, shop);
        // ShopActivity must ask the server for products filtered by category_id=11.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("category_id=11")));
    }

    @Test
    public void stickyCategoriesShowChildrenUnderHeadings() {
        // Display type v2 switches the categories item to the sticky screen, which lists each
        // parent followed by its children.
        server.data().with("options").put("categories_page_display_type", "v2");
        HomeActivity home = startHome();
        clickDrawer(home, home.getString(R.string.categories));

        CategoriesStickyActivity sticky = open(CategoriesStickyActivity.class, nextStarted(home));
        assertEquals(Arrays.asList("پوشاک", "پیراهن", "کفش", "خانه و آشپزخانه", "ظروف", "کتاب", "کالای دیجیتال"
                , "هدفون"), rows(sticky));
        ListView list = sticky.findViewById(R.id.list);
        View heading = list.getAdapter().getView(0, null, list);
        // Each getView call passes the previous row as convertView, so recycled views must be
        // restyled from heading to child and back.
        View child = list.getAdapter().getView(1, heading, list);
        assertNotEquals(Color.WHITE, ((TextView) child.findViewById(android.R.id.text1)).getCurrentTextColor());
        heading = list.getAdapter().getView(3, child, list);
        assertEquals(Color.WHITE, ((TextView) heading.findViewById(android.R.id.text1)).getCurrentTextColor());
        clickRow(sticky, "کتاب");
        assertEquals(ShopActivity.class.getName(), nextStarted(sticky).getComponent().getClassName());
    }

    @Test
    public void changeLanguageRestartsTheAppInTheChosenOne() {
        HomeActivity home = startHome();
        clickDrawer(home, home.getString(R.string.change_language));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The default options offer two languages; picking position 1 must store en, start
        // SplashActivity and finish home.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals("en", app().getDefaultLang());
        assertEquals(SplashActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void staticPageInTheMenuShowsItsContent() {
        HomeActivity home = startHome();
        waitUntil(() -> drawerTitles(home).contains(ABOUT));
        // A page not marked show_in_menu must stay out of the drawer.
        assertFalse(drawerTitles(home).contains("قوانین و مقررات"));
        clickDrawer(home, ABOUT);

        PageContentActivity page = open(PageContentActivity.class, nextStarted(home));
        TextView content = page.findViewById(R.id.content);
        waitUntil(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().contains("از سال ۱۳۹۵"));
        // The page's HTML must be rendered as text, not shown with its tags.
        assertFalse(content.getText().toString().contains("<p>"));
        assertEquals(ABOUT, ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void pagesLoadedAfterTheDrawerJoinItBeforeLogout() {
        logIn("سارا");
        HomeActivity home = startHome();
        ((ObjectNode) server.data().withArray("pages").get(1)).put("show_in_menu", true);

        // Setting the same options again triggers a reload of the pages, which must now include
        // the second page while Logout stays last.
        app().setShopOptions(app().getShopOptions());

        waitUntil(() -> drawerTitles(home).contains("قوانین و مقررات"));
        List<String> titles = drawerTitles(home);
        assertTrue(titles.contains(ABOUT));
        assertEquals(home.getString(R.string.logout), titles.get(titles.size() - 1));
    }

    @Test
    public void logoutClearsTheSessionTellsTheServerAndShowsLogin() {
        logIn("سارا");
        HomeActivity home = startHome();
        waitUntil(() -> app().getUserSession().getCustomerJson() != null);

        clickDrawer(home, home.getString(R.string.logout));

        // These checks run right after the click, so the session and the drawer must be cleared
        // without waiting for the server.
        assertFalse(app().getUserSession().userIsLoggedIn());
        assertNull(app().getUserSession().getCustomerJson());
        assertFalse(drawerTitles(home).contains(home.getString(R.string.logout)));
        assertFalse(drawerTitles(home).contains(home.getString(R.string.edit_profile)));
        assertEquals(View.VISIBLE, home.mDrawerLoginRegisterBtn.getVisibility());
        // The logout POST goes out in the background and must carry a device_id of 36 hex digits
        // and dashes.
        waitUntil(() -> server.requests().stream()
                .anyMatch(r -> r.matches("POST /api/logout.* device_id=[0-9a-f-]{36}")));
    }
}
