package io.pelradex.sdk.utils.thread;

import android.content.Context;
import android.os.HandlerThread;

/**
 * The SDK's background thread: events are sent and the heartbeat and performance samples run on a
 * Handler over its looper, which PelradexSDK makes as soon as the thread has started (getLooper
 * waits for it), so that the handler is there before the SDK is first used.
 */
public class PelradexHandlerThread extends HandlerThread {

    // The context of the SDK whose work runs on this thread; PelradexSDK.resetContext keeps it current.
    private Context context;

    /**
     * Nothing runs until start(); before that getLooper returns null.
     */
    public PelradexHandlerThread(String name) {
        super(name);
    }

    /**
     * Each call replaces the previous context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
