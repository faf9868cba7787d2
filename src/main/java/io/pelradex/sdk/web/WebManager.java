package io.pelradex.sdk.web;

/**
 * Settings shared by the SDK's web views.
 */
public class WebManager {

    /**
     * "portrait" or "landscape" locks WebViewActivity to that orientation; null leaves it to the
     * device.
     */
    public static String webViewActivityOrientation = null;
}
