/*
 * Event for requesting more apps that reports moreApps as unavailable when the request fails.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

public class MoreAppsEvent extends Event {

    public static final String RequestMoreApps = "requestMoreApps";

    public MoreAppsEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        // Unlike AdvertisementEvent this ignores the name, so any failure reports once, guarded by
        // the handled flag.
        if (!isNetworkErrorHandled()) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
            setNetworkErrorHandled(true);
        }
    }

    public void setRequestMoreApps() {
        setName(RequestMoreApps);
    }
}
