/*
 * Wraps a server time answer. The constructor copies the source event's fields unchanged, and
 * processData forwards the time to the SDK's server data callbacks.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answer to requestServerTime: "serverTime" carries the server's time in epoch milliseconds.
 */
public class ServerDataResponseEvent extends ResponseEvent {

    ServerDataResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called ServerDataResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ServerDataResponseEvent");
        // Only the "serverTime" action is handled, compared case-insensitively after trimming, and
        // any other action is ignored.
        if (getAction().toLowerCase().trim().equals("servertime")) {
            // optLong returns 0 when "serverTime" is missing or not a number.
            PelradexSDK.getInstance(context).getServerDataCallbacks().serverTimeRequestSuccess(responseData.optLong("serverTime"));
        }
    }
}
