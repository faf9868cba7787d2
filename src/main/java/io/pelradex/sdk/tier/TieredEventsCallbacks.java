/*
 * Forwards tiered event status to game code: availability, progress updates, errors, and the
 * opening and closing of the progress view. Each call goes to the OnTieredEventsListener given at
 * construction when it is non-null, and otherwise to Unity as a message to the PelradexSDK object.
 * The payload depends on the route: the listener receives typed objects, while Unity receives
 * strings, with no content for plain notifications, Gson JSON for progress and org.json for
 * errors. A NoClassDefFoundError from a missing UnityPlayer class is caught and logged, so the
 * call returns normally.
 */
package io.pelradex.sdk.tier;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers tiered event results to the registered listener, or, when there is none, to the Unity
 * object "PelradexSDK" through UnitySendMessage.
 */
public class TieredEventsCallbacks {

    /**
     * Fixed after construction; when null, every callback takes the Unity route.
     */
    private OnTieredEventsListener tieredEventsListener;

    public TieredEventsCallbacks() {
        this.tieredEventsListener = null;
    }

    public TieredEventsCallbacks(OnTieredEventsListener tieredEventsListener) {
        this.tieredEventsListener = tieredEventsListener;
    }

    public void tieredEventsAvailable() {
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventsAvailable();
        } else {
            try {
                // Availability and unavailability go out under separate message names rather than
                // as one message with a flag.
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void tieredEventsNotAvailable() {
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventsNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The listener gets the progress object; Unity gets it as JSON.
     */
    public void tieredEventUpdated(TieredEventProgress tieredEventProgress) {
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventUpdated(tieredEventProgress);
        } else {
            try {
                // A new Gson per call serializes the progress with default settings, so null
                // fields are left out of the JSON. Only NoClassDefFoundError is caught because
                // Gson.toJson throws no checked JSONException.
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventUpdated", new Gson().toJson(tieredEventProgress));
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void tieredEventsError(ErrorCodes errorCode) {
        // Logged first, so the reason appears whichever receiver is used.
        LoggingUtil.v("Tiered events error with reason: " + errorCode);
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventsError(errorCode);
        } else {
            try {
                // errorCode is dereferenced here on the Unity route; null would raise a
                // NullPointerException that is not caught.
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsError", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void tieredEventProgressOpen() {
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventProgressOpen();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventProgressOpen", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void tieredEventProgressClosed() {
        if (tieredEventsListener != null) {
            tieredEventsListener.TieredEventProgressClosed();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventProgressClosed", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the TieredEventsListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
