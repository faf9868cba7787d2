package io.pelradex.sdk.tier;

import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the tiered event callbacks in place of Unity when passed to TieredEventsCallbacks.
 */
public interface OnTieredEventsListener {
    /**
     * Each method mirrors the Unity message of the same name that TieredEventsCallbacks sends when
     * no listener is registered.
     */
    void TieredEventsAvailable();

    void TieredEventsNotAvailable();

    void TieredEventUpdated(TieredEventProgress tieredEventProgress);

    void TieredEventsError(ErrorCodes errorCode);

    void TieredEventProgressOpen();

    void TieredEventProgressClosed();
}
