package io.pelradex.sdk.events.response;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

/**
 * Answers to the tiered event requests: "request" carries tieredEvents and progress, "update" one
 * event's progress, "claim" the claimed tiers with their rewards, and "show" the url of the
 * progress page, which opens in the web view with the data as its event data.
 */
public class TieredResponseEvent extends ResponseEvent {

    TieredResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called TieredResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for TieredResponseEvent");
        // The action is lower-cased and trimmed before matching; an action that matches no case is
        // ignored.
        switch (getAction().toLowerCase().trim()) {
            case "request":
                // The whole answer is handed over, and the manager reads the keys it needs.
                TieredEventsManager.getInstance(context).processRequestTieredEvent(responseData);
                break;
            case "update":
                TieredEventsManager.getInstance(context).processUpdateTierProgress(responseData);
                break;
            case "claim":
                TieredEventsManager.getInstance(context).processClaimTierReward(responseData);
                break;
            case "show":
                Intent intent = new Intent(context, WebViewActivity.class);
                // A missing url is put into the intent as null.
                intent.putExtra("webViewUrl", responseData.optString("url", null));
                intent.putExtra("eventName", "tieredEvent");
                // The full answer goes along as eventData under the event name "tieredEvent".
                intent.putExtra("eventData", responseData.toString());
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }
}
