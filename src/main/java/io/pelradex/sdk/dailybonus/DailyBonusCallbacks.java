/*
 * Delivers daily bonus events to the game. Each method maps to the listener method or Unity
 * message of the same event name. Without the Unity runtime the UnityPlayer class is missing, so
 * the NoClassDefFoundError is caught and only logged. Payloads differ by event: availability
 * passes the bonus type, errors become a JSON object, and rewards are wrapped in a "data" field.
 */
package io.pelradex.sdk.dailybonus;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each event goes to the registered listener if present; otherwise it is forwarded to the Unity
 * object "PelradexSDK".
 */
public class DailyBonusCallbacks {

    /**
     * Set only by the constructors; null selects the Unity path for every event.
     */
    private OnDailyBonusListener dailyBonusListener;

    public DailyBonusCallbacks() {
        this.dailyBonusListener = null;
    }

    public DailyBonusCallbacks(OnDailyBonusListener dailyBonusListener) {
        this.dailyBonusListener = dailyBonusListener;
    }

    public void dailyBonusAvailable(String dailyBonus) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusAvailable(dailyBonus);
        } else {
            try {
                // A null type is sent as an empty string.
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusAvailable", dailyBonus == null ? "" : dailyBonus);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusClosed() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusClosed();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusClosed", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusError(ErrorCodes errorCode) {
        // Logged on both paths, before the listener check.
        LoggingUtil.v("Web data error with reason: " + errorCode);
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusError(errorCode);
        } else {
            try {
                JSONObject errorObject = new JSONObject();
                // The Unity payload has the form {"id":…,"name":…,"message":…}, with values taken
                // from the ErrorCodes constant.
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusError", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusNotAvailable() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusOpen() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusOpen();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusOpen", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusReward(String data) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusReward(data);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // data is put as a string value, so JSON text such as the array from
                // DailyBonusManager.sendRewardsToExternal arrives escaped, e.g. {"data":"[{…}]"}.
                jsonObject.put("data", data);
                UnityPlayer.UnitySendMessage("PelradexSDK", "DailyBonusReward", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
