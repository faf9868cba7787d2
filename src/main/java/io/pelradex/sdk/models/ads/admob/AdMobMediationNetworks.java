package io.pelradex.sdk.models.ads.admob;

/**
 * The AdMob mediation networks set up for the game. The server sends none at present, so it is
 * passed on as null.
 */
public class AdMobMediationNetworks {
}
