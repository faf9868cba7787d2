/*
 * Sends ad lifecycle notifications and owns the loading spinner for ads. Spinner views are built
 * here but attached by the caller, and are held in static fields, so hideSpinner on any instance
 * hides whatever the last show call created. AdFinished wraps its data as JSON and, for AdMob,
 * clears the per-type enabled flag and selected priority config, removes the reward once sent,
 * hides the spinner and finishes AdMobAdActivity before notifying. AdNotAvailable notifies first
 * and then clears the matching AdMob enabled flag, so any later play call needs a new request.
 */
package io.pelradex.sdk.ads;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.ads.admob.AdMobAdActivity;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdvancedProgressBar;

/**
 * Routes ad lifecycle events either to a registered OnAdsListener or, with no listener, to the
 * Unity object "PelradexSDK" via UnitySendMessage. A listener, when set, always takes precedence
 * and Unity is not also told.
 */
public class AdCallbacks {

    /**
     * Null unless the listener constructor was used; while null, every callback goes to Unity.
     */
    private OnAdsListener adsListener = null;
    /**
     * Static, so it is shared by all instances rather than owned by one.
     */
    private static AdvancedProgressBar advancedProgressBar;
    private static ProgressBar progressBar;

    public     AdCallbacks() {
    }

    /**
     * Passing null here behaves exactly like the no-argument constructor.
     */
    public     AdCallbacks(OnAdsListener listener){
        LoggingUtil.v("Called AdCallbacks.AdCallbacks(OnAdsListener adsListener)");
        this.adsListener = listener;
    }

    /***
     * Shows an advanced spinner while ads load
     * @param context
     */
    public AdvancedProgressBar showAdvanceSpinner(Context context){
        LoggingUtil.v("Called AdCallbacks.showAdvanceSpinner(Context context)");
        LoggingUtil.d("Showing advanced spinner!!");

        // Returns null instead of throwing when the AdvancedProgressBar class is missing at
        // runtime or setup hits a null, leaving the caller to fall back to showBasicSpinner.
        try{
            advancedProgressBar = new AdvancedProgressBar(context);
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The view is only built and returned; CENTER_IN_PARENT takes effect only once the
            // caller adds it to a RelativeLayout.
            spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            advancedProgressBar.setLayoutParams(spinnerParams);
            advancedProgressBar.setVisibility(View.VISIBLE);
            return advancedProgressBar;
        }catch(NoClassDefFoundError | NullPointerException e){
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            return  null;
        }
    }

    /***
     * Shows a basic spinner while ads load
     * @param context
     */
    public ProgressBar showBasicSpinner(Context context){
        LoggingUtil.v("Called AdCallbacks.showBasicSpinner(Context context)");
        LoggingUtil.d("Showing basic spinner!!");

        // Replaces the shared reference, so hideSpinner acts on the bar created most recently.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(spinnerParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

        /***
         * Hides the spinner when ads load
         *
         */
        public void hideSpinner() {
            LoggingUtil.v("Called AdCallbacks.hideSpinner()");
            LoggingUtil.d("Hiding spinner!!");
            // Both styles are checked because either may be in use; nulling each reference makes a
            // second call a no-op.
            if(advancedProgressBar != null) {
                advancedProgressBar.setVisibility(View.GONE);
                advancedProgressBar = null;
            }
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
        }


    /**
     * When the ads are initialized
     */
    public void AdsInitialized() {
        LoggingUtil.v("Called AdCallbacks.AdsInitialized()");
        if(adsListener != null) {
            adsListener.AdsInitialized();
        }
        else {
            // NoClassDefFoundError is caught because the Unity runtime may be absent, in which
            // case the event is only logged.
            try {
                LoggingUtil.v("Called UnityAdCallbacks.AdsInitialized()");
                UnityPlayer.UnitySendMessage("PelradexSDK", "AdsInitialized", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }
    /**
     * When the ad starts
     */
    public void AdStart(String type) {
        LoggingUtil.v("Called AdCallbacks.AdStart()");

        if(adsListener != null) {
            adsListener.AdStart(type);
        }
        else {
            try {
                LoggingUtil.v("Called UnityAdCallbacks.AdStart()");
                UnityPlayer.UnitySendMessage("PelradexSDK", "AdStart", type);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    /**
     * When the ad finishes
     */
    public void AdFinished(String network, String type, String responseData) {
        LoggingUtil.v("Called AdCallbacks.AdFinished(String network, String adType, String reason)");
        try {
            // For example, AdMob, rewardVideo and "completed" produce
            // {"network":"AdMob","type":"rewardVideo","reason":"completed"}, plus a "reward" key
            // when one is pending.
            JSONObject pelradexAdResponse = new JSONObject();
            pelradexAdResponse.put("network", network);
            pelradexAdResponse.put("type", type);
            pelradexAdResponse.put("reason", responseData);

            // Only AdMob gets cleanup here; other networks skip straight to notification. A null
            // network throws a NullPointerException, which the outer catch turns into a log line
            // with no notification.
            switch (network) {
                case AdManager.AdMob: {
                    if(type.equals("rewardVideo")){
                        // The reward is read once and then cleared, so a later finish cannot send
                        // the same reward again.
                        if (AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward() != null) {
                            pelradexAdResponse.put("reward", AdMobManager.getInstance().getAdMobRewardedVideo().getVideoReward());
                            AdMobManager.getInstance().getAdMobRewardedVideo().setVideoReward(null);
                        }
                    }
                    LoggingUtil.d("AdMob ad finished");
                    // Any AdMob type other than "interstitial" is treated as a reward video,
                    // clearing its enabled flag and priority config.
                    if(type.equals("interstitial")) {
                        AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = false;
                        AdMobManager.getInstance().setSelectedInterstitialPriorityConfig(null);
                    }
                    else {
                        AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
                        AdMobManager.getInstance().setSelectedRewardVideoPriorityConfig(null);
                    }
                    // Cleanup runs before notifying, so the spinner and ad activity are already
                    // gone when the listener or Unity reacts.
                    hideSpinner();
                    if(AdMobAdActivity.activity != null)
                        AdMobAdActivity.activity.finish();
                    break;
                }
            }
            if(adsListener != null) {
                adsListener.AdFinished(pelradexAdResponse.toString());
            }
            else {
                try {
                    LoggingUtil.d("Sending AdFinished to Unity");
                    UnityPlayer.UnitySendMessage("PelradexSDK", "AdFinished", pelradexAdResponse.toString());
                } catch (NoClassDefFoundError e) {
                    LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
                }
            }
        }
        catch (NullPointerException | NoClassDefFoundError | JSONException e) {
            LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * When the ads are not available. The ads used in the placement are disabled or unavailable
     */
    public void AdNotAvailable(String type) {
        LoggingUtil.v("Called AdCallbacks.AdNotAvailable()");
        LoggingUtil.d("AdNotAvailable Type: "+type);

        LoggingUtil.v("Called NativeAdCallbacks.AdNotAvailable(String type)");


        if(adsListener != null) {
            adsListener.AdNotAvailable(type);
        }
        else {

            try {
                LoggingUtil.v("Called UnityAdCallbacks.AdNotAvailable(String type)");
                UnityPlayer.UnitySendMessage("PelradexSDK", "AdNotAvailable", type);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
            }
        }
        // Runs after notifying, whether or not a listener is set. Lowercasing and trimming make "
        // Interstitial" match "interstitial", and "rewardVideo" becomes "rewardvideo", which is
        // why that literal is lowercase.
        if(type.toLowerCase().trim().equals(AdManager.INTERSTITIAL))
            AdMobManager.getInstance().getAdMobInterstitial().isInterstitialEnabled = false;
        else if(type.toLowerCase().trim().equals("rewardvideo"))
            AdMobManager.getInstance().getAdMobRewardedVideo().isVideoEnabled = false;
    }

    /**
     * When the ads are ready to be shown when Request is called.
     */
    public void AdAvailable(String type) {
        LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");

        // Unlike AdNotAvailable, this changes no AdMob state; it only passes the type on.
        if(adsListener != null) {
            adsListener.AdAvailable(type);
        }
        else {
            try {
                LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");
                UnityPlayer.UnitySendMessage("PelradexSDK", "AdAvailable", type);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

}
