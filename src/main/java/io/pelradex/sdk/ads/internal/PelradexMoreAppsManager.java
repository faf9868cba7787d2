/*
 * Singleton that keeps the more-apps payload and opens its page in a web view.
 * requestPelradexMoreApps tracks a MoreAppsEvent when the feature flag allows it.
 * processSpilMoreApps takes a payload, stores it and reports availability through the SDK's ad
 * callbacks. showPelradexMoreApps needs a stored payload, so it only opens WebViewActivity after
 * processSpilMoreApps has accepted one.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.MoreAppsEvent;
import io.pelradex.sdk.models.ads.internal.PelradexMoreAppsObject;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

public class PelradexMoreAppsManager {

    public static final String FEATURE_NAME = "moreApps";
    private static final Object lock = new Object();
    public PelradexMoreAppsObject pelradexMoreAppsObject;
    public boolean isMoreAppsEnabled;
    private static volatile PelradexMoreAppsManager mInstance;

    public static PelradexMoreAppsManager getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check inside the lock stops two threads from each creating an instance.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexMoreAppsManager();
                }
            }
        }
        return mInstance;
    }

    public void processSpilMoreApps(Context context, PelradexMoreAppsObject data) {
        // A null or empty URL reports not available and returns before assignment, so any payload
        // stored earlier stays in place.
        if(data.url == null || data.url.equals("")) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(PelradexMoreAppsManager.FEATURE_NAME);
            return;
        }
        pelradexMoreAppsObject = data;
        isMoreAppsEnabled = true;
        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(PelradexMoreAppsManager.FEATURE_NAME);
    }

    public void requestPelradexMoreApps(Context context) {

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        MoreAppsEvent event = new MoreAppsEvent(context);
        event.setRequestMoreApps();
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void showPelradexMoreApps(Context context) {

        // The feature flag is checked again at show time, so turning the feature off blocks
        // showing even after a payload was stored.
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || pelradexMoreAppsObject == null) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(FEATURE_NAME);
            return;
        }

        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webViewUrl", pelradexMoreAppsObject.url);
            intent.putExtra("eventName", FEATURE_NAME);
            // A null data field throws here; the catch below prints the trace and no activity is
            // started.
            intent.putExtra("eventData", pelradexMoreAppsObject.data.toString());
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
