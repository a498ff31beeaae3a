/*
 * Shows one web page, whose address arrives in the launching intent's "url" extra, inside a
 * WebView with a toolbar and a three-button bottom bar for back, forward and close. onCreate
 * builds the views and registers a receiver for the "wvRec" action. It then configures and loads
 * the page only when a network is available and the address is non-empty; otherwise it goes
 * straight to the offline state. PageLoadClient watches the load: a five-second timer thread
 * broadcasts "wvRec" unless onPageFinished has cleared its flag, and errors, SSL failures and
 * login requests on a shown view also switch to the offline state. The offline state is an
 * AppHelper error dialog that a finished page dismisses, and HTTP auth requests are answered from
 * stored credentials only for the host of the opened address.
 */
package lannero.mscp4e.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.lang.ref.WeakReference;

import kotlin.text.StringsKt;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.ToolbarHelper;

public final class MyWebViewActivity extends AppCompatActivity {

    /**
     * Log tag set to the class's simple name; the nested static timer method reads it through
     * getTag.
     */
    private final String tag;
    private AHBottomNavigation bottomNavigation;
    private Toolbar toolbar;
    /**
     * Holds the WebView only weakly, so every use calls get() and skips its action when that
     * returns null.
     */
    private WeakReference webViewRef;
    /**
     * Created in the constructor and registered in onCreate for the "wvRec" action; any such
     * broadcast, as sent by the load timer, switches the screen to the offline state until
     * onDestroy unregisters it.
     */
    private final BroadcastReceiver receiver;

    public MyWebViewActivity() {
        this.tag = MyWebViewActivity.class.getSimpleName();
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MyWebViewActivity.updateOfflineState(MyWebViewActivity.this, true);
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.activity_my_web_view);
        // Must be set before setupBottomNavigation and before any page load, since the tab handler
        // and the load code reach the WebView only through this reference.
        webViewRef = new WeakReference(findViewById(ViewIds.web_view));
        setupToolbar(null, false);
        setupBottomNavigation();
        int sdkInt = Build.VERSION.SDK_INT;
        // Not exported: only this screen's own load timeout may switch it to the offline state.
        if (sdkInt >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, new IntentFilter("wvRec"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("wvRec"));
        }
        // Falls through to the offline dialog at the end when there is no network or the url extra
        // is missing or empty; a missing extra is treated as an empty one.
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            String stringExtra = getIntent().getStringExtra("url");
            if (stringExtra == null) {
                stringExtra = "";
            }
            if (stringExtra.length() > 0) {
                WebView webView = (WebView) webViewRef.get();
                if (webView != null) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setDatabaseEnabled(true);
                    // Built-in and pinch zoom are turned on only from Android P upward and are
                    // switched off explicitly below it.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        settings.setBuiltInZoomControls(true);
                        settings.setSupportZoom(true);
                    } else {
                        settings.setBuiltInZoomControls(false);
                        settings.setSupportZoom(false);
                    }
                    // PageLoadClient creates its timeout thread in its constructor, so this client
                    // owns exactly one timer.
                    webView.setWebViewClient(new PageLoadClient());
                    webView.setWebChromeClient(new WebChromeClient());
                }
                // PDFs are shown through an online viewer
                if (StringsKt.endsWith(stringExtra, ".pdf", false)) {
                    stringExtra = "https://docs.google.com/viewer?url=" + stringExtra;
                }
                WebView webView2 = (WebView) webViewRef.get();
                if (webView2 != null) {
                    webView2.loadUrl(stringExtra);
                }
                // Returning here skips the offline dialog below; from now on PageLoadClient
                // decides whether the load failed.
                return;
            }
        }
        applyOfflineState(true);
    }

    /**
     * true shows the AppHelper error dialog and only logs any exception it throws; false dismisses
     * the dialog through a new AppHelper instance.
     */
    private final void applyOfflineState(boolean show) {
        if (show) {
            try {
                new AppHelper().showErrorDialog(this);
            } catch (Exception e) {
                Log.e(this.tag, "Error " + e);
            }
        } else {
            new AppHelper().dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here; otherwise it would stay registered
        // past the activity's life.
        unregisterReceiver(this.receiver);
        WebView w = (WebView) webViewRef.get();
        if (w != null) {
            // The cache, including disk files as the true argument asks, is cleared before
            // destroy, since a destroyed WebView must not be used again.
            w.clearCache(true);
        }
        WebView wN = (WebView) webViewRef.get();
        if (wN != null) {
            wN.destroy();
        }
    }

    private final class PageLoadClient extends WebViewClient {

        /**
         * A Java thread can be started only once, so only the first onPageStarted arms this timer;
         * later page starts, such as the next page after a link, throw
         * IllegalThreadStateException, which is caught and logged.
         */
        private Thread loadTimeoutThread;
        /**
         * Starts true and is cleared only by onPageFinished, never set back; the timer thread
         * reads it once after its sleep.
         */
        private boolean stillLoading = true;

        public PageLoadClient() {
            final PageLoadClient client = this;
            this.loadTimeoutThread = new Thread(new Runnable() {
                public final void run() {
                    MyWebViewActivity.PageLoadClient.broadcastOfflineIfStillLoading(MyWebViewActivity.this, client);
                }
            });
        }

        // Broadcasts the offline state if the page has not finished loading within five seconds.
        private static final void broadcastOfflineIfStillLoading(MyWebViewActivity activity, PageLoadClient client) {
            // An interrupted sleep is only logged, and the flag check then runs at once.
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                Log.e(MyWebViewActivity.getTag(activity), e.toString());
            }
            // Example: a page that finishes after 3 seconds has cleared the flag, so nothing is
            // sent; one still loading at 5 seconds triggers the broadcast, which the activity's
            // receiver turns into the offline dialog.
            if (client.stillLoading) {
                activity.sendBroadcast(new Intent("wvRec"));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            this.stillLoading = false;
            // Any finished page also dismisses an offline dialog shown earlier, for example by the
            // timeout.
            MyWebViewActivity.updateOfflineState(MyWebViewActivity.this, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Thread thread;
            if ((thread = this.loadTimeoutThread) != null) {
                MyWebViewActivity activity = MyWebViewActivity.this;
                try {
                    thread.start();
                } catch (Exception e) {
                    Log.w(MyWebViewActivity.getTag(activity), "Error on onPageStarted() E:" + e);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only a shown view is stopped and switched to the offline state; the error is logged
            // either way.
            if (view != null) {
                if (view.isShown()) {
                    view.stopLoading();
                    MyWebViewActivity.updateOfflineState(MyWebViewActivity.this, true);
                }
            }

            Log.w(tag, "Error code:" + errorCode + " Description:" + description);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The stored sign-in goes only to the host of the page this screen was opened on.
            String openedHost = Uri.parse(getIntent().getStringExtra("url")).getHost();
            // Hosts are compared ignoring case, so "Example.org" matches "example.org"; a
            // different or null host cancels the request instead of leaving it pending.
            if (openedHost == null || !openedHost.equalsIgnoreCase(host)) {
                if (handler != null) {
                    handler.cancel();
                }
                return;
            }
            // Both values are read as hex strings, empty when absent, turned into bytes and passed
            // through AppHelper.decryptAes before being handed to the handler.
            SharedPreferences sp = MyWebViewActivity.this.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
            String email = sp.getString("user_email", "");
            String pass = sp.getString("user_password", "");

            String unHexEmail = AppHelper.decryptAes(AppHelper.hexStringToBytes(email));
            String unHexPass = AppHelper.decryptAes(AppHelper.hexStringToBytes(pass));
            if (handler != null) {
                handler.proceed(unHexEmail, unHexPass);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

            super.onReceivedLoginRequest(view, realm, account, args);

            if (view != null) {
                if (view.isShown()) {
                    // A login request on a shown view is treated like a failed load and shows the
                    // offline state.
                    MyWebViewActivity.updateOfflineState(MyWebViewActivity.this, true);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                // Cancelling stops the load instead of proceeding past the certificate error.
                handler.cancel();
            }

            if (view != null) {
                if (view.isShown()) {
                    // Calls applyOfflineState directly, with the same effect as going through
                    // updateOfflineState.
                    applyOfflineState(true);
                }
            }

            Log.w(tag, "onReceivedSslError() " + error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each non-empty url is loaded in this same WebView; returning true for every url,
            // null and empty included, keeps the WebView from handling the navigation itself.
            if (url != null && url.length() > 0) {
                if (view != null) {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    /**
     * Static accessor for the tag, used by PageLoadClient's static timer method.
     */
    public static final String getTag(MyWebViewActivity activity) {
        return activity.tag;
    }

    public final void setupBottomNavigation() {
        this.bottomNavigation = findViewById(ViewIds.bottomNavigation);
        // Adding the items in this order fixes the tab positions that handleTabSelected reads:
        // back is 0, forward 1, close 2. Their titles are empty and hidden below.
        AHBottomNavigationItem backItem = new AHBottomNavigationItem("", DrawableIds.ic_back, ColorIds.navItem);
        AHBottomNavigationItem forwardItem = new AHBottomNavigationItem("", DrawableIds.ic_forward, ColorIds.navItem);
        AHBottomNavigationItem closeItem = new AHBottomNavigationItem("", DrawableIds.ic_close_bar, ColorIds.navItem);
        if (bottomNavigation != null) {
            bottomNavigation.addItem(backItem);
            bottomNavigation.addItem(forwardItem);
            bottomNavigation.addItem(closeItem);
            bottomNavigation.setDefaultBackgroundColor(bottomNavigation.getResources().getColor(ColorIds.primary));
            bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
            bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
            bottomNavigation.setForceTint(true);
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

            // Each selection, a reselected tab included, goes to handleTabSelected, whose result
            // is always true.
            bottomNavigation.setOnTabSelectedListener((index, wasSelected) -> {
                return handleTabSelected(this, index, wasSelected);
            });

            bottomNavigation.setOnNavigationPositionListener(position -> {
                logNavigationPosition(this, position);
            });

        }
    }

    /**
     * Static entry point used by the receiver and PageLoadClient; it only forwards to
     * applyOfflineState.
     */
    public static final void updateOfflineState(MyWebViewActivity activity, boolean offline) {
        activity.applyOfflineState(offline);
    }

    // Tabs: 0 goes back, 1 goes forward, 2 closes the screen.
    private static final boolean handleTabSelected(MyWebViewActivity activity, int position, boolean wasSelected) {
        // Each move first checks canGoBack or canGoForward, so a tap at either end of the history
        // does nothing; positions other than 0, 1 and 2 are ignored.
        if (position == 0) {
            boolean canGoBack = false;
            WeakReference weakReference = activity.webViewRef;
            if (weakReference != null) {
                WebView webView = (WebView) weakReference.get();
                if (webView != null && webView.canGoBack()) {
                    canGoBack = true;
                }
            }
            if (canGoBack) {
                WeakReference weakReference2 = activity.webViewRef;
                if (weakReference2 != null) {
                    WebView webView2 = (WebView) weakReference2.get();
                    if (webView2 != null) {
                        webView2.goBack();
                    }
                }
            }
        } else if (position == 1) {
            boolean canGoForward = false;
            WeakReference weakReference3 = activity.webViewRef;
            if (weakReference3 != null) {
                WebView webView3 = (WebView) weakReference3.get();
                if (webView3 != null && webView3.canGoForward()) {
                    canGoForward = true;
                }
            }
            if (canGoForward) {
                WeakReference weakReference4 = activity.webViewRef;
                if (weakReference4 != null) {
                    WebView webView4 = (WebView) weakReference4.get();
                    if (webView4 != null) {
                        webView4.goForward();
                    }
                }
            }
        } else if (position != 2) {
        } else {
            activity.finish();
        }
        return true;
    }

    private static final void logNavigationPosition(MyWebViewActivity activity, int position) {
        // Logs each position the bar reports, prefixed with "y:".
        Log.d(activity.tag, "y:" + position);
    }

    public final void setupToolbar(String title, boolean hideNavAction) {
        Window w = getWindow();
        if (w != null) {
            // This flag lets the window draw the status bar background, which setStatusBarColor
            // below needs in order to take effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        Window wN = getWindow();
        if (wN != null) {
            wN.setStatusBarColor(getResources().getColor(ColorIds.primary));
        }
        this.toolbar = findViewById(ViewIds.toolbar);
        // onCreate passes a null title and hideNavAction false; how these are used is up to
        // ToolbarHelper.
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

}
