package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton that gates ad requests on the "ads" feature flag and forwards them to
 * AdMobManager.
 */
public class AdManager {
    public static final String FEATURE_NAME = "ads";


    /**
     * volatile with the double check in getInstance makes sure other threads see a fully built
     * instance.
     */
    private static volatile AdManager mInstance;
    private static final Object lock = new Object();

    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARD_VIDEO = "rewardVideo";

    public static final String AdMob = "AdMob";
    public static final String DFP = "DFP";
    /**
     * This constant shares the class name; inside the class, AdManager in an expression refers to
     * this String.
     */
    public static final String AdManager = "AdManager";
    public static String testDeviceId = null;

    public boolean isBannerShowing = false;
    public boolean isFullScreenAdShowing = false;

    /**
     * Unix time in seconds; requestInterstitial rejects requests up to and including this moment.
     * At 0, any current time passes.
     */
    public long nextTimestampInterstitial = 0;


    public static AdManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AdManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Request a banner ad to be loaded.
     *
     * @param context Activity context from which the functionality is called from
     */
    public void requestBannerAd(Context context, String bannerAdUnitId, String bannerLocation) {

        try{

            if(AdMobManager.getInstance().initialised){
                AdMobManager.getInstance().requestAdMobBanner(context, bannerAdUnitId, bannerLocation);
            }
            else{
                LoggingUtil.e("Failed to request banner ad. Make sure either AdMob is enabled.");
            }
        }
        catch(NoClassDefFoundError e){
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!" );
        }

    }

    /**
     * Hides a banner ad that is currently being served in the activity from which this function is called
     *
     * @param context Activity context
     */
        public void hideBannerAd(Context context){

            try{
                if(AdMobManager.getInstance().initialised){
                    AdMobManager.getInstance().hideAdMobBanner(context);
                }
                else{
                    LoggingUtil.e("Failed to hide banner ad. Make sure either AdMob is enabled.");
                }
            }
            catch(NoClassDefFoundError e){
                LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!" );
            }
        }

    /**
     * Shows a banner ad that is currently being served in the activity from which this function is called
     *
     * @param context Activity context
     */
    public void showBannerAd(Context context){

        try{

            if(AdMobManager.getInstance().initialised){
                AdMobManager.getInstance().showAdMobBanner(context);
            }
            else{
                LoggingUtil.e("Failed to show banner ad. Make sure either AdMob is enabled.");
            }
        }
        catch(NoClassDefFoundError e){
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!" );
        }

    }

    private void showAdMob(Context context, String type, String location, String rewardItem){
        // Any type other than INTERSTITIAL is shown as a rewarded video.
        if(type.equals(INTERSTITIAL)) {
            AdMobManager.getInstance().showAdMobInterstitial(context);
        }
        else {
            // Null location or reward leaves the values set earlier, for example by
            // requestRewardVideo, in place.
            if(location != null)
                AdMobManager.getInstance().getAdMobRewardedVideo().setVideoLocation(location);

            if(rewardItem != null)
                AdMobManager.getInstance().getAdMobRewardedVideo().setVideoRewardType(rewardItem);

            AdMobManager.getInstance().showAdMobRewardVideo(context);
        }
    }

    public boolean isAdAvailable(Context context, String type) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return false;

        if(AdMobManager.getInstance().initialised) {
            return AdMobManager.getInstance().isAdAvailable(context, type);
        }
        return false;
    }

    /**
     * Initialises the AdMob SDK if it has not been initialised yet.
     *
     * @param context Activity context from which the functionality is called from
     * @param interstitialAdUnitId AdMob ad unit ID for the interstitial unit
     * @param rewardedVideoAdUnitId AdMob ad unit ID for the rewarded video unit
     * @param adMobMediationNetworks available mediation networks
     * @param placementData the placement configurations
     */
    public void startAdMob(Context context, String interstitialAdUnitId, String rewardedVideoAdUnitId, String pelradexPluginVersion, Map<String, String> pelradexDeviceInfo, String sdkVersion, Map<String, String> admobInfo, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> placementData){
        // Repeat calls are ignored, so changed unit ids or placements after the first start have
        // no effect.
        if(AdMobManager.getInstance().initialised)
            return;
        AdMobManager.getInstance().initialise(context, interstitialAdUnitId, rewardedVideoAdUnitId, pelradexPluginVersion, pelradexDeviceInfo, sdkVersion, admobInfo, adMobMediationNetworks, placementData);
    }

    /**
     * Checks whether an ad with the provided type is currently being shown
     *
     * @param type Ad type that will be checked
     *
     * @return True when an ad with the provided type is currently being shown, false otherwise
     */
    public boolean checkAdIsShowing(String type) {
        // Interstitials and rewarded videos share one full-screen flag, so either one showing
        // blocks an interstitial request.
        switch (type) {
            case BANNER: return isBannerShowing;
            case INTERSTITIAL:
            case REWARD_VIDEO: return isFullScreenAdShowing;
            default: return false;
        }
    }

    /**
     * Plays an interstitial ad if available.
     *
     * @param context Activity context from which the functionality is called from
     */
    public void playInterstitial(Context context) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            return;
        }

        try{
            // Plays only once requestAd has marked the interstitial enabled; otherwise this is
            // only logged and no callback fires.
            if(AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled){
                LoggingUtil.d("Play Interstitial AdMob");
                showAdMob(context, INTERSTITIAL, null, null);
            }
            else{
                LoggingUtil.d("Play Interstitial called but AdMob interstitials are not enabled.");
            }
        }
        catch(NoClassDefFoundError e){
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!" );
        }

    }

    /**
     * Plays an reward video ad if available.
     *
     * @param context Activity context from which the functionality is called from
     * @param location Location of the video in order to receive correct rewards
     * @param reward Reward type
     */
    public void playVideo(Context context, String location, String reward) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
            return;
        }

        try{
            if(AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled){
                LoggingUtil.d("Play Video AdMob");
                // The click event is tracked before the video is shown.
                AdEvents.rewardVideoDidClickPlay(context);
                showAdMob(context, REWARD_VIDEO, location, reward);
            }
            else{
                LoggingUtil.d("Play Video called but AdMob are not enabled." );
            }
        }
        catch(NoClassDefFoundError e){
            LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!" );
        }

    }

    /**
     * Requests the Pelradex MoreApps
     */
    public void requestMoreApps(Context context){
        PelradexMoreAppsManager.getInstance().requestPelradexMoreApps(context);
    }

    /**
     * Plays the Pelradex MoreApps
     */
    public void playMoreApps(Context context){
        if(PelradexMoreAppsManager.getInstance().isMoreAppsEnabled){
            PelradexMoreAppsManager.getInstance().showPelradexMoreApps(context);
        }
        else{
            LoggingUtil.d("Play MoreApps called but Pelradex More Apps not enabled requested yet." );
        }
    }

    /**
     * Request an interstitial ad to be loaded.
     *
     * @param context Activity context from which the functionality is called from
     */
    public void requestInterstitial(Context context) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            return;
        }

        // This exits without any callback, unlike the feature-off and cooldown cases, which report
        // AdNotAvailable.
        if(checkAdIsShowing(INTERSTITIAL)) {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
            return;
        }

        // Seconds, to match nextTimestampInterstitial. For example, a deadline of 1000 rejects a
        // request at 1000 and allows one at 1001.
        long timestamp = System.currentTimeMillis() / 1000L;
        if(timestamp <= nextTimestampInterstitial) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            return;
        }

        // The request is only tracked as an event here; no AdMob load starts from this method.
        AdvertisementEvent advertisementEvent = new AdvertisementEvent(context);
        advertisementEvent.setRequestInterstitial();
        // The requestId is attached only once AdMob is initialised, because the interstitial
        // request id lives there.
        if(AdMobManager.getInstance().initialised) {
            advertisementEvent.addCustomData("requestId", AdMobManager.getInstance().getAdMobInterstitial().getInterstitialRequestId());
        }

        PelradexSDK.getInstance(context).trackEvent(advertisementEvent, null);
    }

    /***
     * Request a reward-video ad to be loaded.
     *
     * @param context Activity context from which the functionality is called from
     * @param location Location of the video in order to reward the user correctly
     * @param reward Reward type
     */
    public void requestRewardVideo(Context context, String location, String reward) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
            return;
        }

        AdvertisementEvent advertisementEvent = new AdvertisementEvent(context);
        advertisementEvent.setRequestRewardVideo();
        if(location != null) {
            advertisementEvent.addCustomData("location", location);
            AdMobManager.getInstance().getAdMobRewardedVideo().setVideoLocation(location);
        }

        if(reward != null) {
            advertisementEvent.addCustomData("rewardType", reward);
            AdMobManager.getInstance().getAdMobRewardedVideo().setVideoRewardType(reward);
        }

        // A new id is made per request and stored on the rewarded video, so later events can be
        // matched to this request.
        String uniqueRequestId = UUID.randomUUID().toString();
        AdMobManager.getInstance().getAdMobRewardedVideo().setRewardVideoRequestId(uniqueRequestId);

        advertisementEvent.addCustomData("requestId", uniqueRequestId);

        PelradexSDK.getInstance(context).trackEvent(advertisementEvent, null);
    }

    /**
     * Requests an ad from the network provider
     *
     * @param context Activity context from which the functionality is called from
     * @param network Ad network provider (AdMob)
     * @param type Ad type
     * @param conditionId Condition id of the interstitial; 0 when there is none
     *
     * */
    public void requestAd(Context context, String network, String type, int conditionId) {
        LoggingUtil.d(network + " Ad requested! Type = " + type);
        try {
                // Video is disabled up front; it is re-enabled only once a new load succeeds, so
                // an older ad is not played against this request.
                if(type.equals(REWARD_VIDEO)) {
                    AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
                }

                switch (network) {
                    case AdMob: {
                    if(type.equals(INTERSTITIAL)) {
                        //With a condition id the interstitial is enabled and played right away
                        if(conditionId != 0) {
                            AdMobManager.getInstance().getAdMobInterstitial().setConditionId(conditionId);
                            AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = true;
                            playInterstitial(context);
                        }
                        //otherwise check if we have loaded an ad
                        else {
                            if(AdMobManager.getInstance().isAdAvailable(context, INTERSTITIAL)) {
                                AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = true;
                                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(INTERSTITIAL);
                            }

                            else {
                                // AdNotAvailable is reported before the load starts, so an ad that
                                // loads later is announced by a separate callback.
                                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
                                AdMobManager.getInstance().requestAdMobInterstitial(context);
                            }
                        }
                    }
                    else {
                        AdMobManager.getInstance().requestAdMobRewardVideo(context);
                    }
                    break;
                }
            }

            //For Unit Testing Only
            if(PelradexSDK.getInstance(context).isUnitTesting()) {
                if(type.equals(REWARD_VIDEO)) {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable(type);
                }
                else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(type);
                }
            }

            }catch (NoClassDefFoundError e) {
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(type);
                LoggingUtil.e("One or more modules not included! Check the stacktrace to see which module you are missing!");
            }
    }
}
