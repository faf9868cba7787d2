package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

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
     * This runs once per event and maps the request name to its error callback. Any other name
     * gets no callback but is still marked handled.
     */
    public void handleNetworkError(Context context) {
        if (!isNetworkErrorHandled()) {
            if (getName().equals(RequestDailyBonus)) {
                SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
            } else if (getName().equals(RequestSplashscreen)) {
                SpilSdk.getInstance(context).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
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
