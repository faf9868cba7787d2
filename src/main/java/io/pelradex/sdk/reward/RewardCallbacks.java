/*
 * Routes each reward event either to an OnRewardListener given at construction or, when none was
 * given, to Unity as a JSON string. The listener is fixed for the life of the instance, so every
 * call on an instance takes the same route. On the Unity route, a failure to build the JSON or a
 * Unity player missing at run time is caught and only logged, so callers never see an exception
 * from these methods.
 */
package io.pelradex.sdk.reward;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers reward tokens (from deep links), claimed rewards and push notification rewards to the
 * registered listener, or, when there is none, to the Unity object "PelradexSDK" through
 * UnitySendMessage.
 */
public class RewardCallbacks {

    /**
     * Set only by the constructors, and no setter exists. A null value selects the Unity route for
     * every method.
     */
    private OnRewardListener rewardListener;

    public RewardCallbacks() {
        this.rewardListener = null;
    }

    public RewardCallbacks(OnRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void rewardTokenReceived(String token, JSONArray rewards, String rewardType) {
        if (rewardListener != null) {
            rewardListener.RewardTokenReceived(token, rewards, rewardType);
        } else {
            // NoClassDefFoundError is thrown when the Unity classes are not present at run time.
            // Catching it lets the SDK run outside Unity.
            try {
                // Unity receives an object with the keys "token", "rewards" and "rewardType".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                jsonObject.put("rewards", rewards);
                jsonObject.put("rewardType", rewardType);
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenReceived", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the RewardListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void rewardTokenClaimed(JSONArray rewards, String rewardType) {
        if (rewardListener != null) {
            rewardListener.RewardTokenClaimed(rewards, rewardType);
        } else {
            try {
                // Same shape as the token message, but without the token.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rewards", rewards);
                jsonObject.put("rewardType", rewardType);
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimed", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the RewardListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void rewardTokenClaimFailed(String rewardType, ErrorCodes errorCode) {
        // Logged before the route is chosen, so failures are logged on both the listener and the
        // Unity route.
        LoggingUtil.v("Reward token claim failed with reason: " + errorCode);
        if (rewardListener != null) {
            rewardListener.RewardTokenClaimFailed(rewardType, errorCode);
        } else {
            try {
                // The error code is flattened into an object with the keys "id", "name" and
                // "message", nested under "error" next to "rewardType".
                JSONObject errorObject = new JSONObject();
                errorObject.put("id", errorCode.getId());
                errorObject.put("name", errorCode.getName());
                errorObject.put("message", errorCode.getMessage());

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("rewardType", rewardType);
                jsonObject.put("error", errorObject);
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimFailed", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the RewardListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void sendNotificationRewards(String rewards) {
        if (rewardListener != null) {
            rewardListener.SendNotificationRewards(rewards);
        } else {
            try {
                // The rewards string is passed on as is, without JSON wrapping. That is why only
                // NoClassDefFoundError can occur here.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SendNotificationRewards", rewards);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the RewardListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
