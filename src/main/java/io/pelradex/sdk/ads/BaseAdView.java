package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.Map;

/**
 * One ad format of an ad network. The manager calls initialise once, then start with the format's
 * ad unit and targeting; request, show and hide follow from the game's calls.
 */
public abstract class BaseAdView {

    /**
     * Called once with the owning manager, before start.
     */
    public abstract void initialise(Context context, BaseAdManagerImplementation adManagerImplementation);

    /**
     * AdMobManager passes null customTargeting for all three formats, so implementations must
     * accept null.
     */
    public abstract void start(Context context, String adUnitId, Map<String, String> customTargeting, AdMobMediationNetworks adMobMediationNetworks);

    /**
     * Banners take the position and size here; interstitials and rewarded videos the ad type and
     * provider.
     */
    public abstract void request(Context context, String first, String second);

    public abstract void show(Context context);

    public abstract void hide(Context context);
}
