/*
 * Event subclass whose only addition is a setter that names it with the heartbeat constant.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class HeartbeatEvent extends Event {

    public static final String HeartBeat = "heartBeat";

    public HeartbeatEvent(Context context) {
        super(context);
        LoggingUtil.v("Called HeartbeatEvent.constructor()");
    }

    public void setHeartBeat() {
        setName(HeartBeat);
    }
}
