package io.pelradex.sdk.utils.privacy;

public interface OnPrivacyPolicyListener {
    /**
     * Receives the status that is passed to PrivacyPolicyCallbacks.privacyPolicyStatus.
     */
    void PrivacyPolicyStatus(boolean accepted);
}
