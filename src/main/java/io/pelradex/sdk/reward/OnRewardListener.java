package io.pelradex.sdk.reward;

import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONArray;

/**
 * Receives the reward callbacks in place of Unity when passed to RewardCallbacks.
 */
public interface OnRewardListener {
    /**
     * Each method mirrors the Unity message of the same name that RewardCallbacks sends when no
     * listener is registered.
     */
    void RewardTokenReceived(String token, JSONArray rewards, String rewardType);

    void RewardTokenClaimed(JSONArray rewards, String rewardType);

    void RewardTokenClaimFailed(String rewardType, ErrorCodes errorCode);

    void SendNotificationRewards(String rewards);
}
