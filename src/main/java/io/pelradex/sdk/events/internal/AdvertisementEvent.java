/*
 * Advertisement request event whose name comes from one of three setters, and which on a network
 * failure tells the app's ad callbacks that a reward video or interstitial is unavailable.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

public class AdvertisementEvent extends Event {

    public static final String AdvertisementInit = "advertisementInit";
    public static final String RequestInterstitial = "requestInterstitial";
    public static final String RequestRewardVideo = "requestRewardVideo";

    public AdvertisementEvent(Context context) {
        super(context);
    }

    @Override
    public void handleNetworkError(Context context) {
        // Needs a name set beforehand, since getName() is dereferenced; reports at most once per
        // event through the handled flag and does nothing for the init request or any other name.
        if (getName().equals(AdvertisementEvent.RequestRewardVideo) && !isNetworkErrorHandled()) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            setNetworkErrorHandled(true);
        } else if (getName().equals(AdvertisementEvent.RequestInterstitial) && !isNetworkErrorHandled()) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            setNetworkErrorHandled(true);
        }
    }

    public void setRequestAdvertisementInit() {
        setName(AdvertisementInit);
    }

    public void setRequestInterstitial() {
        setName(RequestInterstitial);
    }

    public void setRequestRewardVideo() {
        setName(RequestRewardVideo);
    }
}
