/*
 * Hosts a full-screen, transparent WebView that shows one SDK screen, chosen by the "eventName"
 * extra (splash screen, daily bonus, tiered event or more apps), and loads the "webViewUrl" extra
 * into it. onCreate reports the open to the matching callback group and wires a JavascriptBridge
 * into the page. A missing URL, a main-frame load or HTTP failure, or an exception reports that
 * group's error and finishes the activity, and onDestroy then reports the close to the same group.
 * The newest instance and its root layout sit in static fields reachable through getActivity().
 * Spinner views are built on the calling thread but added to and removed from that layout on the
 * UI thread.
 */
package io.pelradex.sdk.web;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import unnamed.LoadingSpinner;

public class WebViewActivity extends Activity {

    private String TAG = "WebViewActivity";

    /**
     * Set to the newest instance in onCreate; onDestroy clears it only while it still points at
     * the instance being destroyed, so it is null once no instance is alive.
     */
    private static WebViewActivity activity = null;
    /**
     * Root view, replaced on every onCreate; the spinner runnables read this static at run time,
     * so they touch the layout of whichever instance is newest then.
     */
    public static RelativeLayout relativeLayout;


    /**
     * A non-null value means this spinner is showing: showAdvanceSpinner returns early while it is
     * set, and hideSpinner resets it so the next call builds a new one.
     */
    public LoadingSpinner spinnerLoading;
    /**
     * Same rule as spinnerLoading, for the fallback spinner: showBasicSpinner returns null while
     * it is set.
     */
    public ProgressBar progressBar;
    /**
     * Centering params shared by both spinners and overwritten by each show method.
     */
    public RelativeLayout.LayoutParams plp;

    public static WebViewActivity getActivity() {
        return activity;
    }

    public JavascriptBridge javascriptBridge;


    private WebView webView;

    /**
     * Lower-cased, trimmed key that picks the callback group for open, error and close;
     * openNewPage can replace it, so onDestroy reports the close to the last group set.
     */
    private String eventName;

    /**
     * Removes whichever spinners exist, then makes the web view visible; both steps are posted to
     * the UI thread, so callers on any thread can use it.
     */
    public void hideSpinner() {
        LoggingUtil.v("Called AdCallbacks.hideSpinner()");
        LoggingUtil.d("Hiding spinner!!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (spinnerLoading != null) {
                    spinnerLoading.setVisibility(View.GONE);
                    if (relativeLayout != null) {
                        relativeLayout.removeView(spinnerLoading);
                    }
                    spinnerLoading = null;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (relativeLayout != null) {
                        relativeLayout.removeView(progressBar);
                    }
                    progressBar = null;
                }
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Matching is exact and case-sensitive: only "portrait" or "landscape" lock the
            // screen, and any other value keeps the default; the sensor variants still allow
            // either side of the chosen orientation.
            if (WebManager.webViewActivityOrientation != null) {
                if (WebManager.webViewActivityOrientation.equals("portrait")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (WebManager.webViewActivityOrientation.equals("landscape")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the status and navigation bars; with the sticky flag a swipe shows them briefly
        // and they hide again without the app doing anything.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        LoggingUtil.v("Called WebViewActivity.onCreate(Bundle savedInstanceState)");

        // Assigned before any callback runs, because the error handlers and callbacks below pass
        // the static field rather than this.
        activity = this;

        relativeLayout = new RelativeLayout(this);
        // Fully transparent ARGB value, so only the page's own content covers what lies beneath
        // the activity.
        relativeLayout.setBackgroundColor(0x00000000);
        relativeLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        // Without extras the activity finishes at once with no callback, and onDestroy skips
        // callbacks because eventName stays null.
        Bundle bundle = getIntent().getExtras();


        if (bundle != null) {
            // For example " DailyBonus " becomes "dailybonus"; a missing key gives "", which
            // matches no case, so no open callback fires but the URL may still load.
            eventName = bundle.getString("eventName", "").toLowerCase().trim();
            try {

                // Names other than the four listed fall through with no callback, here and in
                // every later switch on eventName.
                switch (eventName) {
                    case "splashscreen" :
                        PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
                        break;
                    case "dailybonus" :
                        PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusOpen();
                        break;
                    case "tieredevent" :
                        PelradexSDK.getInstance(this).getTieredEventCallbacks().tieredEventProgressOpen();
                        break;
                    case "moreapps" :
                        PelradexSDK.getInstance(this).getAdCallbacks().AdStart("moreApps");
                        // For more apps, both the ad-start callback and the display event are sent
                        // before the page has loaded.
                        AdEvents.moreAppsDidDisplay(this);
                        break;
                }

                // A null or empty URL takes the else branch, which reports an error and closes.
                String url = bundle.getString("webViewUrl",null);

                if (url != null && !url.isEmpty()) {
                    webView = new WebView(this);
                    webView.setBackgroundColor(0x00000000);


                    webView.setWebViewClient(new WebViewClient(){
                        @Override public void onPageFinished(WebView view, String url) {
                            webView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });


                    RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(webViewLayoutParams);
                    webView.clearHistory();

                    webView.getSettings().setJavaScriptEnabled(true);

                    // Remote debugging of web contents is switched on process-wide, and only on
                    // API 19+ while debug mode is on.
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (PelradexConfigManager.getInstance(this).isDebugModeEnabled()) {
                            WebView.setWebContentsDebuggingEnabled(true);
                        }
                    }

                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                    // Hardware layer on API 19+, software layer below that.
                    if (Build.VERSION.SDK_INT >= 19) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // The bridge gets the activity, the view and the whole extras bundle, so it
                    // can read any extra the caller passed.
                    javascriptBridge = new JavascriptBridge(this, webView, bundle);

                    // Page scripts reach the bridge through the global name "SpilAndroidBridge";
                    // on API 17+ only methods annotated with JavascriptInterface are exposed.
                    webView.addJavascriptInterface(javascriptBridge, "SpilAndroidBridge");

                    relativeLayout.addView(webView, webViewLayoutParams);

                    webView.setWebViewClient(new WebViewClient() {
                        // This request-based overload is invoked from API 23 on. It reports the
                        // group's error, tracks an "error" event, then finishes; finishing runs
                        // onDestroy, which also fires the group's closed callback, so listeners
                        // get the error first and the close after.
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // Only the page itself failing closes the screen, not one of its resources.
                            if (!request.isForMainFrame()) return;
                            LoggingUtil.d("WebView Failed to load with status message:" + error.toString());
                            switch (eventName) {
                                case "splashscreen" :
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    // Clears the splash screen held as delayed in
                                    // SplashscreenManager after a failed load.
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;
                                case "dailybonus" :
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "tieredevent" :
                                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;
                                case "moreapps" :
                                    PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");

                                    // Drops the stored more-apps object and turns more apps off;
                                    // the same reset runs on every error path and on close.
                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            Event ev = new Event(activity);
                            ev.setName("error");
                            ev.addCustomData("type", "webview");
                            ev.addCustomData("action", "show");
                            // The message detail depends on the API level: M+ adds the error
                            // description, Lollipop to L-MR1 only the URL, and lower levels get no
                            // message.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                ev.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + error.getDescription());
                            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                ev.addCustomData("message", "Failed to load for request: " + request.getUrl().toString());
                            }

                            PelradexSDK.getInstance(activity).trackEvent(ev, null);
                            // Uses the static field, which is null once the newest instance has
                            // been destroyed.
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            if (!request.isForMainFrame()) return;
                            LoggingUtil.d("WebView Failed to load with status message:" + errorResponse.getData());
                            switch (eventName) {
                                case "splashscreen" :
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;
                                case "dailybonus" :
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "tieredevent" :
                                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;
                                case "moreapps" :
                                    PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");

                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            Event ev = new Event(activity);
                            ev.setName("error");
                            ev.addCustomData("type", "webview");
                            ev.addCustomData("action", "show");
                            // Below Lollipop only the response data goes into the message, without
                            // the URL.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                                ev.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + errorResponse.getData());
                            } else {
                                ev.addCustomData("message", "Failed to load with error: " + errorResponse.getData());
                            }
                            PelradexSDK.getInstance(activity).trackEvent(ev, null);
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                    });
                    // A random fragment makes each load's URL differ, e.g. "page.html" becomes
                    // "page.html#0.42"; the fragment is not sent to the server but the page can
                    // read it.
                    webView.loadUrl(url + "#" + Math.random());
                    webView.setBackgroundColor(Color.TRANSPARENT);

                } else {

                    // No URL: the group's error fires, then finish(), so onDestroy adds the closed
                    // callback afterwards.
                    switch (eventName) {
                        case "splashscreen" :
                            PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                            SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                            break;
                        case "dailybonus":
                            PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                            break;
                        case "tieredevent":
                            PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                            break;
                        case "moreapps":
                            PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");

                            PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                            PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                            break;
                    }


                    finish();
                }




            } catch (Exception e) {

                // eventName is already set here, since it is assigned before the try; an exception
                // thrown by a callback in this switch leaves onCreate.
                switch (eventName) {
                    case "splashscreen":
                        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                        SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                        break;
                    case "dailybonus":
                        PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                        break;
                    case "tieredevent":
                        PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                        break;
                    case "moreapps":
                        PelradexSDK.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");

                        PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                        PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                        break;
                }

                // finish() only schedules destruction, so setContentView below still runs on every
                // path.
                finish();
            }

        } else {

            finish();
        }

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        // The static layout becomes the content view, with the WebView inside when a URL was
        // loaded and empty otherwise.
        setContentView(relativeLayout, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // eventName stays null when the activity was started without extras
        if (eventName != null) {
            switch (eventName) {
                case "splashscreen" :
                    PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
                    // The delayed splash screen is cleared on close as well as on error.
                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                    break;
                case "dailybonus" :
                    PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
                    break;
                case "tieredevent" :
                    PelradexSDK.getInstance(activity).getTieredEventCallbacks().tieredEventProgressClosed();
                    break;
                case "moreapps" :
                    // More apps reports its end with reason "close", sends the close event and
                    // resets the more-apps state.
                    PelradexSDK.getInstance(this).getAdCallbacks().AdFinished("Pelradex", "moreApps", "close");
                    AdEvents.moreAppsDidClose(this);

                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                    break;
            }
        }
        if (webView != null) {
            // Null when no URL was loaded; destroy() releases the view's resources.
            webView.destroy();
        }
        // A newer instance may already be showing; its references stay.
        if (activity == this) {
            activity = null;
            relativeLayout = null;
        }
    }


    /**
     * Reuses the existing WebView for another screen: eventName and the bridge's event data change
     * first, then the load is posted to the view's thread. It needs onCreate to have loaded a URL,
     * since javascriptBridge and webView are only set then. eventName is stored as given, not
     * lower-cased, so it must already be lower-case to match the switches.
     */
    public void openNewPage(final String URL, String eventName, String eventData) {

        this.eventName = eventName;

        javascriptBridge.setEventData(eventData);

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Gets the same random fragment as the first load.
                webView.loadUrl(URL + "#" + Math.random());
            }
        });
    }

    /**
     * Builds a LoadingSpinner on the calling thread and attaches it on the UI thread. If the class
     * cannot be loaded or a NullPointerException occurs, it falls back to the basic spinner, built
     * with this activity rather than the given context.
     */
    public void showAdvanceSpinner(final Context context) {
        LoggingUtil.v("Called AdCallbacks.showAdvanceSpinner(Context context)");
        LoggingUtil.d("Showing advanced spinner!!");
        try {

            // Returns early while one is showing, so repeated calls add no second spinner.
            if (spinnerLoading != null) {
                return;
            }
            spinnerLoading = new LoadingSpinner(context);

            plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            plp.addRule(RelativeLayout.CENTER_IN_PARENT);

            spinnerLoading.setLayoutParams(plp);
            spinnerLoading.setVisibility(View.VISIBLE);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The layout is null once the newest instance is destroyed; the spinner is
                        // then never attached, but the field still holds it until hideSpinner
                        // runs.
                        if (relativeLayout != null) {
                            if (spinnerLoading != null) {
                                relativeLayout.addView(spinnerLoading);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (NoClassDefFoundError | NullPointerException e) {
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            // A null result means a basic spinner is already stored, so nothing more is added.
            final ProgressBar basicSpinner = showBasicSpinner(this);
            if (basicSpinner != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (relativeLayout != null) {
                                relativeLayout.addView(basicSpinner);
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Builds a centered, indeterminate large ProgressBar and stores it in progressBar so
     * hideSpinner can remove it, but does not attach it: the caller must add it to the layout.
     * Returns null while one already exists.
     */
    public ProgressBar showBasicSpinner(final Context context) {
        LoggingUtil.v("Called AdCallbacks.showBasicSpinner(Context context)");
        LoggingUtil.d("Showing basic spinner!!");

        if (progressBar != null) {
            return null;
        }
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

        plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(plp);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        return progressBar;
    }
}
