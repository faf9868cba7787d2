/*
 * A daily bonus or splash screen request that, on a network error, reports a load error once to
 * whichever callbacks match its name.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * This class is used to respond when the daily bonus or splash screen request fails on a network error.
 */
public class OverlayEvent extends Event {

    private static final String RequestDailyBonus = "requestDailyBonus";
    private static final String RequestSplashscreen = "requestSplashscreen";


    public OverlayEvent(Context context) {
        super(context);
    }

    /**
     * Connectivity is not checked here. Any name other than the two requests fires no callback,
     * but the event is still marked handled.
     */
    public void handleNetworkError(Context context) {
        if (!isNetworkErrorHandled()) {
            if (getName().equals(RequestDailyBonus)) {
                PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
            } else if (getName().equals(RequestSplashscreen)) {
                PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
            }

            setNetworkErrorHandled(true);
        }
    }

    public void setRequestDailyBonus() {
        setName(RequestDailyBonus);
    }

    public void setRequestSplashscreen() {
        setName(RequestSplashscreen);
    }
}
