package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Event for tiered events: request them, update progress, claim a tier's reward, or show the
 * progress screen.
 */
public class TierEvent extends Event {

    /**
     * These are public, so code outside this class can compare event names against them.
     */
    public static final String RequestTieredEvents = "requestTieredEvents";
    public static final String UpdateTieredEventProgress = "updateTieredEventProgress";
    public static final String ClaimTierReward = "claimTierReward";
    public static final String ShowTieredEventProgress = "showTieredEventProgress";

    public TierEvent(Context context) {
        super(context);
    }

    /**
     * Only a failed request is reported, once per event, as tiered events not available.
     */
    @Override
    public void handleNetworkError(Context context) {
        // The name is checked first. For update, claim and show, the flag is never set here, and
        // each call does nothing.
        if (getName().equals(RequestTieredEvents) && !isNetworkErrorHandled()) {
            PelradexSDK.getInstance(context).getTieredEventCallbacks().tieredEventsNotAvailable();
            // The flag is set only after the callback, so the game hears tieredEventsNotAvailable
            // once per event.
            setNetworkErrorHandled(true);
        }
    }

    public void setRequestTieredEvent() {
        setName(RequestTieredEvents);
    }

    public void setUpdateTierProgress() {
        setName(UpdateTieredEventProgress);
    }

    public void setClaimTierReward() {
        setName(ClaimTierReward);
    }

    public void setShowTierProgress() {
        setName(ShowTieredEventProgress);
    }
}
