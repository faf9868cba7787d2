/*
 * Routes each social login outcome to one of two receivers: the OnSocialListener given at
 * construction, which every method checks first, or Unity as the fallback. The listener field is
 * set only in the constructors, so the route stays fixed for the life of the object. On the Unity
 * route, a NoClassDefFoundError (no UnityPlayer class at run time) or a failure while building
 * JSON is caught and only logged verbosely. A game with neither receiver therefore loses the event
 * without a crash.
 */
package io.pelradex.sdk.social;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers social login results to the registered listener, or, when there is none, to the Unity
 * object "PelradexSDK" through UnitySendMessage.
 */
public class SocialCallbacks {

    /**
     * Null means every callback goes to Unity.
     */
    private OnSocialListener socialListener;

    public SocialCallbacks() {
        this.socialListener = null;
    }

    public SocialCallbacks(OnSocialListener socialListener) {
        this.socialListener = socialListener;
    }

    public void loginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest) {
        if (socialListener != null) {
            socialListener.LoginSuccessful(resetData, socialProvider, socialId, isGuest);
        } else {
            try {
                // Unity gets the four arguments as one JSON string with the keys resetData,
                // socialProvider, socialId and isGuest. JSONObject.put drops a key whose value is
                // null, so the guest call loginSuccessful(false, null, null, true) reaches Unity
                // as {"resetData":false,"isGuest":true}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("resetData", resetData);
                jsonObject.put("socialProvider", socialProvider);
                jsonObject.put("socialId", socialId);
                jsonObject.put("isGuest", isGuest);
                UnityPlayer.UnitySendMessage("PelradexSDK", "LoginSuccessful", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the SocialListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void loginFailed(ErrorCodes errorCode) {
        // Logged before the branch, so a failure is logged whichever receiver gets it.
        LoggingUtil.v("Login failed with reason: " + errorCode);
        if (socialListener != null) {
            socialListener.LoginFailed(errorCode);
        } else {
            try {
                JSONObject errorObject = new JSONObject();
                // Unity gets the error as id, name and message. errorCode must not be null here,
                // because a NullPointerException is not among the caught errors.
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "LoginFailed", errorObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the SocialListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void requestLogin() {
        if (socialListener != null) {
            socialListener.RequestLogin();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "RequestLogin", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SocialListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void unauthorizedNotification() {
        if (socialListener != null) {
            socialListener.UnauthorizedNotification();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UnauthorizedNotification", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the SocialListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
