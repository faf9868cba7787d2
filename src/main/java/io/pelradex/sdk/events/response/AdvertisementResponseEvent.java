/*
 * Turns a generic advertisement ResponseEvent into an AdMobObject: the constructor parses
 * responseData once and processData later acts on the result. For an init action it reads AdMob
 * ids, optional targeting maps and AdMob-only priority configs, and processData starts AdMob with
 * them. For a show action it either records the ad type and condition id to request, or records
 * the unavailable ad type and backend timer. A null adMobObject means nothing to start on init and
 * an unavailable ad on show.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.models.ads.admob.AdMobObject;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdvertisementResponseEvent extends ResponseEvent{
    /**
     * Stays null unless the parsed response names AdMob; processData branches on this.
     */
    private AdMobObject adMobObject = null;
    /**
     * Stays 0 unless a show response carries nextTimestamp.
     */
    private long nextTimestampInterstitial;
    /**
     * Starts empty, so a show response for a provider other than AdMob reports an empty ad type.
     */
    private String notAvailableAdType = "";

    /**
     * Package-private, built from an already parsed ResponseEvent. The action is lowercased and
     * trimmed, so " Init " counts as init. Any exception, such as a missing providers key or a
     * not-available show without adType, jumps to the catch before the closing copies of name,
     * type, action, ids and responseData, leaving those unset on this event.
     */
    AdvertisementResponseEvent(ResponseEvent responseEvent)
    {
        LoggingUtil.v("Called AdvertisementResponseEvent.constructor(ResponseEvent responseEvent)");

        try {
            if (responseEvent.getAction().toLowerCase().trim().equals("init")) {
                ArrayList<PriorityAdConfig> priorityAdsConfig = null;
                // priorityAdsConfig is optional; the TypeToken keeps the list's element type for
                // Gson, which erasure would otherwise drop.
                if (responseEvent.responseData.has("priorityAdsConfig")) {
                    Type type = new TypeToken<ArrayList<PriorityAdConfig>>(){}.getType();
                    priorityAdsConfig = new Gson().fromJson(responseEvent.responseData.getJSONArray("priorityAdsConfig").toString(), type);
                }

                // providers is required for init; without it the constructor stops here.
                JSONObject providers = responseEvent.responseData.getJSONObject("providers");
                if (providers.has("AdMob")) {
                    ArrayList<PriorityAdConfig> adMobPriorityAdsConfig = new ArrayList<>();
                    // appId is required once AdMob is present, while the banner, interstitial and
                    // rewardVideo blocks are each optional and leave their ids null when absent.
                    String appId = providers.getJSONObject("AdMob").getString("appId");

                    String bannerAdUnitId = null;
                    if (providers.getJSONObject("AdMob").has("banner")) {
                        bannerAdUnitId = providers.getJSONObject("AdMob").getJSONObject("banner").getString("adUnitId");
                    }

                    String interstitialAdUnitId = null;
                    Map<String, String> interstitialCustomTargeting = null;
                    if (providers.getJSONObject("AdMob").has("interstitial")) {
                        interstitialAdUnitId = providers.getJSONObject("AdMob").getJSONObject("interstitial").getString("adUnitId");
                        if (providers.getJSONObject("AdMob").getJSONObject("interstitial").has("targeting")) {
                            // The map is created only when a targeting block exists, so it is null
                            // rather than empty otherwise; the reward video block below follows
                            // the same rule.
                            interstitialCustomTargeting = new HashMap<>();
                            JSONObject targeting = providers.getJSONObject("AdMob").getJSONObject("interstitial").getJSONObject("targeting");
                            Iterator<String> iterator = targeting.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = targeting.getString(key);
                                interstitialCustomTargeting.put(key, value);
                            }
                        }
                    }

                    String rewardVideoAdUnitId = null;
                    Map<String, String> rewardVideoCustomTargeting = null;
                    if (providers.getJSONObject("AdMob").has("rewardVideo")) {
                        rewardVideoAdUnitId = providers.getJSONObject("AdMob").getJSONObject("rewardVideo").getString("adUnitId");
                        if (providers.getJSONObject("AdMob").getJSONObject("rewardVideo").has("targeting")) {
                            rewardVideoCustomTargeting = new HashMap<>();
                            JSONObject targeting = providers.getJSONObject("AdMob").getJSONObject("rewardVideo").getJSONObject("targeting");
                            Iterator<String> iterator = targeting.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = targeting.getString(key);
                                rewardVideoCustomTargeting.put(key, value);
                            }
                        }
                    }

                    // Keeps only entries whose provider is exactly "AdMob"; the list passed on is
                    // empty rather than null when none match or priorityAdsConfig is absent.
                    if (priorityAdsConfig != null) {
                        for (PriorityAdConfig priorityAd : priorityAdsConfig) {
                            if (priorityAd.getProvider().equals("AdMob"))
                                adMobPriorityAdsConfig.add(priorityAd);
                        }
                    }

                    // Init fills only ids, targeting and priority configs; ad type and condition
                    // id stay null and 0, the fields the show branch fills.
                    adMobObject = new AdMobObject(appId, bannerAdUnitId, interstitialAdUnitId, rewardVideoAdUnitId, null, 0, interstitialCustomTargeting, rewardVideoCustomTargeting, null, adMobPriorityAdsConfig);
                }
            } else if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
                boolean available = true;
                // available defaults to true when the key is missing, so such a response goes
                // straight to the provider lookup.
                if (responseEvent.responseData.has("available")) {
                    available = responseEvent.responseData.getBoolean("available");
                    if (!available) {
                        if (responseEvent.responseData.has("status"))
                            LoggingUtil.d(responseEvent.responseData.getString("status"));
                        // adType is required once available is false; it is the value later passed
                        // to AdNotAvailable.
                        notAvailableAdType = responseEvent.responseData.getString("adType");
                        if (responseEvent.responseData.has("secondsToInterstitial"))
                            LoggingUtil.d("The timer for interstitials has been set to: " + responseEvent.responseData.getString("secondsToInterstitial") + " seconds");
                        if (responseEvent.responseData.has("nextTimestamp")) {
                            LoggingUtil.d("Interstitial not available due to backend timer");
                            nextTimestampInterstitial = responseEvent.responseData.getLong("nextTimestamp");
                        }
                    }
                }
                if (available) {
                    // provider is required when available; only AdMob builds an object, so any
                    // other provider leaves adMobObject null and processData reports not available
                    // with notAvailableAdType still empty.
                    String provider = responseEvent.responseData.getString("provider");
                    switch (provider) {
                        case "AdMob":
                            String adType = responseEvent.responseData.getString("adType");
                            // conditionId defaults to 0 when the key is absent.
                            int conditionId = 0;
                            if (responseEvent.responseData.has("conditionId"))
                                conditionId = responseEvent.responseData.getInt("conditionId");

                            adMobObject = new AdMobObject(null, null, null, null, adType, conditionId, null, null, null, null);
                            break;
                    }
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.setIds(responseEvent.getIds());
            this.responseData = responseEvent.responseData;

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public AdMobObject getAdMobObject() {
        return adMobObject;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AdvertisementResponseEvent");
        // Normalised as in the constructor; any action other than init or show does nothing.
        String action = getAction().toLowerCase().trim();
        if (action.equals("init")) {
            if (adMobObject != null) {
                PelradexSDK.getInstance(context).startAdMob(adMobObject.appId, adMobObject.bannerAdUnitId, adMobObject.interstitialAdUnitId,adMobObject.interstitialCustomTargeting, adMobObject.rewardVideoAdUnitId, adMobObject.rewardVideoCustomTargeting, adMobObject.adMobMediationNetworks, adMobObject.priorityAdConfigs);
            }
        } else if (action.equals("show")) {
            if (adMobObject != null) {
                PelradexSDK.getInstance(context).requestAd("AdMob", adMobObject.adType, adMobObject.conditionId);
            } else {
                // Written to the shared AdManager before the callback runs; without nextTimestamp
                // in the response the value written is 0, replacing any earlier timer.
                AdManager.getInstance().nextTimestampInterstitial = nextTimestampInterstitial;
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable(notAvailableAdType);
                // Clears the type after reporting, so a second processData call would pass null.
                notAvailableAdType = null;
            }
        }
    }
}
