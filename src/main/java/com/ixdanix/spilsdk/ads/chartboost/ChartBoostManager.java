package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main manager which handles all ChartBoost related actions.
 */
public class ChartBoostManager
{
	/**
	 * Private Variables
	 */
	private String interstitialLocation = "SpilSDK-Interstitial";
	private String rewardVideoLocation = "SpilSDK-RewardVideo";

	// Variable for logging with a certain TAG.
	private String TAG = "SpilSDK-Chartboost";
	/**
	 * Reset on every request and set once a reward video completes, so that the later dismiss does
	 * not send a second AdFinished.
	 */
	private boolean receivedReward;
	
	// Context needed to perform certain functions.
	private Context context;

	private static final Object lock = new Object();

	/**
	 * Volatile so that double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile ChartBoostManager mInstance = null;
	
	/**
	 * Public Variables
	 */
	public boolean isInterstitialEnabled;
	public boolean isVideoEnabled;
	public JSONObject reward;
	public ViewGroup view;
	public String adType;

	/**
	 * Gets the instance of this manager (singleton).
	 */
	public static ChartBoostManager getInstance()
	{
		if (mInstance == null)
		{
			synchronized (lock)
			{
				if (mInstance == null)
				{
					mInstance = new ChartBoostManager();
				}
			}
		}

		return mInstance;
	}
	
	/**
	 * Handles the setup for all ChartBoost actions.
	 */
	public void setupChartBoost(final Context context, String appId, String appSignature)
	{
		LoggingUtil.v("Called ChartBoostManager.setupChartBoost(final Context context, String appId, String appSignature)");

		// Set context
		this.context = context;

		// store the ChartBoost AppId and Signature
		SpilSdk.getInstance(this.context).getStorageUtil().putString("chartBoostAppId", appId);
		SpilSdk.getInstance(this.context).getStorageUtil().putString("chartBoostAppSignature", appSignature);
	}

	/**
	 * Caches all implemented ChartBoost related items.
	 */
	private void cacheChartBoostItems()
	{
		LoggingUtil.v("Called ChartBoostManager.cacheChartBoostItems()");

		cacheInterstitial();
		cacheRewardVideo();
	}

	private void cacheInterstitial()
	{
		LoggingUtil.v("Called ChartBoostManager.cacheInterstitial()");
		LoggingUtil.d("Caching ChartBoost interstitial");

		Chartboost.cacheInterstitial(interstitialLocation);
	}

	private void cacheRewardVideo()
	{
		LoggingUtil.v("Called ChartBoostManager.cacheRewardVideo()");
		LoggingUtil.d("Caching ChartBoost reward video");

		Chartboost.cacheRewardedVideo(rewardVideoLocation);
	}

	public void resetChartBoostManager()
	{
		// Only the static reference is cleared. The next getInstance builds a fresh manager, while
		// callers still holding the old one keep its state.
		mInstance = null;
	}

	/**
	 * Requests a ChartBoost advertisement.
	 */
	public void requestChartBoostAd(String adType)
	{
		LoggingUtil.v("Called ChartBoostManager.requestChartBoostAd(Context context, String adType, boolean parentalGate)");

		// Cleared here so a reward from an earlier video cannot suppress the "dismiss" AdFinished
		// of this one.
		receivedReward = false;
		this.adType = adType;

		// Each request replaces the delegate. Inside it, context is the manager's field, so
		// startChartBoost or setupChartBoost must have run first.
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				LoggingUtil.v("Called ChartBoostManager.didFailToLoadInterstitial(String location, CBError.CBImpressionError error)");
				LoggingUtil.d("Something went wrong with the request: "+error);

				SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
			}

			@Override
			public void didCloseInterstitial(String location) {
				LoggingUtil.v("Called ChartBoostManager.didCloseInterstitial(String location)");

				AdEvents.interstitialDidClose(context);

				// Call AdFinished callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "interstitial", "close");

				// cache a new interstitial
				cacheInterstitial();
			}

			@Override
			public void didClickInterstitial(String location) {
				LoggingUtil.v("Called ChartBoostManager.didClickInterstitial(String location)");

				AdEvents.interstitialDidClick(context);
			}

			@Override
			public void didDisplayInterstitial(String location) {
				LoggingUtil.v("Called ChartBoostManager.didDisplayInterstitial(String location)");

				AdEvents.interstitialDidDisplay(context);

				// Call AdStart callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdStart();
			}

			@Override
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
				LoggingUtil.v("Called ChartBoostManager.didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)");
				LoggingUtil.d("Something went wrong with the request: "+error);

				SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
			}

			@Override
			public void didDismissRewardedVideo(String location) {
				LoggingUtil.v("Called ChartBoostManager.didDismissRewardedVideo(String location)");

				// if no reward was received, call AdFinished()
				if (!receivedReward) {
					SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "rewardVideo", "dismiss");
				}

				// cache a new reward video
				cacheRewardVideo();
			}

			@Override
			public void didCompleteRewardedVideo(String location, int cReward) {
				LoggingUtil.v("Called ChartBoostManager.didCompleteRewardedVideo(String location, int cReward)");

				JSONObject json = new JSONObject();
				try {
					// The reward is stored as a string. For example, cReward 10 gives
					// {"reward":"10"}.
					json.put("reward", String.valueOf(cReward));
					setReward(json);
					SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "rewardVideo", "close");
					// Set only after the callback returns. If put throws, the flag stays false and
					// the dismiss reports "dismiss" instead.
					receivedReward = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void didDisplayRewardedVideo(String location) {
				LoggingUtil.v("Called ChartBoostManager.didDisplayRewardedVideo(String location)");

				// Call AdStart callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdStart();
			}

		});

		// Matching trims whitespace and ignores case, so " RewardVideo " matches. Any other type
		// only installs the delegate.
		if (adType.toLowerCase().trim().equals("interstitial")) {

			if (Chartboost.hasInterstitial(interstitialLocation)) {
				isInterstitialEnabled = true;
				// Call AdAvailable() callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(adType);

				// show the interstitial
				showChartBoost();
				// Caches again right after showing, so the next request can find an interstitial.
				cacheInterstitial();
			} else {
				cacheInterstitial();
				// Call AdNotAvailable() callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
			}
		}
		else if (adType.toLowerCase().trim().equals("rewardvideo")) {

			// Reward video only reports availability here. Showing it needs a separate
			// showChartBoost call while adType is still a reward video type.
			if (Chartboost.hasRewardedVideo(rewardVideoLocation)) {
				isVideoEnabled = true;
				// Call AdAvailable() callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(adType);
			} else {
				// Call AdNotAvailable() callback from the SDK.
				SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
				cacheRewardVideo();
			}
		}
	}

	/**
	 * Shows ChartBoost advertisement after it has been requested & received.
	 */
	public void showChartBoost()
	{
		LoggingUtil.v("Called ChartBoostManager.showChartBoost(Context context, NativeAdCallbacks nativeAdCallbacks)");
		LoggingUtil.d("Show ChartBoost");

		// AdStart is sent by the delegate's display callbacks once the ad shows.

		// adType comes from the last requestChartBoostAd call. If it is null this throws
		// NullPointerException, and unmatched types show nothing.
		switch (adType.toLowerCase().trim()) {
			case "interstitial":
				Chartboost.showInterstitial(interstitialLocation);
				break;
			case "rewardvideo":
				Chartboost.showRewardedVideo(rewardVideoLocation);
				break;

		}
	}

	/**
	 * Gets latest reward.
	 */
	public JSONObject getReward() {
		return reward;
	}

	/**
	 * Sets latest reward.
	 */
	public void setReward(JSONObject reward) {
		this.reward = reward;
	}

	/**
	 * Checks if ChartBoost is allowed to show personalised ads.
	 */
	private boolean checkPersonalisedAds() {
		// Returns -1 when no status has been stored. Only 2 or 3 allow personalised ads.
		int gdprStatus = SpilSdk.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);
		switch (gdprStatus) {
			case 2:
			case 3:
				return true;
		}
		return false;
	}

	/**
	 * Starts the initialisation of the ChartBoost wrapper.
	 */
	public void startChartBoost(Context context) {

		LoggingUtil.d("Enabling ChartBoost");

		// Set context
		this.context = context;

		// get stored ChartBoost settings
		String appId = SpilSdk.getInstance(this.context).getStorageUtil().getString("chartBoostAppId", null);
		String appSignature = SpilSdk.getInstance(this.context).getStorageUtil().getString("chartBoostAppSignature", null);

		// if above settings were not set, get ChartBoost settings from config manager (defaultGameConfig file)
		if (appId == null && appSignature == null) {
			appId = SpilConfigManager.getInstance(this.context).chartboost.appId;
			appSignature = SpilConfigManager.getInstance(this.context).chartboost.appSignature;
		}

		// if ChartBoost settings, were found, initialise ChartBoost
		if (appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0) {

			// perform ChartBoost setup
			setupChartBoost(this.context, appId, appSignature);

			// check Personalised Ads
			boolean personalisedAdsEnabled = checkPersonalisedAds();

			// set restrict data collection
			Chartboost.restrictDataCollection(this.context, !personalisedAdsEnabled);

			// start ChartBoost with AppId and AppSignature
			Chartboost.startWithAppId((Activity) this.context, appId, appSignature);

			// set the ChartBoost framework
			Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, "2018.1.2f1");

			Chartboost.onCreate((Activity) this.context);

			// cache ChartBoost items
			cacheChartBoostItems();

			LoggingUtil.d("ChartBoost sdkInitialised");

		} else {
			LoggingUtil.e("Could not initialise ChartBoost. " +
					"Please make sure that there is a defaultGameConfig.json file present and that it contains a key and value for \"chartBoostAppId\" and \"chartBoostAppSignature\". " +
					"In Unity defaultGameConfig.json should be placed in the StreamingAssets directory.");
		}
	}
}
