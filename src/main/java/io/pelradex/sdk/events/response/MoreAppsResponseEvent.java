package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.models.ads.internal.PelradexMoreAppsObject;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to requestMoreApps: the url of the more-apps page and the data handed to it.
 */
public class MoreAppsResponseEvent extends ResponseEvent {
    /**
     * The object is created with the event, so processData never receives null, even when url and
     * data are missing.
     */
    private PelradexMoreAppsObject pelradexMoreAppsObject = new PelradexMoreAppsObject();

    MoreAppsResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called MoreAppsResponseEvent.constructor(ResponseEvent responseEvent)");
        // A missing url stays null, which the manager reports as not available.
        pelradexMoreAppsObject.url = responseEvent.responseData.optString("url", null);
        // optJSONObject gives null when data is missing or not an object.
        pelradexMoreAppsObject.data = responseEvent.responseData.optJSONObject("data");

        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MoreAppsResponseEvent");
        // The object is handed over as it is. The context is passed on each call.
        PelradexMoreAppsManager.getInstance().processSpilMoreApps(context, pelradexMoreAppsObject);
    }
}
