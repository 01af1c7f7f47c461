/*
 * Robolectric tests run the app's start through startApp, which returns the intent of the first
 * screen it opens, while the server is online, offline, stopped, at a path it does not serve, or
 * missing its options. An online start writes shop_options.json to the cache dir and sets the
 * currency and default language. An offline start with that file still reaches HomeActivity;
 * without it, GetOptionsInternetErrorActivity opens. A store marked unavailable moves the home
 * screen to StoreUnAvailableActivity.
 */
package com.syvetor.store.woodrinsta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.AppContainer;
import com.syvetor.store.woodrinsta.AppTestBase;
import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.utils.HttpUrlBuilder;

import java.io.File;

import org.junit.Test;

/**
 * The start online and offline, and the store-unavailable screen.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startOnlineCachesOptionsTakesServerLanguageAndOpensHome() {
        Intent intent = startApp();

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // No language was set beforehand, so the server's fa becomes the default.
        assertEquals("fa", app().getDefaultLang());
        assertEquals("تومان", AppContainer.sCurrency);
        assertTrue(new File(app().getCacheDir(), "shop_options.json").exists());
        // The first request is the options call, carrying the language.
        assertTrue(server.requests().get(0).contains("get_options_v2?local=fa"));
    }

    @Test
    public void languageAlreadyChosenIsKept() {
        // A language set before the start is sent as local=en and is not replaced by the server's.
        app().setDefaultLang("en");

        startApp();

        assertEquals("en", app().getDefaultLang());
        assertTrue(server.requests().get(0).contains("local=en"));
    }

    @Test
    public void startOfflineUsesCachedOptions() {
        // The first start fills the cache. The server currency is then changed and the static
        // currency cleared, so after the offline start the currency can only have come from the
        // cached options.
        startApp();
        server.data().with("options").put("currency", "ریال");
        AppContainer.sCurrency = null;
        setOffline();

        Intent intent = startApp();

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("تومان", AppContainer.sCurrency);
    }

    @Test
    public void startOfflineWithoutCacheOpensErrorScreenWhoseRetryStartsSplash() {
        setOffline();

        Intent intent = startApp();

        assertEquals(GetOptionsInternetErrorActivity.class.getName(), intent.getComponent().getClassName());
        GetOptionsInternetErrorActivity error = open(GetOptionsInternetErrorActivity.class, intent);
        // Retry starts the splash screen and finishes the error screen.
        error.findViewById(R.id.retryBtn).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void unreachableStoreOpensErrorScreen() {
        server.stop();

        Intent intent = startApp();

        assertEquals(GetOptionsInternetErrorActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void errorStatusOrOptionsMissingFromTheAnswerOpensErrorScreen() {
        // A path that the store does not serve answers 404.
        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, server.baseUrl() + "missing/");
        // A path the store does not serve answers 404, which counts as a failed start.
        assertEquals(GetOptionsInternetErrorActivity.class.getName(), startApp().getComponent().getClassName());

        System.setProperty(HttpUrlBuilder.BASE_URL_PROPERTY, server.baseUrl());
        // A reply without the options entry also counts as a failed start.
        server.data().remove("options");
        assertEquals(GetOptionsInternetErrorActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void unavailableStoreSendsResumedScreenToNoticeWhichStays() {
        server.data().with("options").put("app_is_available", false);
        Intent home = startApp();

        HomeActivity homeActivity = open(HomeActivity.class, home);

        // Opening the home screen with app_is_available false starts the notice screen and
        // finishes home.
        Intent notice = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(StoreUnAvailableActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(homeActivity.isFinishing());
        StoreUnAvailableActivity unavailable = open(StoreUnAvailableActivity.class, notice);
        // The notice starts nothing and does not finish, so it stays on screen.
        assertNull(shadowOf(unavailable).getNextStartedActivity());
        assertFalse(unavailable.isFinishing());
        assertTrue(((TextView) unavailable.findViewById(R.id.store_unavailable_message)).getText().length() > 0);
    }
}
