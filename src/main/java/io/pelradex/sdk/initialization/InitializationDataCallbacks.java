/*
 * Forwards three initialization signals: a game version status, a request to change the user id,
 * and the completion of that change. Each goes to the listener set at construction or, when that
 * is null, to Unity as a message of the same name. A NoClassDefFoundError, raised when the Unity
 * classes are not present, is caught and logged, so the signal is lost instead of failing the
 * caller.
 */
package io.pelradex.sdk.initialization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers what the initialize response asks of the game (a game version status, a user id
 * change) to the registered listener, or, when there is none, to the Unity object "PelradexSDK"
 * through UnitySendMessage.
 */
public class InitializationDataCallbacks {

    /**
     * Null selects the Unity path for all three signals.
     */
    private OnInitializationDataListener initializationDataListener;

    public InitializationDataCallbacks() {
        this.initializationDataListener = null;
    }

    public InitializationDataCallbacks(OnInitializationDataListener initializationDataListener) {
        this.initializationDataListener = initializationDataListener;
    }

    public void gameVersionStatus(String status) {
        if (initializationDataListener != null) {
            initializationDataListener.GameVersionStatus(status);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameVersionStatus", status);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * targetUid is the user id the game is asked to switch to, and it is forwarded unchanged on
     * both paths.
     */
    public void userIdChangeRequest(String targetUid) {
        if (initializationDataListener != null) {
            initializationDataListener.UserIdChangeRequest(targetUid);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeRequest", targetUid);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userIdChangeCompleted() {
        if (initializationDataListener != null) {
            initializationDataListener.UserIdChangeCompleted();
        } else {
            try {
                // Completion carries no value, so the Unity message has an empty argument.
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeCompleted", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
