package io.pelradex.sdk.config;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the config callbacks in place of Unity when passed to ConfigDataCallbacks.
 */
public interface OnConfigDataListener {
    void ConfigDataUpdated();

    /**
     * Receives the same ErrorCodes value that was just logged.
     */
    void ConfigError(ErrorCodes errorCode);

    void FirebaseRemoteConfigUpdated();
}
