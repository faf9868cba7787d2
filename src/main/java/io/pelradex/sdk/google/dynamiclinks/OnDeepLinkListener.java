package io.pelradex.sdk.google.dynamiclinks;

import org.json.JSONObject;

/**
 * Receives deep links in place of Unity when passed to DeepLinkCallbacks. The payload is null when
 * the link has none or it is not valid JSON.
 */
public interface OnDeepLinkListener {
    /**
     * A null payload covers both a link without one and one that fails to parse, so the two cannot
     * be told apart.
     */
    void onDeepLinkReceived(String deepLinkUrl, JSONObject payload);
}
