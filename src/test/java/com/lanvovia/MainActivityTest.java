/*
 * Robolectric tests that drive MainActivity's WebView clients directly and check where control
 * goes. Pages on the home host stay in the WebView, and other links leave through ACTION_VIEW
 * intents. A lost network, or certain main-frame errors, hand off to NoInternetActivity. Each test
 * calls launch first, because the activity and webView fields stay null until then. goOffline
 * changes the shadow connectivity of the whole application, so later network checks in the same
 * test see no network. Small anonymous WebResourceRequest and WebResourceError implementations
 * feed the client callbacks.
 */
package com.lanvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://webapp.example/";
    /**
     * Mask for the two flags the offline hand-off may carry; assertions compare only these bits,
     * so other flags on the intent do not matter.
     */
    private static final int NEW_TASK_CLEAR_TOP = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    private MainActivity activity;
    private WebView webView;

    private void launch() {
        // setup takes the activity through create, start, resume and visible, so the initial page
        // load has already been issued when a test reads the WebView.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    /**
     * Static and package-visible so NoInternetActivityTest can reuse it.
     */
    static void goOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getActiveNetworkInfo return null, which
        // NetworkUtils.isNetworkAvailable reports as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    private WebViewClient client() {
        // Returns the client the activity installed, so tests can call its callbacks directly
        // instead of loading real pages.
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Pass 0 for a hand-off that must carry neither flag, as at launch or on refresh, or
     * NEW_TASK_CLEAR_TOP when both are required; either way the activity must be finishing.
     */
    private void assertOpenedOfflineScreen(int flags) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), intent.getComponent().getClassName());
        // Masking keeps only the two bits, so an intent with just NEW_TASK yields NEW_TASK and
        // matches neither 0 nor the full mask.
        assertEquals(flags, intent.getFlags() & NEW_TASK_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }

    /**
     * Only the URL and the main-frame flag vary; method, headers, gesture and redirect are fixed
     * because the tests do not depend on them.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * The error code is the same for every error built here, so the description is the only thing
     * that tells two errors apart.
     */
    private static WebResourceError error(String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }

    @Test
    public void opensTheWebApp() {
        launch();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertEquals("Lanvovia", activity.getSupportActionBar().getTitle().toString());

        View loadingLayout = activity.findViewById(R.id.loadingLayout);
        View progressBar = activity.findViewById(R.id.progressBar);
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        // onPageStarted must make the WebView visible and hide the loading layout.
        client().onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loadingLayout.getVisibility());

        // 99 is the last value that keeps the bar shown, and 100 is the first that hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 99);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());

        // Progress back at 0 and a spinning refresh indicator form a state that only
        // onPageFinished can clear. The following assertions therefore show that it hides the bar
        // and stops refreshing by itself.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 0);
        swipeRefreshLayout.setRefreshing(true);
        client().onPageFinished(webView, HOME);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertFalse(swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void offlineAtLaunchOpensTheOfflineScreen() {
        goOffline();
        launch();
        // The launch-time hand-off carries neither NEW_TASK nor CLEAR_TOP.
        assertOpenedOfflineScreen(0);
    }

    @Test
    public void ownLinksStayAndOthersGoToOtherApps() {
        launch();
        // false means the WebView loads the link itself; the bare host and its www form both count
        // as the app's own pages.
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://webapp.example/a", true)));
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://www.webapp.example/b", true)));
        // A different host, a different subdomain such as shop, and non-web schemes are all handed
        // off and return true.
        for (String url : new String[] {"https://other.example/", "https://shop.webapp.example/", "mailto:a@b.example", "tel:123"}) {
            assertTrue(url, client().shouldOverrideUrlLoading(webView, request(url, true)));
            // Each getNextStartedActivity call takes the next recorded intent, so one is consumed
            // per loop iteration, in order.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getData().toString());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void linkNoAppOpensShowsAToast() {
        launch();
        // With activity checking on, starting an intent that no registered activity resolves
        // throws. This forces the no-app path.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The link still counts as handled: the expected text is a toast, and the activity and
        // current page stay unchanged.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("mailto:a@b.example", true)));
        assertEquals("\u098f\u0987 \u09b2\u09bf\u0982\u0995 \u0993\u09aa\u09c7\u09a8 \u0995\u09b0\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u0995\u09cb\u09a8\u09cb \u0985\u09cd\u09af\u09be\u09aa \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(HOME, webView.getUrl());
    }

    @Test
    public void linkWhileOfflineOpensTheOfflineScreen() {
        launch();
        // Going offline only after launch lets the first load succeed, so the network check
        // happens at link time.
        goOffline();
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://webapp.example/a", true)));
        assertOpenedOfflineScreen(NEW_TASK_CLEAR_TOP);
    }

    @Test
    public void mainFrameNetworkErrorOpensTheOfflineScreen() {
        launch();
        // A name-resolution failure on the main frame opens the offline screen even while the
        // network is up.
        client().onReceivedError(webView, request(HOME, true), error("net::ERR_NAME_NOT_RESOLVED"));
        assertOpenedOfflineScreen(NEW_TASK_CLEAR_TOP);
    }

    @Test
    public void loadErrorsThatLeaveThePage() {
        launch();
        // A subresource error is ignored even when it reports a lost connection, and a main-frame
        // timeout is ignored while online.
        client().onReceivedError(webView, request("https://webapp.example/a.png", false), error("net::ERR_INTERNET_DISCONNECTED"));
        client().onReceivedError(webView, request(HOME, true), error("net::ERR_TIMED_OUT"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anyMainFrameErrorWhileOfflineOpensTheOfflineScreen() {
        launch();
        goOffline();
        // The same main-frame timeout that was ignored online opens the offline screen once the
        // network is gone.
        client().onReceivedError(webView, request(HOME, true), error("net::ERR_TIMED_OUT"));
        assertOpenedOfflineScreen(NEW_TASK_CLEAR_TOP);
    }

    @Test
    public void pullToRefreshReloadsOnlyAtTheTop() throws Exception {
        launch();
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        // canChildScrollUp follows the WebView's scroll offset, so the pull gesture only reaches
        // the refresh listener at offset 0, not at 200.
        webView.scrollTo(0, 200);
        assertTrue(swipeRefreshLayout.canChildScrollUp());
        webView.scrollTo(0, 0);
        assertFalse(swipeRefreshLayout.canChildScrollUp());

        // The listener is invoked directly, and online it must reload exactly once.
        refreshListener(swipeRefreshLayout).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pullToRefreshOfflineOpensTheOfflineScreen() throws Exception {
        launch();
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        goOffline();
        // Setting the indicator spinning first shows that the offline branch clears it, skips the
        // reload and opens the offline screen without flags.
        swipeRefreshLayout.setRefreshing(true);
        refreshListener(swipeRefreshLayout).onRefresh();
        assertFalse(swipeRefreshLayout.isRefreshing());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        assertOpenedOfflineScreen(0);
    }

    /**
     * SwipeRefreshLayout keeps its listener in a private field with no getter. If the library's
     * field name differs, getDeclaredField throws and the test errors.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    @Test
    public void backOnTheHomePageExitsOnASecondPressWithinTwoSeconds() {
        launch();
        activity.onBackPressed();
        assertEquals("\u0986\u09b0\u09c7\u0995\u09ac\u09be\u09b0 Back \u099a\u09be\u09aa\u09b2\u09c7 \u0985\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u09ac\u09c7\u09b0 \u09b9\u09ac\u09c7", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Pages HOME, HOME + "1", ... up to count pages, the last one current. */
    private ShadowWebView pushHistory(int count) {
        ShadowWebView shadowWebView = shadowOf(webView);
        shadowWebView.pushEntryToHistory(HOME);
        // For count 5 the history is HOME, HOME1, HOME2, HOME3, HOME4, with HOME4 current.
        for (int page = 1; page < count; page++) {
            shadowWebView.pushEntryToHistory(HOME + page);
        }
        return shadowWebView;
    }

    @Test
    public void backGoesBackThreeTimesThenLoadsHome() {
        launch();
        ShadowWebView shadowWebView = pushHistory(5);
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(3, shadowWebView.getGoBackInvocations());
        assertEquals(HOME + "1", webView.getUrl());
        activity.onBackPressed();
        assertEquals(3, shadowWebView.getGoBackInvocations());
        assertEquals(HOME, webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void touchOnThePageResetsTheBackCount() {
        launch();
        ShadowWebView shadowWebView = pushHistory(6);
        activity.onBackPressed();
        activity.onBackPressed();
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(4, shadowWebView.getGoBackInvocations());
        assertEquals(HOME + "1", webView.getUrl());
    }

    @Test
    public void backWithNoHistoryLoadsHome() {
        launch();
        shadowOf(webView).pushEntryToHistory(HOME + "page");
        activity.onBackPressed();
        assertEquals(HOME, webView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
