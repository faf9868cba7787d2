/*
 * Routes package results to the listener given at construction or, without one, to Unity as
 * messages named after each method. A missing Unity runtime surfaces as NoClassDefFoundError,
 * which is caught and logged, so nothing is delivered.
 */
package io.pelradex.sdk.gamedata.packages;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers package results to the registered listener, or, when there is none, to the Unity object
 * "PelradexSDK" through UnitySendMessage.
 */
public class PackagesCallbacks {

    /**
     * Null when built with the no-argument constructor, which sends every call down the Unity
     * path.
     */
    private OnPackagesListener packagesListener;

    public PackagesCallbacks() {
        this.packagesListener = null;
    }

    public PackagesCallbacks(OnPackagesListener packagesListener) {
        this.packagesListener = packagesListener;
    }

    public void packagesAvailable(String packages) {
        if (packagesListener != null) {
            packagesListener.PackagesAvailable(packages);
        } else {
            try {
                // null packages become "" because the message argument must be a string.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesAvailable", packages == null ? "" : packages);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PackagesListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void packagesNotAvailable() {
        if (packagesListener != null) {
            packagesListener.PackagesNotAvailable();
        } else {
            try {
                // The not-available signal carries no data, so an empty string is its argument.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PackagesListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
