/*
 * Robolectric tests drive the product screen against the local test server from AppTestBase,
 * editing that server's data first where a case needs it. Most tests open a ProductActivity
 * through openProduct, click its views, then open each screen it started through nextStarted and
 * check what that screen shows. Favourites and the cart are checked on the running app and also on
 * a second AppContainer from restartedApp, which shares the same base context but none of the
 * running app's in-memory state. The variation test hands the selection screen's result back to
 * the product screen by hand with receiveResult.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syvetor.store.woodrinsta.AppContainer;
import com.syvetor.store.woodrinsta.AppTestBase;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.CartLineItem;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The product page and the screens it opens, favourites, and adding to the cart.
 */
public class ProductTest extends AppTestBase {

    /**
     * Starts the home screen, then opens the product with an empty title and a null last extra. It
     * returns once the loading progress bar is GONE, which the callers take to mean the product
     * has been drawn; a product that never loads makes this wait fail.
     */
    private ProductActivity openProduct(int id) {
        startHome();
        ProductActivity product = open(ProductActivity.class, ProductActivity.newIntent(app(), id, "", null));
        waitUntil(() -> product.findViewById(R.id.loading_data_progress_bar).getVisibility() == View.GONE);
        return product;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE; an id missing from the layout throws
     * NullPointerException.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The app as a new start builds it from what the last one cached. */
    private AppContainer restartedApp() throws Exception {
        AppContainer restarted = new AppContainer();
        // attachBaseContext is protected on ContextWrapper, so it is looked up there and made
        // accessible. Without it the new container has no base context, and any context call in
        // onCreate would throw.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app().getBaseContext());
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void productPageShowsTheProductItsTabsAndRelatedProducts() {
        ProductActivity product = openProduct(1);

        assertEquals("پیراهن مردانه آبی", text(product, R.id.product_title));
        assertEquals("250,000 تومان", text(product, R.id.product_price));
        // Product 1 is not on sale, so no regular price is shown beside the price; product 3 below
        // is the sale case.
        assertEquals(View.GONE, shown(product, R.id.product_regular_price));
        assertEquals("4.5", text(product, R.id.ratingText));
        assertEquals("از ۲ رأی", text(product, R.id.totalRatingsCount));
        assertEquals(View.VISIBLE, shown(product, R.id.productInfoContainer));
        // Two images give two pager pages and one dot view per page.
        assertEquals(2, ((ViewPager) product.findViewById(R.id.images_pager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) product.findViewById(R.id.vDots)).getChildCount());
        // Related products arrive after the page itself, so the test waits for them instead of
        // asserting at once.
        waitUntil(() -> product.mRelatedProductsAdapter.getItemCount() == 2);

        ViewGroup tabs = (ViewGroup) product.findViewById(R.id.custom_tabs_container);
        // Product 1 has one custom tab, and each click on its header toggles the content between
        // VISIBLE and GONE.
        assertEquals(1, tabs.getChildCount());
        View content = tabs.findViewById(R.id.contentContainer);
        tabs.findViewById(R.id.tabHeader).performClick();
        // The toggle is not applied at once, so the main looper is run 300 ms ahead before the
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, content.getVisibility());
        tabs.findViewById(R.id.tabHeader).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void productPageOpensGalleryAtTappedImageSpecificationsAndReviews() {
        ProductActivity product = openProduct(1);

        ((ViewPager) product.findViewById(R.id.images_pager)).getChildAt(1).performClick();
        // The click is on the pager's second child (index 1), so the gallery must open at page 1
        // of the same two images.
        ProductImagesGalleryActivity gallery = open(ProductImagesGalleryActivity.class, nextStarted(product));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.images_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("پیراهن مردانه آبی", text(gallery, R.id.titleTextView));

        product.findViewById(R.id.btnMoreInfo).performClick();
        ProductSpecificationsActivity specifications = open(ProductSpecificationsActivity.class, nextStarted(product));
        ListView rows = (ListView) specifications.findViewById(R.id.list);
        // Each specification row is a name/value String[] pair, and product 1 has exactly one.
        assertArrayEquals(new String[] {"جنس", "نخی"}, (String[]) rows.getItemAtPosition(0));
        assertEquals(1, rows.getCount());

        product.findViewById(R.id.btnReviews).performClick();
        ProductReviewsActivity reviews = open(ProductReviewsActivity.class, nextStarted(product));
        ListView reviewRows = (ListView) reviews.findViewById(R.id.list);
        // Reviews are loaded separately after the screen opens, so the test waits for both rows.
        waitUntil(() -> reviewRows.getCount() == 2);
        assertArrayEquals(new String[] {"سارا (5/5)", "کیفیت پارچه عالی است."}, (String[]) reviewRows.getItemAtPosition(0));
        // The reviews request carries the app language as local=fa.
        assertTrue(server.requests().contains("GET /api/products/1/reviews?local=fa"));
    }

    @Test
    public void imagePagerKeepsOnlyThePagesBesideTheShownOne() {
        // Two images are appended to product 1 in the server data, giving the pager four pages, 0
        // to 3.
        ArrayNode images = ((ObjectNode) server.data().withArray("products").get(0)).withArray("images");
        images.addObject().put("id", 12).put("src", "http://127.0.0.1/img/p1-3.png").put("position", 2);
        images.addObject().put("id", 13).put("src", "http://127.0.0.1/img/p1-4.png").put("position", 3);
        ViewPager pager = (ViewPager) openProduct(1).findViewById(R.id.images_pager);

        // The pager jumps to page 3 and back to page 0 without smooth scrolling. At page 0 only
        // page 0 and its neighbour page 1 should remain as children, so a count of 2 shows that
        // pages 2 and 3 were removed.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void productTheStoreNoLongerHasOffersARetry() {
        startHome();
        // Id 99 is not in the server data, so the load fails and a snackbar appears instead.
        // openProduct is not used here because it waits for the progress bar to go.
        ProductActivity missing = open(ProductActivity.class, ProductActivity.newIntent(app(), 99, "", null));
        waitUntil(() -> missing.findViewById(R.id.snackbar_text) != null);
        assertEquals("خطا در اتصال", text(missing, R.id.snackbar_text));
    }

    @Test
    public void saleOutOfStockSpecialOfferAndClosedStoreBranches() {
        // Product 3 is on sale: the sale price 720,000 is shown as the price and the regular
        // 900,000 beside it, and it can still be bought.
        ProductActivity sale = openProduct(3);
        assertEquals("720,000 تومان", text(sale, R.id.product_price));
        assertEquals("900,000 تومان", text(sale, R.id.product_regular_price));
        assertEquals(View.VISIBLE, shown(sale, R.id.product_regular_price));
        assertEquals(View.GONE, shown(sale, R.id.product_out_of_stock));
        assertTrue(sale.findViewById(R.id.buyBtn).isEnabled());

        // Product 4 is out of stock: the out-of-stock label replaces the price, and the buy
        // container and the special offer are hidden.
        ProductActivity soldOut = openProduct(4);
        assertEquals(View.VISIBLE, shown(soldOut, R.id.product_out_of_stock));
        assertEquals(View.GONE, shown(soldOut, R.id.product_price));
        assertEquals(View.GONE, shown(soldOut, R.id.buyBtnContainer));
        assertEquals(View.GONE, shown(soldOut, R.id.specialOfferContainer));

        assertEquals(View.VISIBLE, shown(openProduct(5), R.id.specialOfferContainer));

        // The option is changed in the server data before openProduct, so it is in place for the
        // load that follows. With the store closed the buy button stays visible but is disabled.
        server.data().with("options").put("store_is_open", false);
        ProductActivity closed = openProduct(1);
        assertEquals(View.VISIBLE, shown(closed, R.id.buyBtn));
        assertFalse(closed.findViewById(R.id.buyBtn).isEnabled());
    }

    @Test
    public void heartKeepsFavouritesAcrossStartsAndTheDrawerListsThem() throws Exception {
        ProductActivity product = openProduct(1);
        // Tapping the heart adds product 1. The restarted container finds it under key 1, so the
        // favourite was stored and not only held in memory.
        product.findViewById(R.id.btnFavorite).performClick();
        assertEquals("پیراهن مردانه آبی", restartedApp().getFavoriteProducts().get(1).getTitle());

        // Item 3 of the right drawer opens the favourites screen.
        HomeActivity home = startHome();
        ((ListView) home.findViewById(R.id.right_drawer)).performItemClick(null, 3, 3);
        // Built with buildActivity().setup() instead of open so that the controller is kept; the
        // test pauses and resumes it at the end.
        ActivityController<FavoriteProductsActivity> favorites =
                Robolectric.buildActivity(FavoriteProductsActivity.class, nextStarted(home)).setup();
        RecyclerView grid = (RecyclerView) favorites.get().findViewById(R.id.cardList);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Tapping the only card must start the product screen with id 1.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, nextStarted(favorites.get()).getIntExtra(ProductActivity.EXTRA_PRODUCT_ID, 0));

        // A second tap on the heart removes the favourite. The favourites screen is then paused
        // and resumed so it reads the list again, and its adapter drops to 0.
        product.findViewById(R.id.btnFavorite).performClick();
        assertTrue(restartedApp().getFavoriteProducts().isEmpty());
        favorites.pause().resume();
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void simpleProductGoesToServerCartWhichIsKeptCountedAndListed() throws Exception {
        ProductActivity product = openProduct(1);
        product.findViewById(R.id.buyBtn).performClick();
        // The badge is set in a post after the app's cart, so the test waits for the badge itself.
        waitUntil(() -> "1".equals(text(product, R.id.cart_count)));
        // The second add is of the same product, so the badge goes from 1 to 2.
        product.findViewById(R.id.buyBtn).performClick();
        waitUntil(() -> "2".equals(text(product, R.id.cart_count)));

        assertEquals("محصول به سبد خرید اضافه شد", text(product, R.id.snackbar_text));
        // A restarted app counts 2 items for one product added twice, so the count is a sum of
        // quantities and the cart was stored.
        assertEquals(2, restartedApp().getShoppingCart().getItemsCount());
        // The cart icon is the menu item's action view, so the click goes to that view and not to
        // the menu item.
        product.mMenu.findItem(R.id.shopping_cart).getActionView().performClick();
        CartActivity cart = open(CartActivity.class, nextStarted(product));
        ListView lines = (ListView) cart.findViewById(R.id.list);
        // The line reads quantity × unit price = line total: 2 × 250,000 = 500,000.
        assertArrayEquals(new String[] {"پیراهن مردانه آبی", "2 × 250,000 تومان = 500,000 تومان"},
                (String[]) lines.getItemAtPosition(0));
        // The row after the last line holds the cart total.
        assertEquals("جمع کل: 500,000 تومان", ((String[]) lines.getItemAtPosition(1))[0]);
    }

    @Test
    public void variableProductAddsTheChosenVariationAndShowsTheServerError() {
        ProductActivity product = openProduct(2);
        // Round 1 picks option 1 and round 2 picks option 2 in the spinner at index 1 of
        // attributes_container; each round opens the selection screen again from the buy button.
        for (int option = 1; option <= 2; option++) {
            product.findViewById(R.id.buyBtn).performClick();
            Intent choose = nextStarted(product);
            SelectVariationActivity select = open(SelectVariationActivity.class, choose);
            ((Spinner) ((ViewGroup) select.findViewById(R.id.attributes_container)).getChildAt(1)).setSelection(option);
            select.findViewById(R.id.confirmBtn).performClick();
            // Confirming finishes the selection screen with its choice in the result intent.
            assertTrue(select.isFinishing());
            // The result is passed to the product screen with the same intent that started the
            // selection, as it would come back from startActivityForResult.
            shadowOf(product).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
            // The next round starts only once the buy button is enabled again.
            waitUntil(() -> product.findViewById(R.id.buyBtn).isEnabled());
        }

        // dark-blue is variation 202; green (203) is out of stock, which the server refuses.
        CartLineItem line = app().getShoppingCart().getLineItems().get(0);
        // Only one line is in the cart: the second round's choice was refused, and its error is
        // the last snackbar shown.
        assertEquals(1, app().getShoppingCart().getLineItems().size());
        assertEquals(202, line.getVariationId());
        // A delta of 0 means the price must be exactly 190000.
        assertEquals(190000, line.getPrice(), 0);
        assertEquals(Collections.singletonMap("attribute_pa_color", "dark-blue"), line.getVariation());
        assertEquals("متأسفانه گزینه انتخاب شده از «تی‌شرت رنگی» موجود نیست.", text(product, R.id.snackbar_text).trim());
    }

    @Test
    public void cartRedirectOptionOpensTheCartAfterAdding() {
        server.data().with("options").put("cart_redirect_after_add", true);
        ProductActivity product = openProduct(1);
        product.findViewById(R.id.buyBtn).performClick();
        // With the option on, adding starts the cart screen at once, and the item is still added.
        assertEquals(CartActivity.class.getName(), nextStarted(product).getComponent().getClassName());
        assertEquals(1, app().getShoppingCart().getItemsCount());
    }
}
