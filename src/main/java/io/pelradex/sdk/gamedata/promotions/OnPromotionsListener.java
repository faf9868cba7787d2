package io.pelradex.sdk.gamedata.promotions;

/**
 * Receives the promotion callbacks in place of Unity when passed to PromotionsCallbacks.
 */
public interface OnPromotionsListener {
    /**
     * These carry no data; the promotions themselves are read through getAllPromotions.
     */
    void PromotionsAvailable();

    void PromotionsNotAvailable();
}
