/*
 * Routes game data results to a Java listener given at construction or, when there is none, to
 * Unity as messages named after each method. The route is fixed per instance, because the field is
 * set only in the constructors. When the Unity classes are absent, the NoClassDefFoundError is
 * caught and only logged, so the result is dropped.
 */
package io.pelradex.sdk.gamedata;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers game data results to the registered listener, or, when there is none, to the Unity
 * object "PelradexSDK" through UnitySendMessage.
 */
public class PelradexGameDataCallbacks {

    private OnGameDataListener gameDataListener;

    public PelradexGameDataCallbacks() {
        this.gameDataListener = null;
    }

    public PelradexGameDataCallbacks(OnGameDataListener gameDataListener) {
        this.gameDataListener = gameDataListener;
    }

    public void gameDataAvailable(String gameData) {
        if (gameDataListener != null) {
            gameDataListener.GameDataAvailable(gameData);
        } else {
            try {
                // null game data becomes "", so Unity receives a string even when there is no
                // data.
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameDataAvailable", gameData == null ? "" : gameData);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the GameDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void gameDataError(ErrorCodes errorCode) {
        LoggingUtil.v("Game data error with reason: " + errorCode);
        if (gameDataListener != null) {
            gameDataListener.GameDataError(errorCode);
        } else {
            try {
                // The error is sent as JSON text with its id, name and message, because a Unity
                // message carries a single string argument.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameDataError", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the GameDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
