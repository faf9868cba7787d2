/*
 * Places AdMob banners in an activity's window and runs their load, show and hide cycle for the
 * SDK. Two views sit side by side in the window root, an AdView for AdMob ad units and a
 * PublisherAdView for AdManager ones, and both are added hidden. Only the view that matches the
 * selected priority config is loaded and later made visible, and when no config is selected that
 * is the AdView. A request rebuilds the views on the UI thread and waits on a two-count latch on
 * the manager's handler until those steps finish. It then picks the ad unit and loads it back on
 * the UI thread. One shared listener turns load results into SDK callbacks and events, and start
 * and initialise must both run before request, show or hide do real work.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.BaseAdView;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdMobBanner extends BaseAdView
{
    /**
     * AdView used for the default ad unit and for AdMob priority configs; it is replaced by a new
     * object each time the views are rebuilt.
     */
    private AdView bannerAd;
    /**
     * PublisherAdView that is loaded only for priority configs whose network is AdManager.
     */
    private PublisherAdView publisherBannerAd;
    private String bannerAdUnitId;
    private String bannerRequestId;
    /**
     * Latch the background request step waits on; each request replaces it with a new one holding
     * two counts.
     */
    private CountDownLatch countDownLatch;
    private OnPaidEventListener bannerPaidEventListener;
    private AdListener bannerAdListener;
    /**
     * Set by start; while false, request, show and hide only report the banner as not available
     * and return.
     */
    private boolean isBannerModuleEnabled;
    /**
     * Ids come from View.generateViewId on each rebuild, so setBannerVisibility can look up the
     * current views in the activity.
     */
    private int bannerAdViewId;
    private int publisherBannerAdViewId;
    /**
     * Size and position strings saved by the last layout step; the failure retry reuses them, and
     * they are cleared to null once an ad loads.
     */
    private String bannerSize;
    private String bannerPosition;
    /**
     * True once a banner has loaded and has not been dropped by a new layout or a failed load;
     * request then reports available without loading again.
     */
    public boolean isBannerEnabled;
    /**
     * Passed to the manager each time an AdMob or AdManager request is built.
     */
    private Map<String,String> adMobBannerCustomTargeting;
    private AdMobManager adMobManager;

    @Override
    public void start(Context context, String bannerAdUnitId, Map<String,String> adMobBannerCustomTargeting, AdMobMediationNetworks adMobMediationNetworks)
    {
        // Saves the default ad unit and targeting, turns the module on and builds the hidden
        // default views.
        this.bannerAdUnitId = bannerAdUnitId;
        isBannerModuleEnabled = true;
        this.adMobBannerCustomTargeting = adMobBannerCustomTargeting;
        createDefaultBannerAdViews(context);
    }

    @Override
    public void initialise(final Context context, BaseAdManagerImplementation adManagerImplementation) {
        // The cast means any other implementation fails here with ClassCastException. Listeners
        // built below are attached only to views created after this call.
        adMobManager = (AdMobManager) adManagerImplementation;

        // One listener is shared by both views, so the branch below depends on whether a priority
        // config is selected, not on which view reported.
        bannerAdListener = new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The not-available event fires on every failure, including failures that lead to
                // a retry.
                AdEvents.bannerNotAvailable(context);
                // A priority failure hides the AdManager view, marks that config as unfilled and
                // retries. The retry picks its config afresh in request.
                if (adMobManager.getSelectedBannerPriorityConfig() != null)
                {
                    LoggingUtil.d("Failed to load priority banner ad.");
                    if (publisherBannerAd != null)
                    {
                        publisherBannerAd.setVisibility(View.GONE);
                    }
                    adMobManager.getSelectedBannerPriorityConfig().setHasFill(false);
                    isBannerEnabled = false;
                    // Marks the failed priority config as having no fill and the banner as not
                    // loaded, then requests again, so the retry sends a new load. The retry uses
                    // the position and size saved by the last layout step, so the new request
                    // keeps that layout. If both are null, the retry skips the layout step.
                    request(context, bannerPosition, bannerSize);
                }
                else
                {
                    // A default failure ends the attempt with no retry: the host gets
                    // AdNotAvailable, and the AdMob view is hidden if it exists.
                    if (bannerAd != null) {
                        LoggingUtil.d("Failed to load default banner ad.");
                        isBannerEnabled = false;
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        bannerAd.setVisibility(View.GONE);
                    }
                    else {
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app after a tap is counted as a banner click.
                AdEvents.bannerDidClick(context);
            }

            @Override
            public void onAdLoaded() {
                // Clearing the saved size and position means a later failure retry does not redo
                // the layout step.
                isBannerEnabled = true;
                bannerSize = null;
                bannerPosition = null;
                if (bannerAd != null)
                {
                    // isShown is true only while a view and all its ancestors are visible.
                    // Availability is therefore reported only while neither banner is on screen,
                    // and loads that arrive during display report nothing.
                    if (!bannerAd.isShown() && !publisherBannerAd.isShown()) {
                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                        AdEvents.bannerAvailable(context);
                        adMobManager.resetPriorityAdConfigsFillSettings("banner");
                    }
                }
            }
        };

        bannerPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The value is in micros of the reported currency, e.g. 1500 micros is 0.0015
                // units.
                AdEvents.bannerDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    /**
     * Sets up the views for the given position and size, then chooses an ad unit on the manager's
     * handler and loads it on the UI thread. The load is skipped when a banner is already loaded
     * and no layout was asked for. Null position and size keep the current layout, and either one
     * being non-null forces a new layout.
     */
    @Override
    public void request(Context context, String position, String adSize) {
        if (!isBannerModuleEnabled)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }
        // One count comes from the default view creation, the other from the layout step below.
        // A loaded banner asked for again without a layout keeps its views (see below).
        countDownLatch = new CountDownLatch(2);
        // Views are rebuilt with the default size and placement when no banner is loaded or a
        // layout is given. A loaded banner with no layout keeps its views and returns below
        // without waiting.
        if (!isBannerEnabled || adSize != null || position != null) {
            createDefaultBannerAdViews(context);
        }
        // A fresh id is made per call and exposed by getBannerRequestId.
        bannerRequestId = UUID.randomUUID().toString();
        Activity activity;
        try
        {
            activity = (Activity)context;
        }catch (NullPointerException | ClassCastException exception)
        {
            LoggingUtil.e("Failed to request AdMob Banner. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }
        // The layout step runs on the UI thread after the default rebuild posted above, so it
        // replaces or moves the views that step just added.
        if (adSize != null || position != null)
        {
            // Clearing the flag makes a loaded banner load again with the new layout instead of
            // returning early below.
            isBannerEnabled = false;
            ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView().getRootView();

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (bannerAd != null)
                    {
                        bannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(bannerAd);
                    }
                    if (publisherBannerAd != null)
                    {
                        publisherBannerAd.setVisibility(View.GONE);
                        viewGroup.removeView(publisherBannerAd);
                    }
                    // Only a size change builds new views. A position-only change re-adds the
                    // existing views with new layout params.
                    if (adSize != null)
                    {
                        try
                        {
                            if (bannerAd != null) {
                                bannerAd.destroy();
                            }
                            bannerAd = new AdView(context);
                            bannerAdViewId = View.generateViewId();
                            bannerAd.setId(bannerAdViewId);
                            if (publisherBannerAd != null)
                            {
                                publisherBannerAd.destroy();
                            }
                            publisherBannerAd = new PublisherAdView(context);
                            publisherBannerAdViewId = View.generateViewId();
                            publisherBannerAd.setId(publisherBannerAdViewId);
                            // Names not listed in the switch fall back to SMART_BANNER, e.g.
                            // "WIDE" gives SMART_BANNER.
                            AdSize finalBannerSize = AdSize.SMART_BANNER;
                            switch (adSize)
                            {
                                case "SMART_BANNER":
                                    finalBannerSize = AdSize.SMART_BANNER;
                                    break;

                                case "BANNER":
                                    finalBannerSize = AdSize.BANNER;
                                    break;

                                case "FULL_BANNER":
                                    finalBannerSize = AdSize.FULL_BANNER;
                                    break;

                                case "LARGE_BANNER":
                                    finalBannerSize = AdSize.LARGE_BANNER;
                                    break;

                                case "MEDIUM_RECTANGLE":
                                    finalBannerSize = AdSize.MEDIUM_RECTANGLE;
                                    break;

                                case "LEADERBOARD":
                                    finalBannerSize = AdSize.LEADERBOARD;
                                    break;
                            }
                            bannerAd.setAdSize(finalBannerSize);
                            publisherBannerAd.setAdSizes(finalBannerSize);
                            // The new views are fresh objects, so they need the shared listeners
                            // attached again.
                            bannerAd.setAdListener(bannerAdListener);
                            publisherBannerAd.setAdListener(bannerAdListener);
                            bannerAd.setOnPaidEventListener(bannerPaidEventListener);
                            publisherBannerAd.setOnPaidEventListener(bannerPaidEventListener);
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }
                    FrameLayout.LayoutParams layoutParams;
                    String finalPosition = position;
                    // A null or unlisted position places the banner at the bottom centre; only
                    // "TOP" moves it to the top.
                    if (finalPosition == null)
                    {
                        finalPosition = "BOTTOM";
                    }
                    switch (finalPosition)
                    {
                        case "TOP":
                            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER);
                            break;

                        case "BOTTOM":
                            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                            break;

                        default:
                            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                            break;
                    }
                    try
                    {
                        if (bannerAd != null)
                        {
                            bannerAd.setLayoutParams(layoutParams);
                            viewGroup.addView(bannerAd, layoutParams);
                            // Views are added hidden; only show makes one visible.
                            bannerAd.setVisibility(View.GONE);
                        }
                        if (publisherBannerAd != null)
                        {
                            publisherBannerAd.setLayoutParams(layoutParams);
                            viewGroup.addView(publisherBannerAd, layoutParams);
                            publisherBannerAd.setVisibility(View.GONE);
                        }
                    }
                    catch (Error | Exception exception)
                    {
                        exception.printStackTrace();
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }

                    // Saved so the failure retry in the listener can redo this layout.
                    bannerSize = adSize;
                    bannerPosition = position;
                    // The layout step's count on the latch is taken even if the view work above
                    // threw, so the waiting step is not held until its timeout.
                    if (countDownLatch != null)
                    {
                        countDownLatch.countDown();
                    }
                }
            });
        }
        else if (countDownLatch != null)
        {
            // Without a layout, the second count is taken at once.
            countDownLatch.countDown();
        }
        // The flag can only still be true here when no layout was asked for, so the banner that is
        // already loaded is reused.
        if (isBannerEnabled)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
            return;
        }
        // The wait runs on the manager's handler rather than the calling thread. The UI-thread
        // view steps count the latch down while it blocks.
        adMobManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdRequest bannerAdRequest = null;
                PublisherAdRequest publisherBannerAdRequest = null;
                String sendRequest;
                String adUnitToSend = null;
                boolean requestPriority = false;
                try
                {
                    // Waits at most 3 seconds. On timeout await returns false, which is not
                    // checked, so the load goes ahead with whatever views exist then.
                    countDownLatch.await(3, TimeUnit.SECONDS);
                    // The config is chosen again on every load, so each retry asks the manager
                    // afresh.
                    adMobManager.setSelectedBannerPriorityConfig(adMobManager.getPriorityAdConfig("banner"));
                    if (adMobManager.getSelectedBannerPriorityConfig() == null)
                    {
                        LoggingUtil.d("No priority banner ad configuration found. Using default configuration");
                        adMobManager.setSelectedBannerPriorityConfig(null);
                        adUnitToSend = bannerAdUnitId;
                        bannerAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                        sendRequest = "AdMob";
                    }
                    else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                        LoggingUtil.d("Priority banner ad configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());
                        adUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                        bannerAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                        sendRequest = "AdMob";
                        requestPriority = true;
                    }
                    else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager"))
                    {
                        LoggingUtil.d("Priority banner ad configuration found for AdManager. AdUnitId: "+adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());
                        adUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                        publisherBannerAdRequest = adMobManager.getAdManagerAdRequest(context, adMobBannerCustomTargeting);
                        sendRequest = "AdManager";
                        requestPriority = true;
                    }
                    else
                    {
                        // Any other network name leaves the send target empty, so the UI step
                        // loads nothing.
                        sendRequest = "";
                    }
                    // Copied into final locals so the UI-thread runnable can capture them.
                    final String finalSendRequest = sendRequest;
                    final String finalAdUnitToSend = adUnitToSend;
                    final boolean finalRequestPriority = requestPriority;
                    final AdRequest finalBannerAdRequest = bannerAdRequest;
                    final PublisherAdRequest finalPublisherBannerAdRequest = publisherBannerAdRequest;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // The ad unit is set and the load sent on whichever view is
                                // current when this runs. A null view skips the load without any
                                // callback.
                                if (finalSendRequest.equals("AdMob"))
                                {
                                    if (bannerAd != null) {
                                        bannerAd.setAdUnitId(finalAdUnitToSend);
                                        AdEvents.bannerRequested(context, finalAdUnitToSend, finalRequestPriority);
                                        bannerAd.loadAd(finalBannerAdRequest);
                                    }
                                }
                                else if (finalSendRequest.equals("AdManager"))
                                {
                                    if (publisherBannerAd != null) {
                                        publisherBannerAd.setAdUnitId(finalAdUnitToSend);
                                        AdEvents.bannerRequested(context, finalAdUnitToSend, finalRequestPriority);
                                        publisherBannerAd.loadAd(finalPublisherBannerAdRequest);
                                    }
                                }
                            }
                            catch (Exception exception)
                            {
                                // Errors from setting the ad unit or loading are reported to the
                                // host as not available.
                                exception.printStackTrace();
                                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                            }
                        }
                    });
                }
                catch (InterruptedException | IllegalStateException | NullPointerException exception)
                {
                    // A null config network, an interrupted wait or a state error drops this
                    // request with AdNotAvailable.
                    exception.printStackTrace();
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        if (!isBannerModuleEnabled)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }
        Activity activity;
        try
        {
            activity = (Activity)context;
        }catch (NullPointerException | ClassCastException exception)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to show AdMob Banner. Context doesn't belong to an activity.");
            return;
        }
        // isBannerEnabled is set by onAdLoaded and cleared by a new layout or a failed load.
        if (isBannerEnabled)
        {
            try
            {
                boolean isPriority = false;
                String showNetwork;
                // The view to show follows the config selected at load time; with none selected,
                // the default AdView is shown.
                if (adMobManager.getSelectedBannerPriorityConfig() != null)
                {
                    if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob"))
                    {
                        LoggingUtil.d("Priority banner displayed for AdMob");
                        showNetwork = "AdMob";
                        isPriority = true;
                    }
                    else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager"))
                    {
                        LoggingUtil.d("Priority banner displayed for AdManager");
                        showNetwork = "AdManager";
                        isPriority = true;
                    }
                    else
                    {
                        AdEvents.bannerDidNotDisplay(context);
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        showNetwork = "";
                    }
                }
                else
                {
                    LoggingUtil.d("Default banner displayed");
                    showNetwork = "AdMob";
                }
                final String finalShowNetwork = showNetwork;
                final boolean finalIsPriority = isPriority;
                // Visibility, display events and AdStart all happen together in one UI-thread
                // step.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (finalShowNetwork.equals("AdMob"))
                        {
                            setBannerVisibility(activity, "AdMob", View.VISIBLE);
                        }
                        else if (finalShowNetwork.equals("AdManager"))
                        {
                            setBannerVisibility(activity, "AdManager", View.VISIBLE);
                        }
                        if (finalIsPriority)
                        {
                            AdEvents.bannerDidDisplay(context, adMobManager.getSelectedBannerPriorityConfig().getAdUnitId(), true);
                            // Each priority display uses one impression from the config, e.g. a
                            // config with 5 left has 4 after this show.
                            adMobManager.getSelectedBannerPriorityConfig().setImpressions(adMobManager.getSelectedBannerPriorityConfig().getImpressions() - 1);
                        }
                        else
                        {
                            AdEvents.bannerDidDisplay(context, bannerAdUnitId, false);
                        }
                        PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");
                    }
                });
                // Returning here skips the not-displayed report below; it does not wait for the
                // runnable to run.
                return;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        AdEvents.bannerDidNotDisplay(context);
        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
    }

    @Override
    public void hide(Context context) {
        if (!isBannerModuleEnabled)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            return;
        }
        Activity activity;
        try
        {
            activity = (Activity)context;
        }catch (NullPointerException | ClassCastException exception)
        {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
            LoggingUtil.e("Failed to hide AdMob Banner. Context doesn't belong to an activity.");
            return;
        }

        try
        {
            // An unlisted network leaves this empty, so no view is hidden, but the hide event
            // still fires.
            String showNetwork = "";
            if (adMobManager.getSelectedBannerPriorityConfig() == null)
            {
                LoggingUtil.d("Default banner hidden");
                showNetwork = "AdMob";
            }
            else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob"))
            {
                LoggingUtil.d("Priority banner hidden for AdMob");
                showNetwork = "AdMob";
            }
            else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager"))
            {
                LoggingUtil.d("Priority banner hidden for AdManager");
                showNetwork = "AdManager";
            }
            final String finalShowNetwork = showNetwork;
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    if (finalShowNetwork.equals("AdMob"))
                    {
                        setBannerVisibility(activity, "AdMob", View.GONE);
                    }
                    else if (finalShowNetwork.equals("AdManager"))
                    {
                        setBannerVisibility(activity, "AdManager", View.GONE);
                    }
                    AdEvents.bannerDidHide(context);
                }
            });
        }
        catch (ClassCastException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Sets visibility both on the view found by its generated id and on the field itself. The
     * lookup returns null once a view has left the window, while the call on the field still
     * applies. Callers here run it on the UI thread.
     */
    private void setBannerVisibility(Activity activity, String network, int visibility)
    {
        if (network.equals("AdMob"))
        {
            if (activity.findViewById(bannerAdViewId) != null)
            {
                activity.findViewById(bannerAdViewId).setVisibility(visibility);
            }
            if (bannerAd != null)
            {
                bannerAd.setVisibility(visibility);
            }
        }
        else if (network.equals("AdManager"))
        {
            if (activity.findViewById(publisherBannerAdViewId) != null)
            {
                activity.findViewById(publisherBannerAdViewId).setVisibility(visibility);
            }
            if (publisherBannerAd != null)
            {
                publisherBannerAd.setVisibility(visibility);
            }
        }
    }

    /**
     * Rebuilds both views at SMART_BANNER size, bottom centre, destroying and removing the old
     * ones first, and adds them hidden. The latch count at the end is the rebuild's share of a
     * request's two counts. A call from start before any request finds no latch.
     */
    private void createDefaultBannerAdViews(final Context context)
    {
        Activity activity;
        try
        {
            activity = (Activity)context;
        }catch (NullPointerException | ClassCastException exception)
        {
            LoggingUtil.e("Failed to start AdMob Banner. Context doesn't belong to an activity.");
            return;
        }
        try
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The decor view's root is the window's top-level view, so banners added here
                    // are placed over the activity's content.
                    ViewGroup viewGroup = (ViewGroup)activity.getWindow().getDecorView().getRootView();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                    if (bannerAd != null)
                    {
                        bannerAd.destroy();
                        viewGroup.removeView(bannerAd);
                    }
                    bannerAd = new AdView(context);
                    bannerAdViewId = View.generateViewId();
                    bannerAd.setId(bannerAdViewId);
                    bannerAd.setLayoutParams(layoutParams);
                    bannerAd.setAdSize(AdSize.SMART_BANNER);
                    bannerAd.setAdListener(bannerAdListener);
                    bannerAd.setOnPaidEventListener(bannerPaidEventListener);
                    if (publisherBannerAd != null)
                    {
                        publisherBannerAd.destroy();
                        viewGroup.removeView(publisherBannerAd);
                    }
                    publisherBannerAd = new PublisherAdView(context);
                    publisherBannerAdViewId = View.generateViewId();
                    publisherBannerAd.setId(publisherBannerAdViewId);
                    publisherBannerAd.setLayoutParams(layoutParams);
                    publisherBannerAd.setAdSizes(AdSize.SMART_BANNER);
                    publisherBannerAd.setAdListener(bannerAdListener);
                    publisherBannerAd.setOnPaidEventListener(bannerPaidEventListener);

                    if (bannerAd != null) {
                        try
                        {
                            viewGroup.addView(bannerAd, layoutParams);
                            bannerAd.setVisibility(View.GONE);
                            viewGroup.addView(publisherBannerAd, layoutParams);
                            publisherBannerAd.setVisibility(View.GONE);
                        }
                        catch (Error | Exception exception)
                        {
                            exception.printStackTrace();
                            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                        }
                    }
                    if (countDownLatch != null)
                    {
                        countDownLatch.countDown();
                    }
                }
            });
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The returned object changes whenever start or request rebuilds the views, so callers should
     * fetch it again rather than keep it.
     */
    public AdView getBannerAd() {
        return bannerAd;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    /**
     * Id of the most recent request, or null before the first one.
     */
    public String getBannerRequestId() {
        return bannerRequestId;
    }

    /**
     * Like getBannerAd, this returns whichever PublisherAdView the last rebuild created.
     */
    public PublisherAdView getPublisherBannerAd() {
        return publisherBannerAd;
    }
}
