package io.pelradex.sdk.gamedata.packages;

/**
 * Receives the package callbacks in place of Unity when passed to PackagesCallbacks.
 */
public interface OnPackagesListener {
    /**
     * packages may be null. Only the Unity path turns a null into an empty string.
     */
    void PackagesAvailable(String packages);

    void PackagesNotAvailable();
}
