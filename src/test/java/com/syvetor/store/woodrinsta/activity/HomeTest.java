/*
 * Walks the home screen once. The first page of newest products fills a 10-item grid from the
 * logged request, and scrolling down hides the action bar while scrolling back up shows it. The
 * home button opens the drawer, the cart action opens CartActivity, and a grid item opens
 * ProductActivity with the product's id, title and image in its extras.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.syvetor.store.woodrinsta.AppTestBase;
import com.syvetor.store.woodrinsta.R;

import java.time.Duration;

import org.junit.Test;

/**
 * The home screen.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsNewestProductsHidesItsBarOnScrollAndOpensDrawerCartAndProduct() {
        HomeActivity home = startHome();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.cardList);
        waitUntil(() -> grid.getAdapter().getItemCount() == 10);
        assertTrue(server.requests().contains("GET /api/products?page=1&sortby=recent&order=desc&local=fa"));

        grid.scrollToPosition(9);
        // The main looper is advanced 300 ms so that the hide or show caused by the scroll has run
        // before the bar's state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(home.getSupportActionBar().isShowing());
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.getSupportActionBar().isShowing());

        // The drawer slides in on drawing frames, which run here only when asked for.
        shadowOf(home).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Calling computeScroll moves the drawer's slide forward before its visibility is checked.
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.START));

        home.mMenu.findItem(R.id.shopping_cart).getActionView().performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent product = nextStarted(home);
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        // The extras must match the first product in the server's newest-first list.
        assertEquals(12, product.getIntExtra(ProductActivity.EXTRA_PRODUCT_ID, 0));
        assertEquals("شمع معطر", product.getStringExtra(ProductActivity.EXTRA_PRODUCT_TITLE));
        assertEquals("http://127.0.0.1/img/p12.png", product.getStringExtra(ProductActivity.EXTRA_PRODUCT_FEATURED_SRC));
    }
}
