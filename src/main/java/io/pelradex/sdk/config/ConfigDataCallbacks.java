/*
 * Reports three config outcomes to the listener, or, when there is none, as Unity messages: config
 * updated, config error and Firebase remote config updated. Only the error carries a payload, a
 * JSON object with the code's id, name and message. Each error is logged before delivery, whatever
 * the target.
 */
package io.pelradex.sdk.config;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers config results to the registered listener, or, when there is none, to the Unity object
 * "PelradexSDK" through UnitySendMessage.
 */
public class ConfigDataCallbacks {

    /**
     * Null selects the Unity path for all three methods.
     */
    private OnConfigDataListener configDataListener;

    public ConfigDataCallbacks() {
        this.configDataListener = null;
    }

    public ConfigDataCallbacks(OnConfigDataListener configDataListener) {
        this.configDataListener = configDataListener;
    }

    public void configDataUpdated() {
        if (configDataListener != null) {
            configDataListener.ConfigDataUpdated();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "ConfigDataUpdated", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ConfigDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void configError(ErrorCodes errorCode) {
        LoggingUtil.v("Config error with reason: " + errorCode);
        if (configDataListener != null) {
            configDataListener.ConfigError(errorCode);
        } else {
            try {
                // A Unity message takes a single string, so the error is flattened to a JSON
                // object with the keys id, name and message.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "ConfigError", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the ConfigDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void firebaseRemoteConfigUpdated() {
        if (configDataListener != null) {
            configDataListener.FirebaseRemoteConfigUpdated();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "FirebaseRemoteConfigUpdated", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ConfigDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
