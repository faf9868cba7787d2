/*
 * Turns reward claims into SDK actions: claimToken tracks a claim event for a token, and
 * processReward applies a claim's outcome by crediting currency and items directly and handing
 * external rewards to the app's reward callbacks. Failures go to the same callbacks.
 */
package io.pelradex.sdk.reward;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.RewardEvent;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardManager {
    private static final String DeepLink = "deeplink";
    private static final String PushNotification = "pushnotification";

    /**
     * Tracks a claim event carrying the reward type, with the token as custom data; no listener is
     * passed to trackEvent.
     */
    public static void claimToken(Context context, String token, String rewardType) {
        RewardEvent event = new RewardEvent(context);
        event.setClaimTokenEvent();
        event.setRewardType(rewardType);
        event.addCustomData("token", token);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void processReward(Context context, ArrayList<Reward> rewards, boolean isSuccess, String source, String errorMessage) {
        String rewardSource = "";
        ArrayList<Reward> externalRewardsList = null;
        // On failure only the failed callback fires, with the server error carrying the given
        // message, and no reward is applied.
        if (!isSuccess) {
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimFailed(source, ErrorCodes.RewardServerError.setMessage(errorMessage));
            return;
        } else {
            // The source is trimmed and lowercased before matching, so " DeepLink " gives
            // "Deeplink From Client"; any other source leaves the label empty.
            if (source.toLowerCase().trim().equals(DeepLink)) {
                rewardSource = "Deeplink From Client";
            } else if (source.toLowerCase().trim().equals(PushNotification)) {
                rewardSource = "Push Notification From Client";
            }
            if (rewards != null) {
                // Types other than CURRENCY, ITEM and EXTERNAL are skipped; a null list credits
                // nothing.
                for (int i = 0; i < rewards.size(); i++) {
                    if (rewards.get(i).type.equals("CURRENCY")) {
                        PelradexSDK.getInstance(context).addCurrencyToWallet(rewards.get(i).id, rewards.get(i).amount, rewardSource, null, "sdk", null, false);
                    } else if (rewards.get(i).type.equals("ITEM")) {
                        PelradexSDK.getInstance(context).addItemToInventory(rewards.get(i).id, rewards.get(i).amount, rewardSource, null, "sdk", null, false);
                    } else if (rewards.get(i).type.equals("EXTERNAL")) {
                        if (externalRewardsList == null) {
                            externalRewardsList = new ArrayList<>();
                        }
                        externalRewardsList.add(rewards.get(i));
                    }
                }

                // External rewards go out in one batch, only if at least one was found.
                if (externalRewardsList != null && !externalRewardsList.isEmpty()) {
                    sendRewardsToExternal(context, externalRewardsList, source);
                }
            }
        }
    }

    public static void sendRewardsToExternal(Context context, ArrayList<Reward> rewards, String source) {
        Gson gson = PelradexSDK.getInstance(context).getGson();
        // The TypeToken keeps the element type for Gson; the JSON text is then reparsed as an
        // org.json array.
        String json = gson.toJson(rewards, new TypeToken<ArrayList<Reward>>() {}.getType());
        JSONArray array = null;
        // If parsing fails, the callback still fires with a null array.
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimed(array, source);
    }
}
