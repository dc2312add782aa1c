/*
 * Shows one website inside a WebView and sends the user to NoInternetActivity whenever the network
 * is found to be missing. onCreate checks connectivity first, then wires the touch,
 * pull-to-refresh and scroll callbacks, configures the WebView and loads the start URL. The
 * WebViewClient reveals the page, switches to the offline screen on main-frame network errors or
 * offline link taps, and hands links to other hosts to external apps. Back presses walk the
 * WebView history using backPressCount, which the touch listener resets, and a timed flag requires
 * a double press to exit from the home page.
 */
package com.lanvovia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends AppCompatActivity {
    private static final int BACK_DELAY = 2000;
    /**
     * Number of history steps back allowed before the next back press loads the start URL instead;
     * touching the page resets the count.
     */
    private static final int MAX_BACK_BEFORE_HOME = 3;
    private static final String URL = "https://webapp.example/";
    private int backPressCount = 0;
    private boolean forceExitOnHome = false;
    /**
     * Set by the first back press on the home page and cleared by a delayed runnable, so only a
     * second press inside BACK_DELAY reaches the default back handling.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The connectivity check runs before any view lookup, so when it fails the activity
        // finishes with its view fields still null; the return keeps the setup below from running.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        this.loadingLayout = findViewById(R.id.loadingLayout);
        this.progressBar = findViewById(R.id.progressBar);
        this.webView = findViewById(R.id.webView);
        this.swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The listener returns false, so it only resets the back counters and never consumes the
        // event; scrolling and taps still reach the WebView.
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onWebViewTouch(view, motionEvent);
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        // Without this callback a downward drag could start a refresh while the page is scrolled
        // down; now a refresh starts only at the top of the page.
        this.swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                return canWebViewScrollUp(swipeRefreshLayout, view);
            }
        });
        // Wide viewport with overview mode makes pages lay out at their declared viewport width
        // and zoom out to fit the screen.
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Cached content is used as its HTTP headers allow, otherwise it is fetched.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page is revealed as soon as loading starts, not when it finishes.
                if (MainActivity.this.webView != null) {
                    MainActivity.this.webView.setVisibility(View.VISIBLE);
                }
                if (MainActivity.this.loadingLayout != null) {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Repeats the reveal from onPageStarted and also hides the progress bar and stops
                // the pull-to-refresh spinner, which is how a swipe reload ends.
                if (MainActivity.this.loadingLayout != null) {
                    MainActivity.this.loadingLayout.setVisibility(View.GONE);
                }
                if (MainActivity.this.webView != null) {
                    MainActivity.this.webView.setVisibility(View.VISIBLE);
                }
                if (MainActivity.this.progressBar != null) {
                    MainActivity.this.progressBar.setVisibility(View.GONE);
                }
                if (MainActivity.this.swipeRefreshLayout != null) {
                    MainActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures are handled, so a broken image or script does not leave
                // the page, and below API 23 this branch never runs. The description is matched
                // against Chromium network error names, and any failure while the device reports
                // no network also counts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    String errorDescription = error.getDescription().toString();
                    if (errorDescription.contains("ERR_INTERNET_DISCONNECTED") || errorDescription.contains("ERR_NETWORK_CHANGED") || errorDescription.contains("ERR_CONNECTION_REFUSED") || errorDescription.contains("ERR_NAME_NOT_RESOLVED") || !NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, NoInternetActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MainActivity.this.startActivity(intent);
                        // Finishing here keeps this activity from staying behind the offline
                        // screen.
                        MainActivity.this.finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is checked for connectivity first; returning true cancels the
                // load because the offline screen replaces this activity.
                if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, NoInternetActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                    return true;
                }
                Uri uri = request.getUrl();
                String host = uri.getHost();
                // Own site stays in the WebView; other links go to an external app
                if (host != null && (host.equals("webapp.example") || host.equals("www.webapp.example"))) {
                    // Returning false lets the WebView load the link itself; a URI with no host
                    // falls through to the external intent below.
                    return false;
                }
                try {
                    // Any other host or scheme goes to an app that handles ACTION_VIEW; if none
                    // exists a short toast is shown, and the WebView load is cancelled either way
                    // by returning true.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "\u098f\u0987 \u09b2\u09bf\u0982\u0995 \u0993\u09aa\u09c7\u09a8 \u0995\u09b0\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u0995\u09cb\u09a8\u09cb \u0985\u09cd\u09af\u09be\u09aa \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (MainActivity.this.progressBar != null) {
                    MainActivity.this.progressBar.setProgress(newProgress);
                    // The bar stays visible for every value from 0 to 99 and hides only at exactly
                    // 100.
                    if (newProgress == 100) {
                        MainActivity.this.progressBar.setVisibility(View.GONE);
                    } else {
                        MainActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.webView.loadUrl(URL);
    }

    private boolean onWebViewTouch(View v, MotionEvent event) {
        // Any touch counts as new activity, so the history-step count starts over and the next
        // back presses go back normally again.
        this.backPressCount = 0;
        this.forceExitOnHome = false;
        return false;
    }

    private void onSwipeRefresh() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The reload ends in onPageFinished, which clears the refreshing spinner.
            this.webView.reload();
            return;
        }
        // The spinner is stopped here because no reload will run to clear it.
        this.swipeRefreshLayout.setRefreshing(false);
        Intent intent = new Intent(this, NoInternetActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean canWebViewScrollUp(SwipeRefreshLayout parent, View child) {
        // Refresh is allowed only when the WebView's vertical scroll offset is 0; the parent and
        // child arguments are not used.
        return this.webView.getScrollY() > 0;
    }

    @Override
    public void onBackPressed() {
        // webView is null when onCreate returned early after the connectivity check, so the
        // default back handling applies.
        if (this.webView == null) {
            super.onBackPressed();
            return;
        }
        String currentUrl = this.webView.getUrl();
        // The home page matches the start URL with or without its trailing slash; a query or
        // fragment makes it an ordinary page.
        boolean isHomePage = currentUrl != null && (currentUrl.equals(URL) || currentUrl.equals("https://webapp.example"));
        if (isHomePage) {
            // On the home page a second back press within two seconds exits
            if (this.doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "\u0986\u09b0\u09c7\u0995\u09ac\u09be\u09b0 Back \u099a\u09be\u09aa\u09b2\u09c7 \u0985\u09cd\u09af\u09be\u09aa \u09a5\u09c7\u0995\u09c7 \u09ac\u09c7\u09b0 \u09b9\u09ac\u09c7", Toast.LENGTH_SHORT).show();
            // A Handler created here posts to the main thread's looper, so the flag reset runs on
            // the UI thread BACK_DELAY milliseconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.doubleBackToExitPressedOnce = false;
                }
            }, BACK_DELAY);
        } else if (this.webView.canGoBack()) {
            // After three steps back, jump straight to the home page
            if (this.backPressCount < MAX_BACK_BEFORE_HOME) {
                // Example: after following three links, presses one to three call goBack and raise
                // backPressCount to 3; the fourth press loads the start URL and resets the count
                // to 0, even if more history remains.
                this.webView.goBack();
                this.backPressCount++;
            } else {
                this.webView.loadUrl(URL);
                this.backPressCount = 0;
                this.forceExitOnHome = true;
            }
        } else {
            // With no history on a page other than home, back loads the start URL instead of
            // leaving the app.
            this.webView.loadUrl(URL);
            this.backPressCount = 0;
            this.forceExitOnHome = true;
        }
    }
}
