package io.pelradex.sdk.utils.server;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Server data (the server time) goes to the registered listener if present; otherwise it is
 * forwarded to the Unity object "PelradexSDK".
 */
public class ServerDataCallbacks {

    private OnServerDataListener serverDataListener;

    /**
     * Without a listener every server time goes to Unity.
     */
    public ServerDataCallbacks() {
        this.serverDataListener = null;
    }

    public ServerDataCallbacks(OnServerDataListener serverDataListener) {
        this.serverDataListener = serverDataListener;
    }

    public void serverTimeRequestSuccess(long serverTime) {
        if (serverDataListener != null) {
            serverDataListener.ServerTimeRequestSuccess(serverTime);
        } else {
            // Unity gets the time as a decimal string. If Unity's classes are absent at runtime,
            // the call throws NoClassDefFoundError and the time is dropped after a verbose log
            // line.
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "ServerTimeRequestSuccess", String.valueOf(serverTime));
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ServerDataListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
