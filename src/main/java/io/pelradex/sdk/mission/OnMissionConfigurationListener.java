package io.pelradex.sdk.mission;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the mission configuration callbacks in place of Unity when passed to
 * MissionConfigurationCallbacks.
 */
public interface OnMissionConfigurationListener {
    void MissionConfigurationNotAvailable();

    /**
     * The containers and the missions arrive as two separate strings.
     */
    void MissionConfigurationAvailable(String containers, String missions);

    void MissionConfigurationError(ErrorCodes errorCode);
}
