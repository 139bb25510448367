/*
 * Exercises the game's two web views: the main one for files, inline HTML, remote pages and the
 * timed banner, and the paper view with its scripts and URL hooks. Each test starts the game with
 * start, which runs onAfterInit and drains the main looper. Where the network matters, online
 * marks the active network as validated. Engine callbacks are checked against GameHost's call log,
 * and FreeGame lets a test choose what nativeIsFree answers through a static flag.
 */
package com.selnedor.game.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    public static class FreeGame extends MainActivity {
        /**
         * Static so a test can flip it after the activity exists; it is shared across tests, so it
         * is set before every call that depends on it.
         */
        static boolean free;

        @Override
        protected boolean nativeIsFree() {
            return free;
        }
    }

    // Starts the game and calls onAfterInit, as the engine does at the end of its init.
    static <T extends MainActivity> T start(Class<T> type) throws InterruptedException {
        T game = GameHost.start(type);
        game.onAfterInit();
        idle();
        return game;
    }

    // The host's part: the active network is validated.
    static void online(MainActivity game) {
        ConnectivityManager manager = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    static WebView webView(MainActivity game) {
        // The view is a private field read by name, so renaming m_webView breaks these tests.
        return ReflectionHelpers.getField(game, "m_webView");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Plays the main looper until the engine stand-in has logged the call.
    public static void awaitEngineCall(String call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls the log every 10 ms for up to five seconds, idling the looper each time so work
        // posted back to the main thread can run; the failure message lists every call seen.
        while (!GameHost.engineCalls().contains(call)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError(call + " did not reach the engine: " + GameHost.engineCalls());
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void theWebViewShowsFilesAndContentAndTellsTheEngineWhichClosed() throws Exception {
        MainActivity game = start(MainActivity.class);
        WebView web = webView(game);

        game.openHTMLFile("/data/help.html", true);
        assertTrue(game.isWebViewShown());
        // An absolute path is loaded as a file URL of the same path.
        assertEquals("file:///data/help.html", shadowOf(web).getLastLoadedUrl());
        game.exitWebView();
        assertEquals(View.GONE, web.getVisibility());
        // Closing reports to the engine the URL that was showing.
        awaitEngineCall("GameActivityBaseCore.nativeWebViewClosed(file:///data/help.html)");

        game.loadInsideWebView("<p>hi</p>", null);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // With a null base the HTML resolves against the writable path plus a trailing slash; a
        // named base such as pages becomes a file URL of that name, also with a trailing slash.
        assertEquals("file://" + game.getWritablePath() + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        game.loadInsideWebView("<p>hi</p>", "pages");
        assertEquals("file:///pages/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void remoteUrlsNeedTheNetworkAndMailOrStoreUrlsLeaveTheApp() throws Exception {
        MainActivity game = start(MainActivity.class);
        WebView web = webView(game);

        game.openHTMLFile("https://news.example/today", false);
        idle();
        // While offline, a remote URL shows this toast and loads nothing.
        assertEquals("# No Internet\n# This action requires internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getLastLoadedUrl());

        online(game);
        game.openHTMLFile("mailto:help@game.example?subject=Hi&body=Boo", false);
        // The mail link leaves the app as an ACTION_SENDTO intent held in the started intent's
        // EXTRA_INTENT, with the whole mailto string kept, subject and body included.
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.example?subject=Hi&body=Boo", mail.getDataString());
        game.openHTMLFile("https://play.google.com/store/apps/details?id=a.b", false);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=a.b"), shadowOf(game).getNextStartedActivity().getData());
        // A store link opens outside the app, and the web view stays hidden.
        assertEquals(View.GONE, web.getVisibility());

        game.openHTMLFile("https://news.example/today", false);
        // The same remote URL loads once the network is validated.
        assertEquals("https://news.example/today", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theHouseBannerShowsForSevenSecondsInAFreeGameOnline() throws Exception {
        MainActivity game = start(FreeGame.class);
        WebView web = webView(game);

        FreeGame.free = true;
        game.showSpookyFullscreenBanner("banner/index.html");
        online(game);
        // The first call is free but offline and the second is online but not free; neither loads
        // anything, so the banner needs both.
        FreeGame.free = false;
        game.showSpookyFullscreenBanner("banner/index.html");
        idle();
        assertNull(shadowOf(web).getLastLoadedUrl());

        FreeGame.free = true;
        game.showSpookyFullscreenBanner("banner/index.html");
        // The banner path is taken relative to the game data path.
        assertEquals("file://" + game.getGameDataPath() + "/banner/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Advancing the looper clock by seven seconds runs the banner's delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void thePaperWebViewShowsLoadsRunsScriptsAndHides() throws Exception {
        MainActivity game = start(MainActivity.class);
        WebView paper = game.m_paperWebView;
        online(game);

        game.showPaperWebView("https://paper.example/news");
        idle();
        assertTrue(game.isPaperWebViewShown());
        assertEquals("https://paper.example/news", shadowOf(paper).getLastLoadedUrl());
        // The close report at the end names this URL, so the last URL opened is the one reported.
        game.openURLInPaperWebView("https://paper.example/more", false);

        game.runJavascriptInPaperWebView("update(1)");
        idle();
        assertEquals("update(1)", shadowOf(paper).getLastEvaluatedJavascript());

        // Unlike loadInsideWebView, the base directory comes first and the HTML second; the base
        // becomes a file URL with a trailing slash.
        game.loadInsidePaperWebView("/data/paper", "<h1>News</h1>");
        assertEquals("<h1>News</h1>", shadowOf(paper).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///data/paper/", shadowOf(paper).getLastLoadDataWithBaseURL().baseUrl);

        game.hidePaperWebView();
        idle();
        assertFalse(game.isPaperWebViewShown());
        awaitEngineCall("GameActivityBaseCore.nativeWebViewClosed(https://paper.example/more)");
    }

    @Test
    public void theWebViewClientsHandTheUrlsOn() throws Exception {
        MainActivity game = start(MainActivity.class);
        WebView paper = game.m_paperWebView;
        WebViewClient client = shadowOf(paper).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(paper, "appaction://shop/buy?item=7"));
        // An appaction URL is split into scheme, host, path and query for the engine, and the
        // client takes over the load.
        awaitEngineCall("PaperWebViewClient.nativeProcessURLRequest(appaction, shop, /buy, item=7)");
        assertTrue(client.shouldOverrideUrlLoading(paper, "file:///data/page2.html"));
        // A file URL is logged before shouldOverrideUrlLoading returns, so it is checked at once
        // with no waiting.
        assertTrue(GameHost.engineCalls().contains("PaperWebViewClient.nativeProcessLocalURL(file:///data/page2.html)"));

        // Other URLs go on to the banner handling: a store link leaves the app and hides the view.
        paper.setVisibility(View.VISIBLE);
        assertTrue(client.shouldOverrideUrlLoading(paper, "market://details?id=a.b"));
        assertEquals(Uri.parse("market://details?id=a.b"), shadowOf(game).getNextStartedActivity().getData());
        assertEquals(View.GONE, paper.getVisibility());
    }
}
