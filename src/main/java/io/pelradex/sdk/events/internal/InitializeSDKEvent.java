/*
 * An internal event whose name is set by one of its two setters to "initializeSdk" or
 * "userChange". A network error only marks it handled; nothing is retried or reported.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class InitializeSDKEvent extends Event {

    private static final String InitializeSdk = "initializeSdk";
    private static final String UserChanged = "userChange";

    /*	|------------------------------------------------------------------------
     *	| Constructors
     *	|------------------------------------------------------------------------
     */

    public InitializeSDKEvent(Context context) {
        super(context);
    }

    /**
     * Both setters write the same name, so the last one called before tracking decides what the
     * event is.
     */
    public void setInitializeSDK() {
        setName(InitializeSdk);
    }

    public void setUserChanged() {
        setName(UserChanged);
    }

    @Override
    public void handleNetworkError(Context context) {
        // Make sure we don't double process network errors
        if (isNetworkErrorHandled()) {
            return;
        }

        // Set errors as handled
        setNetworkErrorHandled(true);
    }

}
