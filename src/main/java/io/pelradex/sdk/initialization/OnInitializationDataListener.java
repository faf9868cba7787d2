package io.pelradex.sdk.initialization;

/**
 * Receives the initialization callbacks in place of Unity when passed to
 * InitializationDataCallbacks.
 */
public interface OnInitializationDataListener {
    /**
     * status is the game version status from the initialize response, passed on as received.
     */
    void GameVersionStatus(String status);

    void UserIdChangeRequest(String targetUid);

    void UserIdChangeCompleted();
}
