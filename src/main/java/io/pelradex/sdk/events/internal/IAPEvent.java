package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Event for in-app purchases: a purchase to track, or a subscription to validate. The validation
 * result comes back as an "iap" response.
 */
public class IAPEvent extends Event {

    /**
     * The event names sent by the setters below.
     */
    public static final String IAPPurchased = "iapPurchased";
    public static final String ValidateSubscription = "validateSubscription";

    public IAPEvent(Context context) {
        super(context);
    }

    /**
     * Each setter overwrites the name, so the last call decides what is sent.
     */
    public void setIAPPurchasedEvent() {
        setName(IAPPurchased);
    }

    public void setValidateSubscription() {
        setName(ValidateSubscription);
    }
}
