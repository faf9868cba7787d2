package io.pelradex.sdk.dailybonus;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the daily bonus callbacks in place of Unity when passed to DailyBonusCallbacks.
 */
public interface OnDailyBonusListener {
    void DailyBonusAvailable(String type);

    void DailyBonusClosed();

    void DailyBonusError(ErrorCodes errorCode);

    void DailyBonusNotAvailable();

    void DailyBonusOpen();

    /**
     * The reward arrives as a single string, so the implementer has to parse it.
     */
    void DailyBonusReward(String data);
}
