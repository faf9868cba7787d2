package io.pelradex.sdk.social;

import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * Receives the social login callbacks in place of Unity when passed to SocialCallbacks.
 */
public interface OnSocialListener {
    /**
     * Each method mirrors the Unity message of the same name that SocialCallbacks sends when no
     * listener is registered.
     */
    void LoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest);

    void LoginFailed(ErrorCodes errorCode);

    void RequestLogin();

    void UnauthorizedNotification();
}
