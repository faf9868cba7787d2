package io.pelradex.sdk.splashscreen;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.internal.OverlayEvent;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONObject;

/**
 * Requests splash screens and shows them in WebViewActivity. A splash screen that arrives is held
 * as the delayed splash screen until it has been shown and closed (or failed); it is shown at once
 * while the app is in front and no other web view is open, otherwise on showSplashScreen. One that
 * arrives while another is held is dropped and reported as "droppedSplashscreen".
 */
public class SplashscreenManager {

    private static volatile SplashscreenManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * This is the context of the first getInstance call. It also starts WebViewActivity, which is
     * why FLAG_ACTIVITY_NEW_TASK is added below.
     */
    private Context context;

    /**
     * The splash screen data from the server: its "url" and whatever the page reads as event data.
     */
    private JSONObject delayedSplashscreen;

    private SplashscreenManager(Context context) {
        this.context = context;
    }

    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SplashscreenManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces any held splash screen unconditionally, unlike processSplashscreenResponse. Null
     * clears it, so the next response is held instead of dropped.
     */
    public void setDelayedSplashscreen(JSONObject splashscreen) {
        this.delayedSplashscreen = splashscreen;
    }

    /**
     * @param location Where in the game the splash screen is asked for; null leaves it out
     */
    public void requestSplashScreen(String location) {
        OverlayEvent overlayEvent = new OverlayEvent(context);
        overlayEvent.setRequestSplashscreen();
        if (location != null) {
            overlayEvent.addCustomData("location", location);
        }
        PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
    }

    public void processSplashscreenResponse(JSONObject splashscreen) {
        // The held splash screen wins. The newcomer is not queued, only reported with its full
        // data.
        if (delayedSplashscreen != null) {
            LoggingUtil.d("A splash screen is already waiting. Dropping the new one.");
            Event droppedEvent = new Event(context);
            droppedEvent.setName("droppedSplashscreen");
            droppedEvent.addCustomData("data", splashscreen);
            PelradexSDK.getInstance(context).trackEvent(droppedEvent, null);
            return;
        }

        // It is held before the visibility check, so one that arrives in the background can still
        // be shown later by showSplashScreen.
        delayedSplashscreen = splashscreen;

        // Not shown while another WebViewActivity is open, so this path does not stack a second
        // web view.
        if (PelradexSDK.getInstance(context).isAppRunning() && WebViewActivity.getActivity() == null) {
            showSplashScreen();
        }
    }

    /**
     * Shows the held splash screen; with none held the game gets a SplashScreenLoadError.
     */
    public void showSplashScreen() {
        if (delayedSplashscreen == null) {
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        // A missing "url" gives optString's empty default, and the activity is started anyway.
        intent.putExtra("webViewUrl", delayedSplashscreen.optString("url"));
        intent.putExtra("eventName", "splashscreen");
        // The whole splash screen object goes along, so the page can read its extra fields as
        // event data.
        intent.putExtra("eventData", delayedSplashscreen.toString());

        // Needed because the context need not be an Activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The held splash screen is not cleared here; it stays held while it is shown.
        context.startActivity(intent);
    }
}
