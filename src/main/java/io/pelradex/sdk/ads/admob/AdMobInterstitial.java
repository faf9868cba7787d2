/*
 * Manages one full-screen interstitial through the Google Mobile Ads library, loading either from
 * a plain AdMob ad unit or from an Ad Manager publisher ad unit, depending on the priority
 * configuration the manager selects. initialise must run first: it casts the manager and builds
 * the listeners. start stores the default ad unit and targeting, enables the module and asks the
 * manager for an ad. request picks the network on the manager's handler and loads on the UI
 * thread. show opens AdMobAdActivity, or shows the ad directly, when the chosen object is loaded,
 * and otherwise requests again.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"FieldCanBeLocal", "FieldMayBeFinal"})
public class AdMobInterstitial extends BaseAdView {

    //-------------------------------------------
    // <editor-fold desc="Required Fields">
    // ------------------------------------------

    private AdMobManager adMobManager;

    //</editor-fold>

    //-------------------------------------------
    // <editor-fold desc="Interstitial Data">
    // ------------------------------------------

    private InterstitialAd interstitialAd;
    // Only used when the selected priority configuration names the "AdManager" network; every
    // other path uses interstitialAd.
    private PublisherInterstitialAd publisherInterstitialAd;
    // Default ad unit set by start; it is loaded when no priority configuration is selected and is
    // reported by onAdOpened in that case.
    private String interstitialAdUnitId;
    // A new random UUID is written by every request that passes the guards, even one that finds an
    // ad already loaded; this class only stores it for the getter and setter.
    private String interstitialRequestId;
    // Passed to every AdEvents call so events can be grouped, and reset to 0 after a close, after
    // a failed load with no priority configuration, and when show finds nothing loaded.
    private int conditionId;

    // Set true when an ad loads and false when show finds nothing to display; nothing in this
    // class reads it.
    public boolean isInterstitialEnabled;

    //</editor-fold>

    //-------------------------------------------
    // <editor-fold desc="Ad Listeners">
    // ------------------------------------------

    private AdListener interstitialAdListener;
    // Attached to interstitialAd only in createInterstitialAdViews, so revenue reports come from
    // that object alone.
    private OnPaidEventListener interstitialPaidEventListener;

    //</editor-fold>

    //-------------------------------------------
    // <editor-fold desc="Interstitial Targeting">
    // ------------------------------------------

    private Map<String, String> adMobInterstitialCustomTargeting;

    //</editor-fold>

    private boolean isInterstitialModuleEnabled;

    // Replaces both ad objects. A new object has no ad unit yet, so request assigns one. Both
    // listener fields must already be built by initialise, or the objects get null listeners.
    private void createInterstitialAdViews(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.setOnPaidEventListener(interstitialPaidEventListener);
        publisherInterstitialAd = new PublisherInterstitialAd(context);
        publisherInterstitialAd.setAdListener(interstitialAdListener);
    }

    // The cast throws ClassCastException if any other manager implementation is passed. The
    // listeners capture this context and use it for all later callbacks and events.
    @Override
    public void initialise(final Context context, BaseAdManagerImplementation adManagerImplementation) {
        adMobManager = (AdMobManager) adManagerImplementation;
        // <editor-fold desc="Define Listeners">

        interstitialAdListener = new AdListener() {

            @Override
            public void onAdClicked() {
                // Reports the click with the current conditionId; no SDK callback is fired for
                // clicks.
                AdEvents.interstitialDidClick(context, conditionId);
            }

            @Override
            public void onAdClosed() {
                // The full-screen flag is cleared before the close is reported, so the requests
                // and shows checked against it are allowed again.
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialDidClose(context, conditionId);
                // Reports the finished ad to the host app with provider "AdMob", type
                // "interstitial" and reason "close", even when it came from the Ad Manager object.
                PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
                // The id is reset before the next load, so the request events from that load carry
                // 0 unless a new id is set.
                conditionId = 0;
                // Loads the next ad right away through the manager, so one can be cached before
                // the next show.
                adMobManager.requestAdMobInterstitial(context);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The flag is also cleared here, in case a load fails while it is still set from
                // an earlier display.
                AdManager.getInstance().isFullScreenAdShowing = false;
                AdEvents.interstitialNotAvailable(context, conditionId);
                // With a priority configuration selected, the failure is not passed to the host
                // app: the configuration is marked without fill and a new request is made, keeping
                // conditionId. Only a failure without one reaches AdNotAvailable.
                if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority interstitial ad.");
                    adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobInterstitial(context);
                } else {
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    conditionId = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                // Marks the interstitial ready before the callbacks fire, so a host reacting to
                // AdAvailable sees the flag already set.
                isInterstitialEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                AdEvents.interstitialAvailable(context, conditionId);
                // After a successful fill, the manager resets the fill flags of the interstitial
                // priority configurations, which the failure branch above set to false.
                adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
            }

            @Override
            public void onAdOpened() {
                // Set again here because the ad may be opened directly without going through show.
                AdManager.getInstance().isFullScreenAdShowing = true;
                // Reports which ad unit was displayed: the default unit with false when no
                // priority configuration is selected, otherwise the priority unit with true.
                if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                    LoggingUtil.d("Default interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, interstitialAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority interstitial displayed");
                    AdEvents.interstitialDidDisplay(context, conditionId, adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId(), true);
                    // Each display uses up one impression of the priority configuration; for
                    // example, a count of 3 becomes 2 after this ad opens.
                    adMobManager.getSelectedInterstitialPriorityConfig().setImpressions(adMobManager.getSelectedInterstitialPriorityConfig().getImpressions() - 1);
                }
            }
        };

        interstitialPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                // Forwards the paid value as given by the library: the currency code, the
                // precision type and the amount in micros, so 1500 micros means 0.0015 of the
                // currency.
                AdEvents.interstitialDidMonetize(context, value.getCurrencyCode(), value.getPrecisionType(), value.getValueMicros());
            }
        };

        // </editor-fold>
    }

    @Override
    public void start(Context context, String interstitialAdUnitId, Map<String, String> interstitialTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        // NoClassDefFoundError is caught along with Exception, so a missing ads library class is
        // logged instead of ending the app.
        try {
            //Set Interstitial Ad Unit ID
            this.interstitialAdUnitId = interstitialAdUnitId;
            // Enabled before the request so that request does not reject it with AdNotAvailable.
            isInterstitialModuleEnabled = true;
            //Set Admob Interstitial Targeting
            this.adMobInterstitialCustomTargeting = interstitialTargeting;

            // The load goes through the manager rather than calling request directly.
            adMobManager.requestAdMobInterstitial(context);
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! " +
                    "If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    //-------------------------------------------
    // <editor-fold desc="Interstitial Public Methods">
    // ------------------------------------------

    /**
     * Requests an ad for the AdMob interstitial and sets the appropriate event handlers. If not
     * available, any request that follows will verify the availability.
     *
     * @param context Context of the Activity where the interstitial must be requested
     */
    @Override
    public void request(final Context context, final String adType, final String adProvider) {
        // Until start has run, every request answers AdNotAvailable without touching the ad
        // objects.
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        // No AdNotAvailable is sent here: the request is dropped and only logged.
        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Requesting an interstitial while one is already showing is not allowed");
            return;
        }

        // Fresh ad objects are built on every request that finds no ad loaded, so each load gets
        // the listeners created in initialise; initialise must therefore run before the first
        // request. A loaded ad is kept for the already-loaded branch below, with the ad unit it
        // has: an ad object takes its ad unit only once.
        if (!adMobManager.isAdAvailable(context, AdManager.INTERSTITIAL)) {
            createInterstitialAdViews(context);
        }
        // Regenerated on each request, so the getter returns the id of the latest request only.
        interstitialRequestId = UUID.randomUUID().toString();

        // An Activity is needed for runOnUiThread below; a context of any other type gets
        // AdNotAvailable and stops the request.
        final Activity activity;
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        try {
            // Network selection runs on the manager's handler, and the load call is then passed to
            // the activity's UI thread.
            adMobManager.getHandler().post(new Runnable() {
                public void run() {
                    try {

                        // Starting as an empty string means that a priority network other than
                        // "AdMob" or "AdManager" matches no branch. The UI step then falls through
                        // to AdNotAvailable.
                        String displayNetwork = "";
                        String adUnitToSend = null;
                        AdRequest adRequest = null;
                        PublisherAdRequest publisherAdRequest = null;
                        boolean isPriority = false;

                        // The priority configuration is chosen again on every request; the
                        // listeners and show read this same selection later.
                        adMobManager.setSelectedInterstitialPriorityConfig(adMobManager.getPriorityAdConfig("interstitial"));

                        if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                            LoggingUtil.d("No priority interstitial configuration found. Using default configuration");
                            adMobManager.setSelectedInterstitialPriorityConfig(null);
                            // An ad unit is set only on a fresh object. A loaded object kept from
                            // an earlier request keeps its unit, even if the selection has changed
                            // since then.
                            if (interstitialAd.getAdUnitId() == null) {
                                interstitialAd.setAdUnitId(interstitialAdUnitId);
                            }
                            displayNetwork = "AdMob";
                            adUnitToSend = interstitialAdUnitId;
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                            LoggingUtil.d("Priority interstitial configuration found for AdMob. AdUnitId: " +
                                    adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            if (interstitialAd.getAdUnitId() == null) {
                                interstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            }
                            displayNetwork = "AdMob";
                            adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                            isPriority = true;
                            adRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                            LoggingUtil.d("Priority interstitial configuration found for AdManager. AdUnitId: " +
                                    adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            if (publisherInterstitialAd.getAdUnitId() == null) {
                                publisherInterstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                            }
                            displayNetwork = "AdManager";
                            adUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                            isPriority = true;
                            publisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobInterstitialCustomTargeting);
                        }

                        // The final copies let the anonymous UI Runnable capture values chosen on
                        // the handler thread.
                        final String finalDisplayNetwork = displayNetwork;
                        final String finalAdUnitToSend = adUnitToSend;
                        final boolean finalIsPriority = isPriority;
                        final AdRequest finalAdRequest = adRequest;
                        final PublisherAdRequest finalPublisherAdRequest = publisherAdRequest;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The ad unit check skips loading when no unit was ever set, for
                                // example a null default unit passed to start.
                                if (finalDisplayNetwork.equals("AdMob") && interstitialAd != null && interstitialAd.getAdUnitId() != null) {
                                    if (!interstitialAd.isLoaded()) {
                                        //Ads are not already loaded. We should load the ad
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        // The result comes back only through
                                        // interstitialAdListener: onAdLoaded or onAdFailedToLoad.
                                        interstitialAd.loadAd(finalAdRequest);
                                    } else {
                                        // A loaded ad is kept and availability is reported again
                                        // without a new load, so repeated requests do not replace
                                        // a cached ad.
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else if (finalDisplayNetwork.equals("AdManager") && publisherInterstitialAd != null && publisherInterstitialAd.getAdUnitId() != null) {
                                    if (!publisherInterstitialAd.isLoaded()) {
                                        //Ads are not already loaded. We should load the ad
                                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend, finalIsPriority);
                                        // Loads with the publisher request built from the same
                                        // targeting map as the AdMob request.
                                        publisherInterstitialAd.loadAd(finalPublisherAdRequest);
                                    } else {
                                        LoggingUtil.d("Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                                        AdEvents.interstitialAvailable(context, conditionId);
                                    }
                                } else {
                                    //No usable network or ad unit configured
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                                }
                            }
                        });

                    } catch (NoClassDefFoundError | Exception e) {
                        // This catch runs on the handler thread, so it must report AdNotAvailable
                        // itself; the outer catch only covers failures while posting.
                        e.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                        LoggingUtil.e("Pelradex AdMob Module not included! " +
                                "If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            // Only reached if posting to the handler fails; no host callback is fired on this
            // path.
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! " +
                    "If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    /**
     * Presents the interstitial, if available. If not, a new interstitial is requested.
     *
     * @param context Context of the Activity where the interstitial must be showing.
     */
    @Override
    public void show(final Context context) {
        // Same guards as request: the module must have been started and no full-screen ad may be
        // showing.
        if (!isInterstitialModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
            LoggingUtil.d("Showing an interstitial while one is already showing is not allowed");
            return;
        }

        //Get activity object from Context
        final Activity activity;
        try {
            activity = (Activity) context;
            // Casting a null context gives null rather than an exception, so this explicit throw
            // sends null into the same AdNotAvailable path.
            if (activity == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException | ClassCastException e) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
            return;
        }

        //Run on the Activity's UI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    String displayNetwork = "";
                    boolean isToDisplayAd = false;
                    // The object to show follows the latest request's selection: interstitialAd
                    // with no priority configuration or with "AdMob", publisherInterstitialAd with
                    // "AdManager". Any other network leaves isToDisplayAd false.
                    if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            displayNetwork = "AdMob";
                            isToDisplayAd = true;
                        }
                    } else {
                        if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                displayNetwork = "AdMob";
                                isToDisplayAd = true;
                            }
                        } else if (adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                            if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
                                displayNetwork = "AdManager";
                                isToDisplayAd = true;
                            }
                        }
                    }
                    
                    //Display the ad if available
                    if (isToDisplayAd) {
                        LoggingUtil.d("Opening AdMob Interstitial Activity");
                        // Set as soon as an ad is chosen; onAdOpened sets it again and onAdClosed
                        // clears it.
                        AdManager.getInstance().isFullScreenAdShowing = true;
                        //Unity-mediated interstitials are shown directly instead of through the ad activity
                        if (interstitialAd.getResponseInfo() != null && interstitialAd.getResponseInfo().getMediationAdapterClassName() != null) {
                            if (interstitialAd.isLoaded() && interstitialAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                                interstitialAd.show();
                            } else {
                                //Open AdMob Interstitial Activity
                                Intent openAdMobInterstitialIntent = new Intent(context, AdMobAdActivity.class);
                                // The extras tell AdMobAdActivity the ad type and which object to
                                // show: "AdMob" or "AdManager".
                                openAdMobInterstitialIntent.putExtra("adType", "interstitial");
                                openAdMobInterstitialIntent.putExtra("adProvider", displayNetwork);
                                openAdMobInterstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // AdStart is reported before the activity is launched, and only on
                                // the activity paths; a direct show gets no AdStart.
                                PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                                context.startActivity(openAdMobInterstitialIntent);
                            }
                        } else {
                            //Open AdMob Interstitial Activity
                            Intent openAdMobInterstitialIntent = new Intent(context, AdMobAdActivity.class);
                            openAdMobInterstitialIntent.putExtra("adType", "interstitial");
                            openAdMobInterstitialIntent.putExtra("adProvider", displayNetwork);
                            openAdMobInterstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                            context.startActivity(openAdMobInterstitialIntent);
                        }
                    } else {
                        // Nothing loaded counts as a missed show. The event is reported, the id is
                        // reset, the selected priority configuration is marked without fill, and a
                        // new request starts. request does not read the null adType and
                        // adProvider.
                        LoggingUtil.d("No interstitial ad loaded. Stopping current show.");
                        //No interstitial could be displayed
                        isInterstitialEnabled = false;
                        AdEvents.interstitialNotAvailable(context, conditionId);
                        conditionId = 0;
                        if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                            adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                        }
                        //Request a new ad
                        request(context, null, null);
                    }
                } catch (Exception e) {
                    // Any failure while choosing or opening is reported both to the host app and
                    // as a not-displayed event with the current conditionId.
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    AdEvents.interstitialDidNotDisplay(context, conditionId);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing for interstitials.
     *
     * @param context Context of the Activity.
     */
    @Override
    public void hide(final Context context) {

    }

    //</editor-fold>

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public PublisherInterstitialAd getPublisherInterstitialAd() {
        return publisherInterstitialAd;
    }

    // Holds the UUID from the latest request, or a value written through the setter.
    public String getInterstitialRequestId() {
        return interstitialRequestId;
    }

    public void setInterstitialRequestId(String interstitialRequestId) {
        this.interstitialRequestId = interstitialRequestId;
    }

    // Returns the id attached to this ad's events; it reads 0 after any reset above.
    public int getConditionId() {
        return conditionId;
    }

    // The value set here is attached to every event until a close or a failure resets it to 0.
    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }

}
