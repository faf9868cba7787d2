/*
 * Sends the age gate result, a pass flag and an age, by one of two routes. Which route is taken
 * depends only on whether a listener was given when the object was built.
 */
package io.pelradex.sdk.utils.agegate;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of the age gate goes to the registered listener if present; otherwise it is
 * forwarded to the Unity object "PelradexSDK".
 */
public class AgeGateCallbacks {

    private OnAgeGateListener ageGateListener;

    public AgeGateCallbacks() {
        // With no listener, every ageGateStatus call takes the Unity route.
        this.ageGateListener = null;
    }

    public AgeGateCallbacks(OnAgeGateListener ageGateListener) {
        this.ageGateListener = ageGateListener;
    }

    public void ageGateStatus(boolean ageGatePassed, int age) {
        if (ageGateListener != null) {
            ageGateListener.AgeGateStatus(ageGatePassed, age);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ageGatePassed", ageGatePassed);
                jsonObject.put("age", age);
                // Unity's AgeGateStatus receives a JSON string such as
                // {"ageGatePassed":true,"age":16}.
                UnityPlayer.UnitySendMessage("PelradexSDK", "AgeGateStatus", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the AgeGateListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
