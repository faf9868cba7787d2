package io.pelradex.sdk.splashscreen;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the splash screen callbacks in place of Unity when passed to SplashScreenCallbacks.
 */
public interface OnSplashScreenListener {
    /**
     * Each method mirrors the Unity message of the same name that SplashScreenCallbacks sends when
     * no listener is registered.
     */
    void SplashScreenOpen();

    void SplashScreenClosed();

    void SplashScreenError(ErrorCodes errorCode);

    void SplashScreenOpenShop();

    void SplashScreenData(String data);
}
