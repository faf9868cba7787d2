package io.pelradex.sdk.ads;

/**
 * Receives the ad callbacks in place of Unity when passed to AdCallbacks.
 */
public interface OnAdsListener {
    /**
     * Follows the advertisementInitialized event.
     */
    void AdsInitialized();

    void AdStart(String type);

    void AdFinished(String response);

    void AdNotAvailable(String type);

    void AdAvailable(String type);
}
