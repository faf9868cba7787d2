/*
 * Forwards splash screen events (open, closed, error, open shop and raw data) either to the
 * OnSplashScreenListener fixed at construction or, when that is null, to Unity. Each method makes
 * the same null check on every call, so a set listener always takes precedence and Unity is never
 * told as well. Failures on the Unity side, such as the UnityPlayer class being absent at run
 * time, are caught and logged verbosely instead of thrown.
 */
package io.pelradex.sdk.splashscreen;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers splash screen events to the registered listener, or, when there is none, to the Unity
 * object "PelradexSDK" through UnitySendMessage.
 */
public class SplashScreenCallbacks {

    /**
     * Set only by a constructor; null sends every event to Unity.
     */
    private OnSplashScreenListener splashScreenListener;

    public SplashScreenCallbacks() {
        this.splashScreenListener = null;
    }

    public SplashScreenCallbacks(OnSplashScreenListener splashScreenListener) {
        this.splashScreenListener = splashScreenListener;
    }

    public void splashScreenOpen() {
        if (splashScreenListener != null) {
            splashScreenListener.SplashScreenOpen();
        } else {
            try {
                // Open, closed and open-shop send only the method name with an empty message; only
                // errors and data carry content.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenOpen", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void splashScreenClosed() {
        if (splashScreenListener != null) {
            splashScreenListener.SplashScreenClosed();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenClosed", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void splashScreenError(ErrorCodes errorCode) {
        // Logged before dispatch so the reason shows on both routes.
        LoggingUtil.v("Splash screen error with reason: " + errorCode);
        if (splashScreenListener != null) {
            splashScreenListener.SplashScreenError(errorCode);
        } else {
            try {
                // Unity receives the ErrorCodes fields as a JSON object with id, name and message.
                // A null errorCode is not handled on this route, and the resulting
                // NullPointerException is not caught.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenError", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void splashScreenOpenShop() {
        if (splashScreenListener != null) {
            splashScreenListener.SplashScreenOpenShop();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenOpenShop", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void splashScreenData(String data) {
        if (splashScreenListener != null) {
            splashScreenListener.SplashScreenData(data);
        } else {
            try {
                // The data string is passed to Unity unchanged, not wrapped in JSON as errors are,
                // so its format is whatever the caller supplies.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenData", data);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
