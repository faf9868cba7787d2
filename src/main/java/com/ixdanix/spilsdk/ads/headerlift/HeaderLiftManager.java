/*
 * Runs header-bidding ads as a process-wide singleton: a remote config is fetched, Prebid is set
 * up from it, and Google Ad Manager banner, interstitial and rewarded-video objects are built from
 * its network code and ad-unit ids. Call initialise first, then the start methods. Those build the
 * ad objects and trigger the request methods, and the show methods open HeaderLiftActivity or
 * change the banner's visibility. Each request builds its ad request and pushes consent to the
 * mediation networks on a private background thread. It then returns to the UI thread, where
 * Prebid fetches demand before the ad loads. Loaded and failed states are kept in the public
 * enabled flags and reported through the SDK singleton's ad callbacks.
 */
package com.ixdanix.spilsdk.ads.headerlift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.models.ads.headerlift.TunnlConfig;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdUnit;
import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.Host;
import org.prebid.mobile.InterstitialAdUnit;
import org.prebid.mobile.OnCompleteListener;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.ResultCode;
import org.prebid.mobile.TargetingParams;

/**
 * Reached through getInstance; resetHeaderLiftManager drops the shared instance so the next
 * getInstance builds a fresh one with its own thread and with initialised false.
 */
public class HeaderLiftManager {
    /**
     * Guards only the creation step in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed manager
     * once another thread has published it.
     */
    private static volatile HeaderLiftManager mInstance;

    /**
     * Returned by getURL; nothing else in this class reads it.
     */
    private static final String baseTunnlUrl = "https://pub.tunnl.com/opphb";

    /**
     * Built in startHeaderLiftBanner as "/" + networkCode + "/" + banner adUnitId.
     * requestHeaderLiftBanner reuses it when it rebuilds the view for a new size.
     */
    private String bannerAdUnitId;
    /**
     * The single banner view. It is added hidden to the activity and is replaced when
     * requestHeaderLiftBanner is given a size.
     */
    private PublisherAdView bannerAd;
    /**
     * Created once by startHeaderLiftInterstitial; while it is null, request and show for
     * interstitials do nothing.
     */
    private PublisherInterstitialAd interstitialAd;

    /**
     * Ad-type keys passed to the ad callbacks and, for the two full-screen types, put in the
     * "adType" extra for HeaderLiftActivity.
     */
    public static final String BANNER = "banner";
    public static final String REWARD_VIDEO = "rewardVideo";
    public static final String INTERSTITIAL = "interstitial";

    /**
     * Obtained once from MobileAds in startHeaderLiftRewardVideo; while it is null, a reward-video
     * request reports not available.
     */
    private RewardedVideoAd rewardedVideoAd;
    private String rewardVideoUnitId;
    private String rewardVideoRequestId;
    /**
     * Holds whatever the caller sets; this class only stores and returns it.
     */
    private String videoLocation;
    /**
     * Only onRewarded and setVideoReward assign this. The close handler treats null as a dismiss
     * and anything else as a completed close.
     */
    private JSONObject videoReward;
    private String videoRewardType;
    /**
     * Passed to the interstitial click and close events. It is reset to 0 after a close or a
     * failed load, so each interstitial needs setConditionId again.
     */
    private int conditionId;

    public boolean isInterstitialEnabled;
    /**
     * Set true when a reward video loads or is found loaded on request. Set false when a load
     * fails or a show finds nothing loaded.
     */
    public boolean isVideoEnabled;

    /**
     * True only between a banner's onAdLoaded and the next failure or relayout.
     * showHeaderLiftBanner requires it, and requestHeaderLiftBanner skips loading while it holds.
     */
    public boolean isBannerEnabled;
    /**
     * Generated id of the current banner view, so show and hide can find it in the activity even
     * if the field changes.
     */
    private int bannerAdViewId;

    /**
     * Null until initialise succeeds. The start and request methods read it without a null check,
     * so calling them earlier ends in a caught exception.
     */
    private TunnlConfig tunnlConfig;
    public boolean initialised;

    /**
     * Posts to the main looper; used only for the delayed reward-video close report.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread handlerThread = new HandlerThread("HeaderLiftHandlerThread");
    /**
     * Bound to handlerThread's looper; request building runs here, off the UI thread.
     */
    private Handler handler;

    public HeaderLiftManager() {
        // The thread must be started before getLooper so the Handler below gets a live looper.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private boolean checkPersonalisedAdsPermission(Context context) {
        // A missing stored value reads as -1, which falls outside the allowing cases, so with no
        // stored choice personalised ads stay off.
        int gdprStatus = SpilSdk.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);
        boolean personalisedAds = false;

        // Statuses 2 and 3 allow personalised ads
        switch (gdprStatus) {
            case 2:
            case 3:
                personalisedAds = true;
        }

        return personalisedAds;
    }

    /**
     * Pushes one consent flag to each mediation network in turn. A NoClassDefFoundError from any
     * network's class skips every call after it in this block, and the error is logged rather than
     * thrown.
     */
    private void configureMediationConsent(Context context, boolean personalisedAds) {

        try {
            // Unity Ads
            MetaData gdprMetaData = new MetaData(context);
            gdprMetaData.set("gdpr.consent", personalisedAds);
            gdprMetaData.commit();
            // String form of the consent flag, used by AdColony and Tapjoy: "1" when personalised
            // ads are allowed, "0" otherwise.
            String extraConsent = personalisedAds ? "1" : "0";

            // AdColony
            AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
            appOptions.setGDPRConsentString(extraConsent);
            // With COPPA enabled, AdColony gets user metadata carrying an age; without it, no
            // metadata is set here.
            if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                AdColonyUserMetadata metadata = new AdColonyUserMetadata();
                metadata.setUserAge(12);
                appOptions.setUserMetadata(metadata);
            }
            // Marks GDPR as applying whatever the consent value is.
            appOptions.setGDPRRequired(true);

            //Vungle
            VungleConsent.updateConsentStatus(personalisedAds ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");

            //AppLovin
            AppLovinPrivacySettings.setHasUserConsent(personalisedAds, context);
            if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
            }

            // FAN
            if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                AdSettings.setIsChildDirected(true);
            }

            // InMobi
            JSONObject consentObject = new JSONObject();
            try {
                consentObject.put("gdpr_consent_available", personalisedAds);
                consentObject.put("gdpr", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InMobiConsent.updateGDPRConsent(consentObject);
            if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18);
            }

            //Prebid
            TargetingParams.setBundleName(context.getPackageName());

            //Tapjoy
            Tapjoy.setUserConsent(extraConsent);

            //IronSource
            IronSource.setConsent(personalisedAds);

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
        }
    }

    public static HeaderLiftManager getInstance() {
        // Double-checked locking: the first check avoids the lock once the instance exists, and
        // the second stops two racing threads from each building a manager.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new HeaderLiftManager();
                }
            }
        }
        return mInstance;
    }

    private void initialisePrebid(Context context) {
        // Reads tunnlConfig, so it must run only after the config has been stored.
        PrebidMobile.setPrebidServerAccountId(tunnlConfig.accountId);
        PrebidMobile.setPrebidServerHost(Host.APPNEXUS);
        // Passes the application context rather than the given one, so Prebid does not hold an
        // activity passed to initialise.
        PrebidMobile.setApplicationContext(context.getApplicationContext());
    }

    public int getConditionId() {
        return conditionId;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }


    /**
     * Package-private accessor for the shared interstitial, built by startHeaderLiftInterstitial.
     */
    PublisherInterstitialAd getInterstitialAd() {
        LoggingUtil.v("Called HeaderLiftManager.getInterstitialAd()");

        return interstitialAd;
    }

    public String getRewardVideoRequestId() {
        return this.rewardVideoRequestId;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        LoggingUtil.v("Called HeaderLiftManager.getRewardedVideoAd()");
        return rewardedVideoAd;
    }

    public String getURL() {
        return baseTunnlUrl;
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

    /**
     * Does nothing while no banner exists, and sends no callback then. Otherwise it hides the
     * banner on the UI thread, looking it up both by stored id and through the field.
     */
    public void hideHeaderLiftBanner(final Context context) {
        if (bannerAd != null) {
            try {
                // A non-activity context throws here and is handled by the outer catch, which
                // reports the banner as not available.
                final Activity activity = (Activity) context;
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lookup is repeated because the runnable runs later on the UI
                            // thread, when the view with this id may already have been removed.
                            if (activity.findViewById(bannerAdViewId) != null) {
                                activity.findViewById(bannerAdViewId).setVisibility(View.GONE);
                            }
                            // Checked again inside the runnable because the field can be replaced
                            // or cleared before the UI thread runs it.
                            if (bannerAd != null) {
                                bannerAd.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (NullPointerException | ClassCastException e) {
                    e.printStackTrace();
                }

            } catch (final NullPointerException | ClassCastException e) {
                try {
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
                    LoggingUtil.e("Failed to hide AdMob Banner. Context doesn't belong to an activity.");
                } catch (NullPointerException | ClassCastException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Until a config has arrived, each call fetches the Tunnl config asynchronously and sets up
     * Prebid when it arrives. Later calls answer at once with the cached config.
     */
    public void initialise(final Context context, final HeaderLiftRequestListener listener) {
        if (!initialised) {
            HeaderLiftRequest requestor = new HeaderLiftRequest(context, new HeaderLiftRequestListener() {
                @Override
                public void Success(TunnlConfig config) {
                    // The config is stored before initialisePrebid, which reads accountId from it.
                    // initialised is set before the listener runs, so the listener may call start
                    // or request methods straight away.
                    HeaderLiftManager.this.tunnlConfig = config;
                    LoggingUtil.d("Tunnl Configuration received!");
                    initialisePrebid(context);
                    initialised = true;
                    listener.Success(config);
                }

                @Override
                public void Error(ErrorCodes errorCode) {
                    // Failures are passed through and leave initialised false, so the next
                    // initialise call fetches again.
                    listener.Error(errorCode);
                }
            });
            // initialised is set only when the config arrives, so a call made before the response
            // or after a failed fetch fetches again instead of answering with no config.
            requestor.execute();
        } else {
            listener.Success(tunnlConfig);
        }
    }

    /**
     * If adSize or position is given, the banner view is rebuilt or moved on the UI thread and
     * marked not loaded. Then it either reports an already loaded banner or builds a new request.
     * For example, adSize null and position "TOP" moves the existing view to the top and loads it
     * again. With both null and a banner already loaded, it only reports AdAvailable.
     */
    public void requestHeaderLiftBanner(final Context context, String position, final String adSize) {
        LoggingUtil.v("Called HeaderLiftManager.requestHeaderLiftBanner(final Context context, String position, final String adSize)");
        // Without a config there is nothing to request, so the caller is told at once.
        if (!initialised) {
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
            return;
        }

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Banner. Context doesn't belong to an activity.");
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
            return;
        }

        // Either argument forces a relayout. Clearing the flag makes the check further down load a
        // fresh ad instead of reporting the old one.
        if (adSize != null || position != null) {
            isBannerEnabled = false;

            // The banner's parent is the first child of the activity's content view, the same
            // parent startHeaderLiftBanner uses.
            final ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // Default placement, bottom and horizontally centred. It is kept when position is
            // neither "TOP" nor "BOTTOM".
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);

            // Clean Up
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(bannerAd);
                    }
                }
            });

            // Prepare Banner
            if (adSize != null) {
                // Builds a replacement view with a fresh id, the stored ad-unit id and the same
                // listener behaviour as startHeaderLiftBanner. Any exception during this reports
                // the banner as not available.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bannerAd.destroy();
                            bannerAd = new PublisherAdView(context);

                            bannerAdViewId = View.generateViewId();
                            bannerAd.setId(bannerAdViewId);

                            bannerAd.setAdUnitId(bannerAdUnitId);

                            bannerAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    isBannerEnabled = true;
                                    SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(BANNER);
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    isBannerEnabled = false;
                                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);

                                    if (bannerAd != null) {
                                        bannerAd.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    AdEvents.bannerDidClick(context);
                                }
                            });

                            // The match is exact and case-sensitive. Any other value, such as
                            // "banner" or "SKYSCRAPER", falls to SMART_BANNER.
                            switch (adSize) {
                                case "BANNER":
                                    bannerAd.setAdSizes(AdSize.BANNER);
                                    break;
                                case "LEADERBOARD":
                                    bannerAd.setAdSizes(AdSize.LEADERBOARD);
                                    break;
                                case "FULL_BANNER":
                                    bannerAd.setAdSizes(AdSize.FULL_BANNER);
                                    break;
                                case "LARGE_BANNER":
                                    bannerAd.setAdSizes(AdSize.LARGE_BANNER);
                                    break;
                                case "SMART_BANNER":
                                    bannerAd.setAdSizes(AdSize.SMART_BANNER);
                                    break;
                                case "MEDIUM_RECTANGLE":
                                    bannerAd.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                                    break;
                                default:
                                    bannerAd.setAdSizes(AdSize.SMART_BANNER);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
                        }

                    }
                });
            }

            // Configure position
            if (position == null) position = "BOTTOM";
            switch (position) {
                case "TOP":
                    p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP + Gravity.CENTER_HORIZONTAL);
                    break;
                case "BOTTOM":
                    p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
                    break;

            }
            final FrameLayout.LayoutParams bannerParams = p;
            // Adds whatever bannerAd holds when this runs, which is the rebuilt view if a size was
            // given. It is added hidden, and showHeaderLiftBanner makes it visible.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        bannerAd.setLayoutParams(bannerParams);
                        viewGroup.addView(bannerAd, bannerParams);

                        bannerAd.setVisibility(View.GONE);
                    }
                }
            });
        }

        // A banner that is still loaded is reported at once, without a new request.
        if (isBannerEnabled) {
            SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(BANNER);
        } else {
            // Consent setup, storage reads and request building run on the background handler.
            // Only the ad calls go back to the UI thread.
            handler.post(new Runnable(){
                @Override
                public void run() {
                    try {
                        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

                        boolean personalisedAds = checkPersonalisedAdsPermission(context);
                        configureMediationConsent(context, personalisedAds);
                        // The "npa" targeting key is "0" when personalised ads are allowed and "1"
                        // otherwise.
                        builder.addCustomTargeting("npa", personalisedAds ? "0" : "1");

                        if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                            builder.tagForChildDirectedTreatment(true);
                        }

                        // Each targeting entry is a list whose element 0 is the key and element 1
                        // the value, for example ["genre", "puzzle"]. An entry with fewer than two
                        // elements throws and ends in the catch below.
                        for (int i = 0; i < tunnlConfig.getBanner().targeting.size(); i++) {
                            ArrayList<String> custom = tunnlConfig.getBanner().targeting.get(i);
                            builder.addCustomTargeting(custom.get(0), custom.get(1));
                        }

                        // The config size list is read as [width, height], for example [320, 50]
                        // for a 320×50 Prebid banner unit.
                        final AdUnit adUnit = new BannerAdUnit(tunnlConfig.getBanner().configId,
                                tunnlConfig.getBanner().size.get(0).intValue(),
                                tunnlConfig.getBanner().size.get(1).intValue());

                        final PublisherAdRequest adRequest = builder.build();

                        // Load Ads
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerAd != null) {
                                    adUnit.fetchDemand(adRequest, new OnCompleteListener() {
                                        @Override
                                        public void onComplete(ResultCode resultCode) {
                                            bannerAd.loadAd(adRequest);
                                        }
                                    });
                                }
                            }
                        });

                    } catch (NoClassDefFoundError | Exception e) {
                        e.printStackTrace();
                        LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
                    }
                }
            });

        }
    }

    /**
     * Does not check initialised. It relies on tunnlConfig being set, and an exception from a
     * missing config is caught on the background thread. Nothing is requested until
     * startHeaderLiftInterstitial has created the ad object.
     */
    public void requestHeaderLiftInterstitial(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.requestHeaderLiftInterstitial()");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        try {

                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

                            boolean personalisedAds = checkPersonalisedAdsPermission(context);
                            configureMediationConsent(context, personalisedAds);
                            // Same consent, COPPA and targeting steps as the banner, using the
                            // interstitial section of the config.
                            builder.addCustomTargeting("npa", personalisedAds ? "0" : "1");

                            if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                                builder.tagForChildDirectedTreatment(true);
                            }

                            for (int i = 0; i < tunnlConfig.getInterstitial().targeting.size(); i++) {
                                ArrayList<String> custom = tunnlConfig.getInterstitial().targeting.get(i);
                                builder.addCustomTargeting(custom.get(0), custom.get(1));
                            }

                            // Interstitial Prebid units take only the config id, with no size.
                            final AdUnit adUnit = new InterstitialAdUnit(tunnlConfig.getInterstitial().configId);
                            final PublisherAdRequest adRequest = builder.build();

                            // Load Ads
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // While the interstitial is null the request is dropped, and
                                    // no not-available callback is sent.
                                    if (interstitialAd != null) {
                                        adUnit.fetchDemand(adRequest, new OnCompleteListener() {
                                            @Override
                                            public void onComplete(ResultCode resultCode) {
                                                // Checked again because the Prebid callback runs
                                                // later. An ad that is already loaded is kept and
                                                // shown rather than replaced.
                                                if (interstitialAd != null) {
                                                    if (interstitialAd.isLoaded()) {
                                                        LoggingUtil.d("AdMob Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                                    } else {
                                                        interstitialAd.loadAd(adRequest);
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        } catch (NoClassDefFoundError | Exception e) {
                            e.printStackTrace();
                            LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
                        }
                    }
                });

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
        }
    }

    /**
     * Builds the request like the other ad types, then on the UI thread reports an ad that is
     * already loaded or starts a load with the stored unit id.
     */
    public void requestHeaderLiftRewardVideo(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.requestHeaderLiftRewardVideo(final Context context)");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
            return;
        }

        try {

            handler.post(new Runnable(){

                @Override
                public void run() {
                    try {
                        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

                        boolean personalisedAds = checkPersonalisedAdsPermission(context);
                        configureMediationConsent(context, personalisedAds);
                        builder.addCustomTargeting("npa", personalisedAds ? "0" : "1");

                        if (SpilSdk.getInstance(context).isCoppaEnabled()) {
                            builder.tagForChildDirectedTreatment(true);
                        }

                        // Uses the rewarded section of the config for the custom targeting pairs.
                        for (int i = 0; i < tunnlConfig.getRewarded().targeting.size(); i++) {
                            ArrayList<String> custom = tunnlConfig.getRewarded().targeting.get(i);
                            builder.addCustomTargeting(custom.get(0), custom.get(1));
                        }

                        final PublisherAdRequest adRequest = builder.build();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rewardedVideoAd != null) {
                                    // An ad that is already loaded counts as available at once and
                                    // also sends the reward-video-available event; no new load
                                    // starts.
                                    if (rewardedVideoAd.isLoaded()) {
                                        LoggingUtil.d("Ad is available");

                                        isVideoEnabled = true;
                                        SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(REWARD_VIDEO);
                                        AdEvents.rewardVideoAvailable(context);
                                    } else {
                                        rewardedVideoAd.loadAd(rewardVideoUnitId, adRequest);
                                    }
                                } else {
                                    // startHeaderLiftRewardVideo has not created the ad object
                                    // yet, so the caller is told none is available.
                                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
                                }
                            }
                        });
                    } catch (NoClassDefFoundError | Exception e) {
                        e.printStackTrace();
                        LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
                    }
                }
            });

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Spil AdMob Module not included! If you want to use AdMob please include the spilsdk-admob dependency");
        }
    }

    /**
     * After this, getInstance returns a new manager, so initialise and the start methods must run
     * again before any ads can be requested.
     */
    public void resetHeaderLiftManager(Context context) {
        hideHeaderLiftBanner(context);
        mInstance = null;
    }

    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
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

    /**
     * Shows the banner only when one is loaded and exists. Every other path ends in
     * AdNotAvailable.
     */
    public void showHeaderLiftBanner(Context context) {
        if (isBannerEnabled && bannerAd != null) {
            try {
                final Activity activity = (Activity) context;
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.findViewById(bannerAdViewId) != null) {
                                activity.findViewById(bannerAdViewId).setVisibility(View.VISIBLE);
                            }
                            if (bannerAd != null) {
                                bannerAd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // The return stops the not-available call at the end from firing after a
                    // successful post.
                    return;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } catch (final NullPointerException | ClassCastException e) {
                try {
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
                    LoggingUtil.e("Failed to show AdMob Banner. Context doesn't belong to an activity.");
                    return;
                } catch (ClassCastException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Reached when no banner is loaded or none exists.
        SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);
    }

    /**
     * With an interstitial object present, a new request is queued if nothing is loaded, and
     * AdStart is sent and HeaderLiftActivity started in either case. With no object, nothing
     * happens and no callback is sent.
     */
    public void showHeaderLiftInterstitial(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.showHeaderLiftInterstitial(final Context context)");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
            LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAd != null) {
                        if (!interstitialAd.isLoaded()) {
                            requestHeaderLiftInterstitial(context);
                        }

                        LoggingUtil.d("Show HeaderLift Interstitial");

                        Intent i = new Intent(context, HeaderLiftActivity.class);
                        i.putExtra("adType", INTERSTITIAL);
                        // NEW_TASK lets the launch work from any context, and the activity reads
                        // "adType" to pick which ad to show.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SpilSdk.getInstance(context).getAdCallbacks().AdStart();
                        context.startActivity(i);
                    }
                } catch (NullPointerException e) {
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the interstitial, an unloaded reward video is not launched. It reports not available
     * and clears isVideoEnabled. With no video object, nothing happens.
     */
    public void showHeaderLiftRewardVideo(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.showHeaderLiftRewardVideo(final Context context)");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");
            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedVideoAd != null) {
                        if (!rewardedVideoAd.isLoaded()) {
                            LoggingUtil.d("No ad loaded. Stopping request.");

                            isVideoEnabled = false;
                            SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
                            return;
                        }
                        LoggingUtil.d("Show HeaderLift Reward Video");

                        Intent i = new Intent(context, HeaderLiftActivity.class);
                        i.putExtra("adType", REWARD_VIDEO);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SpilSdk.getInstance(context).getAdCallbacks().AdStart();
                        context.startActivity(i);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // A failed launch sends both the did-not-display event and not available.
                    AdEvents.rewardVideoDidNotDisplay(context);
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);
                }
            }
        });
    }

    /**
     * Creates a new smart-banner view at the bottom centre with the unit id
     * "/networkCode/adUnitId". For example, networkCode "123" and adUnitId "game_banner" give
     * "/123/game_banner". It adds the view hidden, and requestHeaderLiftBanner must run to load
     * it.
     */
    public void startHeaderLiftBanner(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.startHeaderLiftBanner(final Context context");
        LoggingUtil.d("Start HeaderLift Banner");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to start HeaderLift Banner. Context doesn't belong to an activity.");
            return;
        }

        try {
            bannerAd = new PublisherAdView(context);

            bannerAdViewId = View.generateViewId();
            bannerAd.setId(bannerAdViewId);

            final FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(bannerParams);
            bannerAd.setAdSizes(AdSize.SMART_BANNER);

            // Reads tunnlConfig without a null check. Before initialise succeeds this throws, and
            // the catch at the end prints it.
            this.bannerAdUnitId = "/" + this.tunnlConfig.networkCode + "/" + this.tunnlConfig.getBanner().adUnitId;

            bannerAd.setAdUnitId(bannerAdUnitId);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The loaded state is stored before the callback, so showHeaderLiftBanner
                    // called from within the callback finds it set.
                    isBannerEnabled = true;
                    SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(BANNER);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    isBannerEnabled = false;
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(BANNER);

                    if (bannerAd != null) {
                        // INVISIBLE hides the view but keeps its layout space, unlike the GONE
                        // used by hide and relayout.
                        bannerAd.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    AdEvents.bannerDidClick(context);
                }
            });

            // Attaching to the view tree must happen on the UI thread, since this method may be
            // called from another thread. The view stays GONE until shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup viewGroup = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                    viewGroup.addView(bannerAd, bannerParams);

                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the interstitial object and its listener only on the first call, then requests an ad.
     * Later calls only request. After each close the listener sends the close event and
     * AdFinished, then requests the next ad so a later show has one ready.
     */
    public void startHeaderLiftInterstitial(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.startHeaderLiftInterstitial(final Context context)");
        LoggingUtil.d("Start HeaderLift Interstitial");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to start AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        try {
            if (interstitialAd == null) {
                // Same "/networkCode/adUnitId" form as the banner, from the interstitial section
                // of the config.
                String adUnitId = "/" + this.tunnlConfig.networkCode + "/" + this.tunnlConfig.getInterstitial().adUnitId;

                interstitialAd = new PublisherInterstitialAd(context);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        AdEvents.interstitialDidClick(context, conditionId);
                    }

                    @Override
                    public void onAdClosed() {
                        AdEvents.interstitialDidClose(context, conditionId);

                        SpilSdk.getInstance(context).getAdCallbacks().AdFinished("HeaderLift", INTERSTITIAL, "close");
                        // Reset after the close event has used it, so a stale id is not attached
                        // to the next interstitial.
                        conditionId = 0;
                        // Reloads immediately after a close, because an interstitial is shown once
                        // per load.
                        requestHeaderLiftInterstitial(context);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(INTERSTITIAL);
                        // A failed load reports not available and clears the condition id. It does
                        // not retry.
                        conditionId = 0;
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            }

            requestHeaderLiftInterstitial(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared rewarded-video object and its listener on the first call, then on the UI
     * thread requests an ad if none is loaded. The unit id is built only alongside the first
     * creation.
     */
    public void startHeaderLiftRewardVideo(final Context context) {
        LoggingUtil.v("Called HeaderLiftManager.startHeaderLiftRewardVideo(final Context context, String adUnitId, Map<String, String> customTargeting)");
        LoggingUtil.d("Start HeaderLift Reward Video");

        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (final NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to start AdMob Reward Video. Context doesn't belong to an activity.");
            return;
        }

        try {
            if (rewardedVideoAd == null) {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        LoggingUtil.v("Called HeaderLiftManager.onRewardedVideoAdLoaded()");

                        LoggingUtil.d("Ad is available");
                        isVideoEnabled = true;
                        SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(REWARD_VIDEO);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {

                        // Whether a reward was recorded decides the outcome: null becomes a
                        // "dismiss", and any value becomes a "close" with its own event.
                        if (videoReward == null) {
                            AdEvents.rewardVideoDidDismiss(context);
                            SpilSdk.getInstance(context).getAdCallbacks().AdFinished("HeaderLift", REWARD_VIDEO, "dismiss");
                        } else {
                            AdEvents.rewardVideoDidClose(context);
                            SpilSdk.getInstance(context).getAdCallbacks().AdFinished("HeaderLift", REWARD_VIDEO, "close");
                        }
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        LoggingUtil.v("Called HeaderLiftManager.onRewarded(RewardItem rewardItem)");

                        // The reward type fills both name and id, and the amount is stored as a
                        // string. For example, type "coins" and amount 50 give
                        // {"currencyName":"coins","currencyId":"coins","reward":"50"}. Setting it
                        // makes the close handler report "close".
                        videoReward = new JSONObject();
                        try {
                            videoReward.put("currencyName", rewardItem.getType());
                            videoReward.put("currencyId", rewardItem.getType());
                            videoReward.put("reward", String.valueOf(rewardItem.getAmount()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // With the Facebook adapter, report the close after a short delay
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rewardedVideoAd != null) {
                                    if (rewardedVideoAd.getMediationAdapterClassName() != null) {
                                        if (rewardedVideoAd.getMediationAdapterClassName().equals("com.google.ads.mediation.facebook.FacebookAdapter")) {
                                            SpilSdk.getInstance(context).getAdCallbacks().AdFinished("HeaderLift", REWARD_VIDEO, "close");
                                        }
                                    }
                                }
                            }
                        }, 5000L);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        LoggingUtil.v("Called HeaderLiftManager.onRewardedVideoAdFailedToLoad(int i)");

                        LoggingUtil.d("No ad available: reward video. Error: " + errorCode);
                        // A failed load clears the flag and reports not available. It does not
                        // retry.
                        isVideoEnabled = false;
                        SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(REWARD_VIDEO);

                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        LoggingUtil.v("Called HeaderLiftManager.onRewardedVideoCompleted()");
                    }
                });

                // Set after the listener, only when the object is first created, from the rewarded
                // section of the config.
                this.rewardVideoUnitId = "/" + this.tunnlConfig.networkCode + "/" + this.tunnlConfig.getRewarded().adUnitId;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // isLoaded is checked on the UI thread. An unloaded video then goes
                        // through requestHeaderLiftRewardVideo, which builds its request on the
                        // background thread.
                        if (!rewardedVideoAd.isLoaded()) {
                            requestHeaderLiftRewardVideo(context);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
