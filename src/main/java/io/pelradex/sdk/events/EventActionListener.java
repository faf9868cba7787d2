package io.pelradex.sdk.events;

import io.pelradex.sdk.events.response.ResponseEvent;

/**
 * Called with the response to a tracked event. With skipProcessing set, EventManager hands the
 * response to the listener without processing its data first.
 */
public abstract class EventActionListener {

    /**
     * Defaults to false, so responses are processed before onResponse unless this is set.
     */
    public boolean skipProcessing;

    public abstract void onResponse(ResponseEvent responseEvent);
}
