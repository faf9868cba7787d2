package io.pelradex.sdk.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton that owns the AdMob banner, interstitial and rewarded video, the priority ad
 * configurations they choose from, and the background handler they build requests on. The three
 * ad objects exist from the start, but each reports AdNotAvailable until initialise has started
 * it.
 */
public class AdMobManager extends BaseAdManagerImplementation {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * built manager.
     */
    private static volatile AdMobManager mInstance;
    private static final Object lock = new Object();

    public boolean initialised;

    private final AdMobBanner adMobBanner = new AdMobBanner();
    private final AdMobInterstitial adMobInterstitial = new AdMobInterstitial();
    private final AdMobRewardedVideo adMobRewardedVideo = new AdMobRewardedVideo();

    /**
     * Starts empty, so getPriorityAdConfig returns null until initialise gets a list. The given
     * list is kept by reference, not copied, so later changes by the caller show here.
     */
    private ArrayList<PriorityAdConfig> priorityAdConfigs = new ArrayList<>();
    private PriorityAdConfig selectedBannerPriorityConfig;
    private PriorityAdConfig selectedInterstitialPriorityConfig;
    private PriorityAdConfig selectedRewardVideoPriorityConfig;

    /**
     * Sent as custom targeting with every request: the plugin and SDK versions and the device
     * info given to initialise.
     */
    private final Map<String, String> sdkTargeting = new HashMap<>();

    /**
     * One background thread serves the singleton for its whole life. This class never quits it.
     */
    private final HandlerThread handlerThread = new HandlerThread("AdMobHandlerThread");
    private final Handler handler;

    private AdMobManager() {
        // The thread must run before its looper can back the handler.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static AdMobManager getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AdMobManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts the ad formats that have an ad unit id and reports the ads as initialised. admobInfo
     * holds the AdMob "appId" and "bannerAdUnitId"; the plugin version, device info and SDK
     * version (each may be null) go as custom targeting with every request. The priority ad
     * configurations are tried before the default ad units.
     */
    public void initialise(Context context, String interstitialAdUnitId, String rewardedVideoAdUnitId, String pluginVersion, Map<String, String> deviceInfo, String sdkVersion, Map<String, String> admobInfo, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        LoggingUtil.d("Initialising AdMob with app id: " + (admobInfo != null ? admobInfo.get("appId") : null));

        // A null list keeps the earlier configurations; a non-null one replaces them.
        if (priorityAdConfigs != null) {
            this.priorityAdConfigs = priorityAdConfigs;
        }

        if (pluginVersion != null) {
            sdkTargeting.put("pluginVersion", pluginVersion);
        }
        if (sdkVersion != null) {
            sdkTargeting.put("sdkVersion", sdkVersion);
        }
        // deviceInfo goes in after the versions, so a deviceInfo key "sdkVersion" overwrites the
        // SDK version. Entries from earlier calls are kept.
        if (deviceInfo != null) {
            sdkTargeting.putAll(deviceInfo);
        }

        // All three get this manager before any start runs, including formats that are never
        // started.
        adMobBanner.initialise(context, this);
        adMobInterstitial.initialise(context, this);
        adMobRewardedVideo.initialise(context, this);

        // A null admobInfo, or one without "bannerAdUnitId", leaves the banner unstarted.
        String bannerAdUnitId = admobInfo != null ? admobInfo.get("bannerAdUnitId") : null;
        if (bannerAdUnitId != null) {
            adMobBanner.start(context, bannerAdUnitId, null, adMobMediationNetworks);
        }
        if (interstitialAdUnitId != null) {
            adMobInterstitial.start(context, interstitialAdUnitId, null, adMobMediationNetworks);
        }
        if (rewardedVideoAdUnitId != null) {
            adMobRewardedVideo.start(context, rewardedVideoAdUnitId, null, adMobMediationNetworks);
        }

        // Set before the events so callbacks triggered by them already see the ads as initialised.
        initialised = true;

        // Both fire even when no format had an ad unit id.
        AdEvents.advertisementInitialized(context);
        PelradexSDK.getInstance(context).getAdCallbacks().AdsInitialized();
    }

    //region Banner
    public void requestAdMobBanner(Context context, String position, String adSize) {
        adMobBanner.request(context, position, adSize);
    }

    public void showAdMobBanner(Context context) {
        adMobBanner.show(context);
    }

    public void hideAdMobBanner(Context context) {
        adMobBanner.hide(context);
    }
    //endregion

    //region Interstitial and rewarded video
    public void requestAdMobInterstitial(Context context) {
        adMobInterstitial.request(context, AdManager.INTERSTITIAL, AdManager.AdMob);
    }

    public void showAdMobInterstitial(Context context) {
        adMobInterstitial.show(context);
    }

    public void requestAdMobRewardVideo(Context context) {
        adMobRewardedVideo.request(context, AdManager.REWARD_VIDEO, AdManager.AdMob);
    }

    public void showAdMobRewardVideo(Context context) {
        adMobRewardedVideo.show(context);
    }

    /**
     * An interstitial or rewarded video counts as available once its ad has loaded; a banner once
     * its last load succeeded.
     */
    public boolean isAdAvailable(Context context, String type) {
        // A null type throws NullPointerException from the string switch.
        switch (type) {
            case AdManager.BANNER:
                // This is the stored flag; no load state is queried.
                return adMobBanner.isBannerEnabled;
            case AdManager.INTERSTITIAL:
                // Either the AdMob or the Ad Manager interstitial being loaded is enough.
                return (adMobInterstitial.getInterstitialAd() != null && adMobInterstitial.getInterstitialAd().isLoaded())
                        || (adMobInterstitial.getPublisherInterstitialAd() != null && adMobInterstitial.getPublisherInterstitialAd().isLoaded());
            case AdManager.REWARD_VIDEO:
                return adMobRewardedVideo.getRewardedVideoAd() != null && adMobRewardedVideo.getRewardedVideoAd().isLoaded();
            default:
                return false;
        }
    }
    //endregion

    //region Priority ad configurations

    /**
     * The first configuration for this ad type that still has fill and impressions left, or null
     * when the default ad unit should be used.
     */
    public PriorityAdConfig getPriorityAdConfig(String adType) {
        // List order is priority order: the first match wins. Configurations without fill or with
        // zero impressions are skipped.
        for (PriorityAdConfig priorityAdConfig : priorityAdConfigs) {
            if (adType.equals(priorityAdConfig.getAdType()) && priorityAdConfig.hasFill() && priorityAdConfig.getImpressions() > 0) {
                return priorityAdConfig;
            }
        }
        return null;
    }

    /**
     * Makes every configuration of this ad type eligible again after a load succeeded.
     */
    public void resetPriorityAdConfigsFillSettings(String adType) {
        // Only fill is reset; impressions are left alone, so a configuration at zero impressions
        // stays skipped.
        for (PriorityAdConfig priorityAdConfig : priorityAdConfigs) {
            if (adType.equals(priorityAdConfig.getAdType())) {
                priorityAdConfig.setHasFill(true);
            }
        }
    }

    public PriorityAdConfig getSelectedBannerPriorityConfig() {
        return selectedBannerPriorityConfig;
    }

    public void setSelectedBannerPriorityConfig(PriorityAdConfig selectedBannerPriorityConfig) {
        this.selectedBannerPriorityConfig = selectedBannerPriorityConfig;
    }

    public PriorityAdConfig getSelectedInterstitialPriorityConfig() {
        return selectedInterstitialPriorityConfig;
    }

    public void setSelectedInterstitialPriorityConfig(PriorityAdConfig selectedInterstitialPriorityConfig) {
        this.selectedInterstitialPriorityConfig = selectedInterstitialPriorityConfig;
    }

    public PriorityAdConfig getSelectedRewardVideoPriorityConfig() {
        return selectedRewardVideoPriorityConfig;
    }

    public void setSelectedRewardVideoPriorityConfig(PriorityAdConfig selectedRewardVideoPriorityConfig) {
        this.selectedRewardVideoPriorityConfig = selectedRewardVideoPriorityConfig;
    }
    //endregion

    //region Requests

    /**
     * Reads the stored GDPR status, -1 when nothing is stored. Only 2 and 3 allow personalised
     * ads.
     */
    private boolean checkPersonalisedAdsPermission(Context context) {
        // With the default of -1, ads stay non-personalised until a status is stored.
        int gdprStatus = PelradexSDK.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);
        return gdprStatus == 2 || gdprStatus == 3;
    }

    /**
     * AdManager.testDeviceId holds a JSON array of device ids; a plain id is taken as one device.
     */
    private ArrayList<String> getTestDevices() {
        ArrayList<String> testDevices = new ArrayList<>();
        if (AdManager.testDeviceId != null) {
            try {
                // For example, a JSON array of two ids gives two devices. A plain id fails to
                // parse and is added whole. Ids parsed before a failure stay in the list.
                JSONArray devices = new JSONArray(AdManager.testDeviceId);
                for (int i = 0; i < devices.length(); i++) {
                    testDevices.add(devices.getString(i));
                }
            } catch (JSONException e) {
                testDevices.add(AdManager.testDeviceId);
            }
        }
        return testDevices;
    }

    /**
     * Builds an AdMob request. The targeting goes in the AdMob adapter's extras, with "npa" set to
     * "1" when the user has not allowed personalised ads.
     */
    public AdRequest getAdMobAdRequest(Context context, Map<String, String> customTargeting) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // sdkTargeting goes first, so a customTargeting entry with the same key replaces it. "npa"
        // goes last and overrides any "npa" given.
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : sdkTargeting.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        if (!checkPersonalisedAdsPermission(context)) {
            extras.putString("npa", "1");
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // The child-directed tag is only ever set to true here, never to false.
        if (PelradexSDK.getInstance(context).isCoppaEnabled()) {
            builder.tagForChildDirectedTreatment(true);
        }

        for (String testDevice : getTestDevices()) {
            builder.addTestDevice(testDevice);
        }

        return builder.build();
    }

    /**
     * Builds an Ad Manager request with the targeting as custom targeting; "npa" is "1" for
     * non-personalised ads and "0" otherwise.
     */
    public PublisherAdRequest getAdManagerAdRequest(Context context, Map<String, String> customTargeting) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        for (Map.Entry<String, String> entry : sdkTargeting.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        // Unlike the AdMob request, "npa" is always sent here, with either value.
        builder.addCustomTargeting("npa", checkPersonalisedAdsPermission(context) ? "0" : "1");

        if (PelradexSDK.getInstance(context).isCoppaEnabled()) {
            builder.tagForChildDirectedTreatment(true);
        }

        for (String testDevice : getTestDevices()) {
            builder.addTestDevice(testDevice);
        }

        return builder.build();
    }
    //endregion

    public Handler getHandler() {
        return handler;
    }

    public AdMobBanner getAdMobBanner() {
        return adMobBanner;
    }

    public AdMobInterstitial getAdMobInterstitial() {
        return adMobInterstitial;
    }

    public AdMobRewardedVideo getAdMobRewardedVideo() {
        return adMobRewardedVideo;
    }
}
