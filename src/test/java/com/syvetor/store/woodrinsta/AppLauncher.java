/*
 * Drives the app from its splash screen to the home screen under Robolectric, with native graphics
 * on a 360x640dp xhdpi screen, and then dumps what is visible. It waits for the product grid to
 * fill, prints each visible non-empty text of the window's view tree and the drawer's menu titles,
 * and renders the decor view into a PNG under target. The home screen comes from startHome of the
 * base class, which starts a fresh store server before the test.
 */
package com.syvetor.store.woodrinsta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.activity.HomeActivity;
import com.syvetor.store.woodrinsta.model.DrawerMenuItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app, not a test: the store stand-in, then SplashActivity under Robolectric (the app's
 * host here) followed to the home screen, whose texts are printed and which is drawn to
 * target/home.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        HomeActivity home = startHome();
        RecyclerView products = (RecyclerView) home.findViewById(R.id.cardList);
        // Drawing before the first product page arrives would capture an empty grid; waitUntil
        // pumps the main looper while the answer comes in on another thread.
        waitUntil(() -> products.getAdapter().getItemCount() > 0);
        View screen = home.getWindow().getDecorView();
        System.out.println("== " + home.getClass().getSimpleName() + ", store at " + server.baseUrl());
        printTexts(screen);
        ListView drawer = (ListView) home.findViewById(R.id.right_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof DrawerMenuItem) System.out.println("drawer: " + ((DrawerMenuItem) item).getTitle());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * Walks the tree depth-first and stops at each TextView; ListViews are not descended into, and
     * the drawer's entries are printed from its adapter instead.
     */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
