package io.pelradex.sdk.models.ads.internal;

/**
 * An ad unit to use before the default one for an ad type ("banner", "interstitial" or
 * "rewardVideo"), on network "AdMob" or "AdManager", for a number of impressions. hasFill is
 * cleared when it fails to load and set again when the fill settings are reset.
 */
public class PriorityAdConfig {
    private String provider;
    private String network;
    private String adType;
    private String adUnitId;
    private int impressions;
    /**
     * Starts true, so a new config is tried until a load fails.
     */
    private boolean hasFill = true;

    public String getProvider() {
        return provider;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getImpressions() {
        return impressions;
    }

    /**
     * Only impressions and hasFill have setters; every other field keeps its parsed value.
     */
    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public void setHasFill(boolean hasFill) {
        this.hasFill = hasFill;
    }
}
