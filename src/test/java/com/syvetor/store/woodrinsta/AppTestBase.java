package com.syvetor.store.woodrinsta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syvetor.store.woodrinsta.activity.HomeActivity;
import com.syvetor.store.woodrinsta.activity.SplashActivity;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storestub.StoreServer;

/**
 * Runs the app under Robolectric against a fresh store stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StoreServer server;

    @Before
    public void startStore() throws Exception {
        server = StoreServer.start();
        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, server.baseUrl());
        // The session singleton would otherwise outlive the application of the previous test.
        Field instance = UserSession.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopStore() {
        // Answers still on their way would reach the screens while the next test sets up.
        waitUntil(() -> app().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        server.stop();
    }

    protected AppContainer app() {
        return (AppContainer) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one starts, waiting for it. */
    protected Intent nextStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app at SplashActivity and returns the intent of the screen that it opens. */
    protected Intent startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted(splash);
    }

    protected <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the app and opens the home screen it leads to. */
    protected HomeActivity startHome() {
        Intent intent = startApp();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return open(HomeActivity.class, intent);
    }

    protected void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
