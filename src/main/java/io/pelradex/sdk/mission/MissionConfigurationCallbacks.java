/*
 * Routes the outcome of a mission configuration request either to the listener given at
 * construction or, when there is none, to Unity through UnitySendMessage with a single string
 * payload. The no-argument constructor leaves the listener null, so every result then takes the
 * Unity path. On that path, NoClassDefFoundError is caught so a build without the Unity player
 * class only logs a message instead of crashing, and JSON errors are handled the same way.
 */
package io.pelradex.sdk.mission;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers mission configuration results to the registered listener, or, when there is none, to
 * the Unity object "PelradexSDK" through UnitySendMessage.
 */
public class MissionConfigurationCallbacks {

    private OnMissionConfigurationListener missionConfigurationListener;

    public MissionConfigurationCallbacks() {
        this.missionConfigurationListener = null;
    }

    public MissionConfigurationCallbacks(OnMissionConfigurationListener missionConfigurationListener) {
        this.missionConfigurationListener = missionConfigurationListener;
    }

    public void missionConfigurationNotAvailable() {
        if (this.missionConfigurationListener != null) {
            this.missionConfigurationListener.MissionConfigurationNotAvailable();
        } else {
            try {
                // The not-available case carries no data, so the message argument is an empty
                // string.
                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationNotAvailable",
                        "");
            } catch (NoClassDefFoundError ignored) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to " +
                        "receive information or something went wrong with Unity");
            }
        }
    }

    public void missionConfigurationAvailable(String containers, String missions) {
        if (this.missionConfigurationListener != null) {
            this.missionConfigurationListener.MissionConfigurationAvailable(containers, missions);
        } else {
            try {
                // Both arguments are put as plain string values, so Unity receives them as escaped
                // JSON strings inside the object, for example
                // {"containers":"[...]","missions":"[...]"}, not as nested arrays.
                JSONObject configuration = new JSONObject();
                configuration.put("containers", containers);
                configuration.put("missions", missions);

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationAvailable",
                        configuration.toString());
            } catch (NoClassDefFoundError | JSONException ignored) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to " +
                        "receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * A null reason goes straight to the listener when one is set; on the Unity path, getId throws
     * a NullPointerException, which is not among the caught types, so it reaches the caller.
     */
    public void missionConfigurationError(ErrorCodes reason) {
        LoggingUtil.v("Mission configuration error with reason: " + reason);
        if (this.missionConfigurationListener != null) {
            this.missionConfigurationListener.MissionConfigurationError(reason);
        } else {
            try {
                LoggingUtil.v("Mission configuration error with reason: " + reason);

                // The error is flattened into id, name and message so Unity gets a single JSON
                // string.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", reason.getId());
                errorObject.put("name", reason.getName());
                errorObject.put("message", reason.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationError",
                        errorObject.toString());
            } catch (NoClassDefFoundError | JSONException ignored) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to " +
                        "receive information or something went wrong with Unity");
            }
        }
    }

}
