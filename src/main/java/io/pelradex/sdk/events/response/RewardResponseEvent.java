/*
 * Parses a claim answer into rewards, the claim's reward type, a success flag and an error
 * message, and copies the name, type, action and data from the source event. processData passes
 * all four values to RewardManager.processReward.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Answer to claimToken: the rewards of the token and the rewardType the claim was sent with. An
 * answer with an "error" message means the claim failed.
 */
public class RewardResponseEvent extends ResponseEvent {
    /**
     * Null when the answer has no "rewards" array.
     */
    private ArrayList<Reward> rewards = null;
    private String rewardType = "";
    /**
     * Starts true and turns false only when "error" is present, so an answer with neither rewards
     * nor error still counts as a success.
     */
    private boolean isSuccess = true;
    private String errorMessage = null;

    RewardResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called RewardResponseEvent.constructor(ResponseEvent responseEvent)");
        try {
            if (responseEvent.responseData.has("rewards")) {
                rewards = new Gson().fromJson(responseEvent.responseData.getJSONArray("rewards").toString(), new TypeToken<ArrayList<Reward>>(){}.getType());
            }

            // optString yields "" when the key is missing, which matches the field's default.
            rewardType = responseEvent.responseData.optString("rewardType", "");

            if (responseEvent.responseData.has("error")) {
                isSuccess = false;
                errorMessage = responseEvent.responseData.getString("error");
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for RewardResponseEvent");
        RewardManager.processReward(context, rewards, isSuccess, rewardType, errorMessage);
    }
}
