/*
 * Holds the AdMob settings of one advertisement response as public fields. The single constructor
 * sets every field from its arguments, in parameter order. An "init" response fills the ad unit
 * ids and targeting, and a "show" response fills adType and conditionId, so the fields of the
 * other kind can go unused.
 */
package io.pelradex.sdk.models.ads.admob;

import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * AdMob settings from an advertisement response: the ad unit ids and targeting of an "init"
 * response, or the ad type and condition of a "show" response.
 */
public class AdMobObject {
    public String appId;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String rewardVideoAdUnitId;
    public String adType;
    public int conditionId;
    public Map<String, String> interstitialCustomTargeting;
    public Map<String, String> rewardVideoCustomTargeting;
    public AdMobMediationNetworks adMobMediationNetworks;
    public ArrayList<PriorityAdConfig> priorityAdConfigs;

    /**
     * Stores each argument as given. The targeting maps and the priority list are kept by
     * reference, so later changes the caller makes to them show here too.
     */
    public AdMobObject(String appId, String bannerAdUnitId, String interstitialAdUnitId, String rewardVideoAdUnitId, String adType, int conditionId, Map<String, String> interstitialCustomTargeting, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        this.appId = appId;
        this.bannerAdUnitId = bannerAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
        this.rewardVideoAdUnitId = rewardVideoAdUnitId;
        this.adType = adType;
        this.conditionId = conditionId;
        this.interstitialCustomTargeting = interstitialCustomTargeting;
        this.rewardVideoCustomTargeting = rewardVideoCustomTargeting;
        this.adMobMediationNetworks = adMobMediationNetworks;
        this.priorityAdConfigs = priorityAdConfigs;
    }
}
