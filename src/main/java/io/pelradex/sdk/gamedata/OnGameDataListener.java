package io.pelradex.sdk.gamedata;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the game data callbacks in place of Unity when passed to PelradexGameDataCallbacks.
 */
public interface OnGameDataListener {
    /**
     * gameData may be null. Only the Unity path turns a null into an empty string.
     */
    void GameDataAvailable(String gameData);

    void GameDataError(ErrorCodes errorCode);
}
