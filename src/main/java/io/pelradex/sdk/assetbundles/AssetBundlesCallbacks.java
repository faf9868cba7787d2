/*
 * Routes the available and not-available asset bundle signals to one sink: the listener when one
 * was given at construction, else a Unity message with an empty string argument. The choice is
 * made on every call, and a failure to reach Unity is only logged.
 */
package io.pelradex.sdk.assetbundles;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers asset bundle availability to the registered listener, or, when there is none, to the
 * Unity object "PelradexSDK" through UnitySendMessage. The bundles themselves are read with
 * getAssetBundles.
 */
public class AssetBundlesCallbacks {

    /**
     * Null sends every signal to Unity; the constructors set it.
     */
    private OnAssetBundlesListener assetBundlesListener;

    /**
     * With no listener, both methods take the Unity path.
     */
    public AssetBundlesCallbacks() {
        this.assetBundlesListener = null;
    }

    public AssetBundlesCallbacks(OnAssetBundlesListener assetBundlesListener) {
        this.assetBundlesListener = assetBundlesListener;
    }

    public void assetBundlesAvailable() {
        if (assetBundlesListener != null) {
            assetBundlesListener.AssetBundlesAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the AssetBundlesListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void assetBundlesNotAvailable() {
        if (assetBundlesListener != null) {
            assetBundlesListener.AssetBundlesNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the AssetBundlesListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
