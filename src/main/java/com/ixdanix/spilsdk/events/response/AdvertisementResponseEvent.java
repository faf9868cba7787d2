package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.ads.admob.AdMobObject;
import com.ixdanix.spilsdk.models.ads.admob.MediationNetworks;
import com.ixdanix.spilsdk.models.ads.chartboost.ChartBoostObject;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This entity is used to identify and respond to advertisement related responses.
 */
public class AdvertisementResponseEvent extends ResponseEvent {

	/**
	 * The constructor fills these from the response. processData reads them according to the
	 * action.
	 */
	private AdMobObject adMobObject = null;
	private ChartBoostObject chartBoostObject = null;
	
	/**
	 * Only the init and show actions are parsed, and other actions leave both objects null. Any
	 * exception is caught and printed. Because the copy of name, type, action and responseData
	 * comes last, a failed parse leaves those fields unset too.
	 */
	AdvertisementResponseEvent(ResponseEvent responseEvent) {
		LoggingUtil.v("Called AdvertisementResponseEvent.constructor(ResponseEvent responseEvent)");
		
		try {
			
			// Check if response is meant for init
			if(responseEvent.getAction().toLowerCase().trim().equals("init")) {
				// Now check if init contains AdMob data
				JSONObject providers = responseEvent.responseData.getJSONObject("providers");
				// AdMob needs appId, and each present interstitial or rewardVideo block needs
				// adUnitId. A missing key throws and ends parsing.
				if (providers.has("AdMob")) {
					String appId = providers.getJSONObject("AdMob").getString("appId");
					
					// Get data for admob interstitials if available
					String adMobInterstitialAdUnitId = null;
					Map<String, String> adMobInterstitialCustomTargeting = null;
					if (providers.getJSONObject("AdMob").has("interstitial")) {
						adMobInterstitialAdUnitId = providers.getJSONObject("AdMob").getJSONObject("interstitial").getString("adUnitId");
						
						// Check if there is custom targeting data as well
						if (providers.getJSONObject("AdMob").getJSONObject("interstitial").has("targeting")) {
							// Parse custom targets data
							adMobInterstitialCustomTargeting = new HashMap<String, String>();
							JSONObject jsonTargeting = providers.getJSONObject("AdMob").getJSONObject("interstitial").getJSONObject("targeting");
							
							Iterator<String> iter = jsonTargeting.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								adMobInterstitialCustomTargeting.put(key, jsonTargeting.getString(key));
							}
						}
					}
					
					// Get data for admob reward videos if available
					String adMobRewardVideoAdUnitId = null;
					Map<String, String> adMobRewardVideoCustomTargeting = null;
					if (providers.getJSONObject("AdMob").has("rewardVideo")) {
						adMobRewardVideoAdUnitId = providers.getJSONObject("AdMob").getJSONObject("rewardVideo").getString("adUnitId");
						
						// Check if there is custom targeting data as well
						if (providers.getJSONObject("AdMob").getJSONObject("rewardVideo").has("targeting")) {
							// Parse custom targets data
							adMobRewardVideoCustomTargeting = new HashMap<String, String>();
							JSONObject jsonTargeting = providers.getJSONObject("AdMob").getJSONObject("rewardVideo").getJSONObject("targeting");
							
							Iterator<String> iter = jsonTargeting.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								adMobRewardVideoCustomTargeting.put(key, jsonTargeting.getString(key));
							}
						}
					}
					
					// Check for mediation
					MediationNetworks mediationNetworks = null;
					if (providers.getJSONObject("AdMob").has("mediationNetworks")) {
						// The mediation block is mapped onto MediationNetworks by Gson from its
						// JSON string form.
						mediationNetworks = (new Gson()).fromJson(providers.getJSONObject("AdMob").getJSONObject("mediationNetworks").toString(), MediationNetworks.class);
					}
					
					// Save data in object
					adMobObject = new AdMobObject(appId, adMobInterstitialAdUnitId, adMobRewardVideoAdUnitId, null, adMobInterstitialCustomTargeting, adMobRewardVideoCustomTargeting, mediationNetworks);
				}
				
				// Chartboost with lowercase b
				if (providers.has("Chartboost")) {
					String appId = providers.getJSONObject("Chartboost").getString("appId");
					String appSignature = providers.getJSONObject("Chartboost").getString("appSignature");
					
					// Save data in object
					chartBoostObject = new ChartBoostObject(appId, appSignature, "", false);
				// Chartboost with upper case B
				} else if (providers.has("ChartBoost")) {
					String appId = providers.getJSONObject("ChartBoost").getString("appId");
					String appSignature = providers.getJSONObject("ChartBoost").getString("appSignature");
					
					// Save data in object
					chartBoostObject = new ChartBoostObject(appId, appSignature, "", false);
				}
				
			}
			// Check if response is meant to show
			else if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
				// Get provider
				String provider = responseEvent.responseData.getString("provider");
				
				// The provider is matched case-insensitively. An unknown provider leaves both
				// objects null, so processData does nothing.
				if (provider.toLowerCase().trim().equals("admob")) {
					String adType = responseEvent.responseData.getString("adType");
					
					// Save data in object
					adMobObject = new AdMobObject(null, null, null, adType, null, null, null);
				} else if (provider.toLowerCase().trim().equals("chartboost")) {
					String adType = responseEvent.responseData.getString("adType");
					boolean parentalGate = false;
					// parentalGate defaults to false when absent.
					if (responseEvent.responseData.has("parentalGate")) {
						parentalGate = responseEvent.responseData.getBoolean("parentalGate");
					}
					
					// Save data in object
					chartBoostObject = new ChartBoostObject(null, null, adType, parentalGate);
				}
			}
			
			// Set response event type and data
			setName(responseEvent.getName());
			setType(responseEvent.getType());
			setAction(responseEvent.getAction());
			this.responseData = responseEvent.responseData;
			
		} catch (Exception e) {
			   e.printStackTrace();
		}
	}
	
	/**
	 * On init, startAdMob is called once per configured ad type, so up to twice with the same
	 * appId and mediation, and ChartBoost is set up independently. On show, one ad is requested.
	 */
	public void processData(Context context) {
		LoggingUtil.d("Processing data for AdvertisementResponseEvent");
		
		String action = getAction().toLowerCase().trim();
		if (action.equals("init")) {
			
			// Check AdMob
			if (adMobObject != null) {
				// Check if AdMob has interstitial
				if (adMobObject.interstitialAdUnitId != null) {
					SpilSdk.getInstance(context).startAdMob(adMobObject.appId, adMobObject.interstitialAdUnitId, "interstitial", adMobObject.interstitialCustomTargeting, adMobObject.mediationNetworks);
				}
				
				// Check if AdMob has rewardVideo
				if (adMobObject.rewardVideoAdUnitId != null) {
					SpilSdk.getInstance(context).startAdMob(adMobObject.appId, adMobObject.rewardVideoAdUnitId, "rewardVideo", adMobObject.rewardVideoCustomTargeting, adMobObject.mediationNetworks);
				}
			}
			
			// Check ChartBoost
			if (chartBoostObject != null) {
				SpilSdk.getInstance(context).setupChartBoost(chartBoostObject.appId, chartBoostObject.appSignature);
			}
			
		} else if (action.equals("show")) {
			
			// Check if to show AdMob
			if (adMobObject != null) {
				// A show response sets only one object, so this picks whichever provider was
				// parsed.
				SpilSdk.getInstance(context).requestAd("AdMob", adMobObject.adType);
			// Check if to show ChartBoost
			} else if (chartBoostObject != null) {
				SpilSdk.getInstance(context).requestAd("ChartBoost", chartBoostObject.adType);
			}
		}
	}
}
