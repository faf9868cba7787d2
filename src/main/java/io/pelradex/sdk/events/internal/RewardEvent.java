package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * Event that claims a reward token. The reward type (where the token came from, e.g. "deeplink")
 * travels in customData and comes back in the "reward" response.
 */
public class RewardEvent extends Event {

    public static final String ClaimToken = "claimToken";

    public RewardEvent(Context context) {
        super(context);
    }

    public void setClaimTokenEvent() {
        setName(ClaimToken);
    }

    /**
     * This is sent in customData under the key "rewardType". Pair it with setClaimTokenEvent so
     * the claim carries where its token came from.
     */
    public void setRewardType(String rewardType) {
        addCustomData("rewardType", rewardType);
    }
}
