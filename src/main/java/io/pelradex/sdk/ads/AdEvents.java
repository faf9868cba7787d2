/*
 * Builds one analytics event per ad lifecycle step and hands it to the SDK's event tracker. Each
 * public method picks a format builder, which reads the request id, video location and reward type
 * from the AdMobManager singleton at the moment of the call. So an event reports whatever request
 * that format holds when it is sent. Some methods then add ad unit or revenue data before
 * tracking. The more-apps events skip the shared builder and so carry no network.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.events.Event;

/**
 * Tracks the ad lifecycle events. Each event carries the network and the id of the request it
 * belongs to; rewarded video events also carry the video's location and reward type, and
 * interstitial events the condition id they were shown for. The event names are the reserved ad
 * event names of EventManager ("rewardedVideo..." for the rewardVideo methods).
 */
public class AdEvents {

    /**
     * Base builder for every banner, interstitial and rewarded video event, and for
     * advertisementInitialized, so each of them has the "network" key.
     */
    private static Event createEvent(Context context, String name) {
        Event event = new Event(context);
        event.setName(name);
        event.addCustomData("network", AdManager.AdMob);
        return event;
    }

    private static Event createBannerEvent(Context context, String name) {
        Event event = createEvent(context, name);
        // When the banner holds no request id, the event goes out without a requestId key instead
        // of with an empty one.
        if (AdMobManager.getInstance().getAdMobBanner().getBannerRequestId() != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobBanner().getBannerRequestId());
        }
        return event;
    }

    private static Event createInterstitialEvent(Context context, String name, int conditionId) {
        Event event = createEvent(context, name);
        // The condition id is always added, whatever its value; only the request id is optional.
        event.addCustomData("conditionId", conditionId);
        if (AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId() != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId());
        }
        return event;
    }

    private static Event createRewardVideoEvent(Context context, String name) {
        Event event = createEvent(context, name);
        // Each of the three values is checked separately, so an event can carry any mix of
        // requestId, location and rewardType.
        if (AdMobManager.getInstance().getAdMobRewardedVideo().getRewardVideoRequestId() != null) {
            event.addCustomData("requestId", AdMobManager.getInstance().getAdMobRewardedVideo().getRewardVideoRequestId());
        }
        if (AdMobManager.getInstance().getAdMobRewardedVideo().getVideoLocation() != null) {
            event.addCustomData("location", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoLocation());
        }
        if (AdMobManager.getInstance().getAdMobRewardedVideo().getVideoRewardType() != null) {
            event.addCustomData("rewardType", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoRewardType());
        }
        return event;
    }

    /**
     * Only the ad unit is optional; isPriority is always added. For example, a call with a null ad
     * unit and false yields just isPriority=false.
     */
    private static void addAdUnit(Event event, String adUnitId, boolean isPriority) {
        if (adUnitId != null) {
            event.addCustomData("adUnitId", adUnitId);
        }
        event.addCustomData("isPriority", isPriority);
    }

    /**
     * The three revenue values are passed through as given, with no check or conversion, so their
     * units are whatever the caller reports.
     */
    private static void addRevenue(Event event, String currencyCode, int precisionType, long valueMicros) {
        event.addCustomData("currencyCode", currencyCode);
        event.addCustomData("precisionType", precisionType);
        event.addCustomData("valueMicros", valueMicros);
    }

    /**
     * Every event in this class, more-apps included, is sent through here, so a change to delivery
     * affects all ad events at once.
     */
    private static void track(Context context, Event event) {
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * AdMobManager.initialise sends this after starting the formats and before notifying
     * AdsInitialized.
     */
    public static void advertisementInitialized(Context context) {
        track(context, createEvent(context, "advertisementInitialized"));
    }

    //region Banner
    public static void bannerAvailable(Context context) {
        track(context, createBannerEvent(context, "bannerAvailable"));
    }

    public static void bannerNotAvailable(Context context) {
        track(context, createBannerEvent(context, "bannerNotAvailable"));
    }

    /**
     * The ad unit and priority flag are added after the request id, so a request event carries the
     * id that is current when the call is made.
     */
    public static void bannerRequested(Context context, String adUnitId, boolean isPriority) {
        Event event = createBannerEvent(context, "bannerRequested");
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void bannerDidDisplay(Context context, String adUnitId, boolean isPriority) {
        Event event = createBannerEvent(context, "bannerDidDisplay");
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void bannerDidNotDisplay(Context context) {
        track(context, createBannerEvent(context, "bannerDidNotDisplay"));
    }

    public static void bannerDidClick(Context context) {
        track(context, createBannerEvent(context, "bannerDidClick"));
    }

    public static void bannerDidHide(Context context) {
        track(context, createBannerEvent(context, "bannerDidHide"));
    }

    /**
     * Revenue events add no ad unit, so the ad unit can be linked only through the requestId, when
     * one is set.
     */
    public static void bannerDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        Event event = createBannerEvent(context, "bannerDidMonetize");
        addRevenue(event, currencyCode, precisionType, valueMicros);
        track(context, event);
    }
    //endregion

    //region Interstitial
    public static void interstitialAvailable(Context context, int conditionId) {
        track(context, createInterstitialEvent(context, "interstitialAvailable", conditionId));
    }

    public static void interstitialNotAvailable(Context context, int conditionId) {
        track(context, createInterstitialEvent(context, "interstitialNotAvailable", conditionId));
    }

    public static void interstitialRequested(Context context, int conditionId, String adUnitId, boolean isPriority) {
        Event event = createInterstitialEvent(context, "interstitialRequested", conditionId);
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void interstitialDidDisplay(Context context, int conditionId, String adUnitId, boolean isPriority) {
        Event event = createInterstitialEvent(context, "interstitialDidDisplay", conditionId);
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void interstitialDidNotDisplay(Context context, int conditionId) {
        track(context, createInterstitialEvent(context, "interstitialDidNotDisplay", conditionId));
    }

    public static void interstitialDidClick(Context context, int conditionId) {
        track(context, createInterstitialEvent(context, "interstitialDidClick", conditionId));
    }

    public static void interstitialDidClose(Context context, int conditionId) {
        track(context, createInterstitialEvent(context, "interstitialDidClose", conditionId));
    }

    /**
     * Unlike the other interstitial methods, this one takes no condition id; it reports the one
     * the interstitial object last stored.
     */
    public static void interstitialDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        Event event = createInterstitialEvent(context, "interstitialDidMonetize", AdMobManager.getInstance().getAdMobInterstitial().getConditionId());
        addRevenue(event, currencyCode, precisionType, valueMicros);
        track(context, event);
    }
    //endregion

    //region Rewarded video
    public static void rewardVideoAvailable(Context context) {
        // The rewarded video methods are named "rewardVideo", but the event names they send start
        // with "rewardedVideo".
        track(context, createRewardVideoEvent(context, "rewardedVideoAvailable"));
    }

    public static void rewardVideoNotAvailable(Context context) {
        track(context, createRewardVideoEvent(context, "rewardedVideoNotAvailable"));
    }

    /**
     * This is the one rewarded video method whose name begins with "rewardedVideo"; its event name
     * follows the same pattern as the others.
     */
    public static void rewardedVideoRequested(Context context, String adUnitId, boolean isPriority) {
        Event event = createRewardVideoEvent(context, "rewardedVideoRequested");
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void rewardVideoDidDisplay(Context context, String adUnitId, boolean isPriority) {
        Event event = createRewardVideoEvent(context, "rewardedVideoDidDisplay");
        addAdUnit(event, adUnitId, isPriority);
        track(context, event);
    }

    public static void rewardVideoDidNotDisplay(Context context) {
        track(context, createRewardVideoEvent(context, "rewardedVideoDidNotDisplay"));
    }

    public static void rewardVideoDidClickPlay(Context context) {
        track(context, createRewardVideoEvent(context, "rewardedVideoDidClickPlay"));
    }

    /**
     * Sent when the video closes after the reward was earned; the reward goes with it.
     */
    public static void rewardVideoDidClose(Context context) {
        // A close event carries the same location and reward type as the others, plus the reward
        // when one is stored.
        Event event = createRewardVideoEvent(context, "rewardedVideoDidClose");
        // When no reward is stored, the event is sent without a reward key.
        if (AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward() != null) {
            event.addCustomData("reward", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward());
        }
        track(context, event);
    }

    /**
     * Sent when the video closes before the reward was earned.
     */
    public static void rewardVideoDidDismiss(Context context) {
        // No reward is read here, so a dismissed video's event never has a reward key.
        track(context, createRewardVideoEvent(context, "rewardedVideoDidDismiss"));
    }

    public static void rewardVideoDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        Event event = createRewardVideoEvent(context, "rewardedVideoDidMonetize");
        addRevenue(event, currencyCode, precisionType, valueMicros);
        track(context, event);
    }
    //endregion

    //region More apps
    public static void moreAppsDidDisplay(Context context) {
        // Built directly, without createEvent, so there is no network or request id; only the name
        // is set.
        Event event = new Event(context);
        event.setName("moreAppsDidDisplay");
        track(context, event);
    }

    public static void moreAppsDidClose(Context context) {
        Event event = new Event(context);
        event.setName("moreAppsDidClose");
        track(context, event);
    }
    //endregion
}
