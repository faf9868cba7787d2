/*
 * Runs the lifecycle of one rewarded video through the Google Mobile Ads rewarded API, reporting
 * each step to the SDK's ad callbacks and to AdEvents. start stores the default ad unit and
 * targeting and enables the module. initialise stores the manager and builds the load, show and
 * paid-event listeners; it must run before request or show, since both use the manager and those
 * listeners. request posts work to the manager's handler: it picks a priority config or falls back
 * to the default unit, creates a new RewardedAd, then loads it on the UI thread with server-side
 * verification data attached. show plays a loaded ad either directly or by launching
 * AdMobAdActivity, while the shared full-screen flag in AdManager keeps requests and shows from
 * overlapping.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobRewardedVideo extends BaseAdView {
    /**
     * Default ad unit, set by start and used whenever the manager returns no priority config; it
     * is also the id reported when a default ad opens.
     */
    private String rewardVideoAdUnitId;
    /**
     * Filled by onUserEarnedReward; onRewardedAdClosed uses whether it is null to choose between
     * the dismiss and close events.
     */
    private JSONObject videoReward;
    private Map<String, String> adMobRewardVideoCustomTargeting;
    /**
     * Replaced by a new instance on every request run, so show always works on the ad from the
     * latest request.
     */
    private RewardedAd rewardedVideoAd;
    private String videoRewardType;
    private String rewardVideoRequestId;
    private String videoLocation;
    /**
     * Set true when a load succeeds or the ad is already loaded, and false when a default load
     * fails or show finds nothing loaded.
     */
    public boolean isVideoEnabled = false;

    private AdMobManager adMobManager;
    /**
     * Gate checked first by request and show; only start sets it, so both report AdNotAvailable
     * until start has run.
     */
    private boolean isRewardVideoModuleEnabled;

    private RewardedAdCallback rewardedVideoAdListener;

    private RewardedAdLoadCallback rewardedVideoAdLoadListener;
    private OnPaidEventListener rewardedVideoPaidEventListener;


    /**
     * Builds the JSON that request passes as custom data for server-side verification. The device
     * id is left out when COPPA is enabled. Each external id becomes its own object, so a map
     * {a=1} adds "externalIds":[{"provider":"a","id":"1"}]. On a JSONException the fields added so
     * far are still returned.
     */
    private JSONObject configureServerValidationParameters(final Context context) {
        JSONObject customData = new JSONObject();
        try {
            if(!PelradexSDK.getInstance(context).isCoppaEnabled()) {
                customData.put("deviceId", PelradexSDK.getInstance(context).getDeviceId());
            }
            customData.put("uid", PelradexSDK.getInstance(context).getPelradexUID());
            customData.put("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
            customData.put("os", "Android");

            JSONArray externalIds = new JSONArray();
            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject externalId = new JSONObject();
                externalId.put("provider", entry.getKey());
                externalId.put("id", entry.getValue());
                externalIds.put(externalId);
            }
            customData.put("externalIds", externalIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customData;
    }

    public Map<String, String> getAdMobRewardVideoCustomTargeting() {
        return adMobRewardVideoCustomTargeting;
    }

    public String getRewardVideoAdUnitId() {
        return rewardVideoAdUnitId;
    }

    public String getRewardVideoRequestId() {
        return rewardVideoRequestId;
    }

    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public RewardedAdCallback getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public JSONObject getVideoReward() {
        return videoReward;
    }

    public String getVideoRewardType() {
        return videoRewardType;
    }

    @Override
    public void hide(Context context) {
    }


    @Override
    public void initialise(final Context context, BaseAdManagerImplementation adManagerImplementation) {

        this.adMobManager = (AdMobManager) adManagerImplementation;

        rewardedVideoAdLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LoggingUtil.v("Called AdMobManager.onRewardedVideoAdLoaded()");
                LoggingUtil.d("Ad is available");

                AdMobRewardedVideo.this.isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                AdMobRewardedVideo.this.adMobManager.resetPriorityAdConfigsFillSettings("rewardVideo");
                AdEvents.rewardVideoAvailable(context);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Clears the full-screen flag so a later request or show is not blocked.
                AdManager.getInstance().isFullScreenAdShowing = false;

                LoggingUtil.v("Called AdMobManager.onRewardedVideoAdFailedToLoad(int i)");
                LoggingUtil.d("No ad available: reward video. Error: " + errorCode);
                AdEvents.rewardVideoNotAvailable(context);

                if (AdMobRewardedVideo.this.adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority rewarded video ad.");
                    AdMobRewardedVideo.this.adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    AdMobRewardedVideo.this.adMobManager.requestAdMobRewardVideo(context);
                } else {
                    isVideoEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        };

        rewardedVideoAdListener = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                AdManager.getInstance().isFullScreenAdShowing = true;
                if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                    LoggingUtil.d("Default rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, rewardVideoAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId(), true);
                    adMobManager.getSelectedRewardVideoPriorityConfig().setImpressions(adMobManager.getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                AdManager.getInstance().isFullScreenAdShowing = false;
                if (AdMobRewardedVideo.this.videoReward == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "close");
                }
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                AdMobRewardedVideo.this.videoReward = new JSONObject();
                try {
                    videoReward.put("currencyName", rewardItem.getType());
                    videoReward.put("currencyId", rewardItem.getType());
                    videoReward.put("reward", String.valueOf(rewardItem.getAmount()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                AdManager.getInstance().isFullScreenAdShowing = false;
                LoggingUtil.d("Ad failed to display with error code: " + errorCode);
                AdEvents.rewardVideoDidNotDisplay(context);
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                if (AdMobAdActivity.activity != null) {
                    AdMobAdActivity.activity.finish();
                }
            }
        };

        rewardedVideoPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Passes the revenue fields through unchanged; the value is in micros of the given
                // currency code.
                AdEvents.rewardVideoDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };

    }

    @Override
    public void request(final Context context, String adType, String adProvider) {

        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // Replacing rewardedVideoAd while it is on screen would swap the ad that the open
        // callbacks refer to.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Requesting a rewarded video while one is already showing is not allowed");
            return;
        }

        Activity activity;
        try {
            // An Activity is needed for runOnUiThread, and a non-Activity context fails here with
            // a ClassCastException.
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        try {
            // Choosing the config and creating the ad run on the manager's handler, while the load
            // itself runs on the UI thread.
            adMobManager.getHandler().post(new Runnable() {
                public void run() {

                    try {
                        // The choice is stored in the manager because the load, open and show
                        // paths read it later to count impressions or mark fill.
                        adMobManager.setSelectedRewardVideoPriorityConfig(adMobManager.getPriorityAdConfig("rewardVideo"));

                        String adUnitId = "";
                        boolean isPriority = false;
                        AdRequest adMobAdRequest = null;
                        PublisherAdRequest adManagerAdRequest = null;
                        String displayNetwork = "";

                        // The config's network decides which request type is built. A priority
                        // config naming any other network leaves the unit id and network empty, so
                        // the UI block below returns before loading and no availability callback
                        // fires.
                        if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                            if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdMob")) {
                                LoggingUtil.d("Priority rewarded video configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                                adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                                adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                                displayNetwork = "AdMob";
                                isPriority = true;
                            } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdManager")) {
                                LoggingUtil.d("Priority rewarded video configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                                adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                                adManagerAdRequest = adMobManager.getAdManagerAdRequest(context, adMobRewardVideoCustomTargeting);
                                displayNetwork = "AdManager";
                                isPriority = true;
                            }
                        } else {
                            LoggingUtil.d("No priority rewarded video configuration found. Using default configuration");
                            adMobManager.setSelectedRewardVideoPriorityConfig(null);
                            adUnitId = rewardVideoAdUnitId;
                            adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                            displayNetwork = "AdMob";
                            // isPriority is only true when a priority config was used. It is passed
                            // to the requested event to tell priority loads apart from default
                            // loads.
                            isPriority = false;
                        }

                        // Copies into final locals because the UI-thread Runnable can capture only
                        // effectively final variables.
                        final String finalAdUnitId = adUnitId;
                        rewardedVideoAd = new RewardedAd(context, finalAdUnitId);

                        final String finalDisplayNetwork = displayNetwork;
                        final AdRequest finalAdRequest = adMobAdRequest;
                        final boolean finalIsPriority = isPriority;
                        final PublisherAdRequest finalAdManagerAdRequest = adManagerAdRequest;

                        // Runs on the Activity's UI thread; the ad object above was made on the
                        // handler.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rewardedVideoAd != null) {
                                    // Verification sends the Pelradex UID as user id and the JSON
                                    // from configureServerValidationParameters as a string.
                                    JSONObject customData = configureServerValidationParameters(context);
                                    ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                                            .setUserId(PelradexSDK.getInstance(context).getPelradexUID())
                                            .setCustomData(customData.toString())
                                            .build();
                                    rewardedVideoAd.setServerSideVerificationOptions(options);

                                    // The paid listener is attached before loading so revenue from
                                    // this ad is reported.
                                    rewardedVideoAd.setOnPaidEventListener(rewardedVideoPaidEventListener);
                                    // Only load again if the ad isn't already loaded
                                    if (!rewardedVideoAd.isLoaded()) {

                                        // AdMob requests and AdManager requests use different
                                        // loadAd overloads, so the stored network picks the
                                        // matching request object.
                                        if (finalDisplayNetwork.equals("AdMob")) {
                                            rewardedVideoAd.loadAd(finalAdRequest, rewardedVideoAdLoadListener);
                                        } else if (finalDisplayNetwork.equals("AdManager")) {
                                            rewardedVideoAd.loadAd(finalAdManagerAdRequest, rewardedVideoAdLoadListener);
                                        } else {
                                            return;
                                        }
                                        // The requested event fires only after a load was actually
                                        // started.
                                        AdEvents.rewardedVideoRequested(context, finalAdUnitId, finalIsPriority);
                                    } else {
                                        LoggingUtil.d("Ad is available");
                                        // Reports availability straight away without starting
                                        // another load.
                                        AdMobRewardedVideo.this.isVideoEnabled = true;
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                                    }
                                } else {
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                }
                            }
                        });

                    } catch (NoClassDefFoundError | Exception e) {
                        // Also catches NoClassDefFoundError, raised when the ads library classes
                        // are not on the classpath, so the app keeps running and only logs.
                        e.printStackTrace();
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            // Same handling for failures while posting the Runnable to the handler.
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    public void setAdMobRewardVideoCustomTargeting(Map<String, String> adMobRewardVideoCustomTargeting) {
        this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
    }

    public void setRewardVideoRequestId(String rewardVideoRequestId) {
        this.rewardVideoRequestId = rewardVideoRequestId;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public void setVideoRewardType(String videoRewardType) {
        this.videoRewardType = videoRewardType;
    }

    @Override
    public void show(final Context context) {
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Showing a rewarded video while one is already showing is not allowed");
            return;
        }

        Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Nothing was requested yet; the selected priority config, read through the
                    // manager singleton, is marked unfilled so the next request can pick another.
                    if (rewardedVideoAd == null) {
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                        AdEvents.rewardVideoDidNotDisplay(context);
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }
                        return;
                    }

                    // The full-screen flag is set before showing so a request made meanwhile is
                    // turned away.
                    if (rewardedVideoAd.isLoaded()) {
                        LoggingUtil.d("Opening AdMob Reward Video Activity");
                        AdManager.getInstance().isFullScreenAdShowing = true;
                        // Ads served by the Unity mediation adapter are shown directly on the
                        // caller's Activity; all others open AdMobAdActivity with adType
                        // rewardVideo, and only that path sends AdStart here.
                        if (rewardedVideoAd.getResponseInfo() != null
                                && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName() != null
                                && (rewardedVideoAd.getResponseInfo().getMediationAdapterClassName()).equals("com.google.ads.mediation.unity.UnityAdapter")) {
                            rewardedVideoAd.show(activity, rewardedVideoAdListener);

                        } else {

                            Intent adMobIntent = new Intent(context, AdMobAdActivity.class);
                            adMobIntent.putExtra("adType", "rewardVideo");
                            adMobIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");

                            context.startActivity(adMobIntent);
                        }
                    } else {
                        // An ad exists but has not loaded, so availability is withdrawn and a
                        // selected priority config is marked unfilled.
                        LoggingUtil.d("No rewarded video ad loaded. Stopping show.");
                        AdMobRewardedVideo.this.isVideoEnabled = false;
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                        AdEvents.rewardVideoNotAvailable(context);
                        if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                            adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }
                    }
                } catch (Exception e) {
                    // Any error while showing is reported as a failed display and as no ad
                    // available.
                    e.printStackTrace();
                    AdEvents.rewardVideoDidNotDisplay(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        });
    }

    @Override
    public void start(Context context, String rewardVideoAdUnitId, Map<String, String> adMobRewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        try {
            this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
            this.rewardVideoAdUnitId = rewardVideoAdUnitId;

            this.isRewardVideoModuleEnabled = true;

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
}
