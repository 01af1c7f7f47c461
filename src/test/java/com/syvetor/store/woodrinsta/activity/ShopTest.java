/*
 * Robolectric tests drive ShopActivity against the local test server and check the exact request
 * lines that server logged. They wait on the activity's mProducts list and mDataIsLoading flag
 * before asserting, so no page request is still running. The grid asks for one page at a time as
 * it reaches its end, a sort picked from the dialog reloads from page 1, and a failed load shows a
 * snackbar whose action loads again. Failures are made by pointing
 * HttpUrlBuilder.BASE_URL_PROPERTY at another address and restoring it afterwards.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.AppTestBase;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browsing a category or a search, its paging, sorting and retry.
 */
public class ShopTest extends AppTestBase {

    /**
     * Starts the home screen, then opens the shop with a fixed title; slug, query, sortBy and
     * order go into the intent unchanged.
     */
    private ShopActivity openShop(int categoryId, String slug, String query, String sortBy, String order) {
        startHome();
        return open(ShopActivity.class, ShopActivity.newIntent(app(), categoryId, "پوشاک", slug, query, sortBy, order));
    }

    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryShowsItsGridTitlePinnedMessageAndOpensCart() {
        ShopActivity shop = openShop(1, "clothing", null, "recent", "desc");
        // Waits for the five products and for the loading flag to clear, so no page request is
        // running when the grid is read.
        waitUntil(() -> shop.mProducts.size() == 5 && !shop.mDataIsLoading);

        assertEquals(11, shop.mProducts.get(0).getId());
        assertEquals(5, shop.mRecyclerView.getAdapter().getItemCount());
        assertEquals("پوشاک", text(shop, R.id.titleTextView));
        // Sort "recent" is shown with the newest label.
        assertEquals(shop.getString(R.string.newest), text(shop, R.id.sortByText));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.pinned_message).getVisibility());
        assertEquals("ارسال رایگان برای خریدهای بالای ۵۰۰ هزار تومان", text(shop, R.id.pinned_message));
        // The cart icon's action view starts CartActivity.
        shop.mMenu.findItem(R.id.shopping_cart).getActionView().performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
    }

    @Test
    public void pagesAreSentOneBasedSortReloadsFromPageOneAndCategoryNeedsASlug() {
        // The slug is empty, so the requests below carry no category_id even though id 1 is
        // passed; the search case at the end has a slug and does send category_id.
        ShopActivity shop = openShop(1, "", null, "recent", "desc");
        // The first page fills the grid to its end, so the scroll listener asks for the second.
        waitUntil(() -> shop.mProducts.size() == 12 && !shop.mDataIsLoading);
        // Pages are sent starting at 1, each with the sort and order from the intent.
        assertTrue(server.requests().contains("GET /api/products?page=1&sortby=recent&order=desc&local=fa"));
        assertTrue(server.requests().contains("GET /api/products?page=2&sortby=recent&order=desc&local=fa"));
        assertEquals(12, shop.mProducts.get(0).getId());
        // Scrolled to the end, it asks for a third page, which is empty.
        shop.mRecyclerView.scrollToPosition(11);
        waitUntil(() -> server.requests().contains("GET /api/products?page=3&sortby=recent&order=desc&local=fa")
                && !shop.mDataIsLoading);

        // The log is cleared so that index 0 is the first request after the sort change.
        server.requests().clear();
        shop.findViewById(R.id.sortByBtn).performClick();
        // Dialog item 2 is price descending, shown with the most-expensive label.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, 2, 2);
        // The first page of the new sort gives at least 10 products. Scrolling to position 9
        // brings page 2, for 12 in all.
        waitUntil(() -> shop.mProducts.size() >= 10);
        shop.mRecyclerView.scrollToPosition(9);
        waitUntil(() -> shop.mProducts.size() == 12 && !shop.mDataIsLoading);
        assertEquals("GET /api/products?page=1&sortby=price&order=desc&local=fa", server.requests().get(0));
        assertEquals(9, shop.mProducts.get(0).getId());
        // All 12 ids are distinct, so the sort replaced the old list instead of adding to it.
        assertEquals(12, shop.mProducts.stream().map(p -> p.getId()).distinct().count());
        assertEquals(shop.getString(R.string.the_most_expensive), text(shop, R.id.sortByText));

        // With both a slug and a query, category_id and q follow the sort and order in the
        // request.
        ShopActivity search = openShop(3, "books", "clean", "bestseller", "desc");
        waitUntil(() -> search.mProducts.size() == 1);
        assertTrue(server.requests().contains(
                "GET /api/products?page=1&sortby=bestseller&order=desc&category_id=3&q=clean&local=fa"));
    }

    @Test
    public void failedPageShowsSnackbarWhoseRetryLoadsThatSamePage() {
        startHome();
        // Port 1 on the local host refuses the connection, so the first page fails.
        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, "http://127.0.0.1:1/api/");
        ShopActivity shop = open(ShopActivity.class, ShopActivity.newIntent(app(), 0, "", null, null, "price", "asc"));
        waitUntil(() -> shop.findViewById(R.id.snackbar_text) != null);
        assertEquals("خطا در اتصال", text(shop, R.id.snackbar_text));

        // The base URL is restored before the retry, so the snackbar action reloads page 1 with
        // the same price and asc sort.
        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, server.baseUrl());
        server.requests().clear();
        shop.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> shop.mProducts.size() == 12);
        assertEquals("GET /api/products?page=1&sortby=price&order=asc&local=fa", server.requests().get(0));
        assertEquals(12, shop.mProducts.get(0).getId());

        // A path that the store does not serve answers with an error status and no products.
        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, server.baseUrl() + "missing/");
        // Here the request does reach a server, which answers with an error status.
        ShopActivity failed = open(ShopActivity.class, ShopActivity.newIntent(app(), 0, "", null, null, "price", "asc"));
        waitUntil(() -> failed.findViewById(R.id.snackbar_text) != null);
        assertEquals("خطا در اتصال", text(failed, R.id.snackbar_text));
        // The loading flag is cleared after a failed load as well.
        assertFalse(failed.mDataIsLoading);
    }
}
