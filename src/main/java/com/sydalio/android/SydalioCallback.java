package com.sydalio.android;

/**
 * Hears when an update of the translation cache has finished, on the main thread.
 */
public interface SydalioCallback {
    /**
     * success is false when there are no settings, the status is not 200, the request or JSON
     * fails, or the parse reports failure.
     */
    void onLocalizeFinished(boolean success);
}
