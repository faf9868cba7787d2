/*
 * Manages the daily bonus: fetching its config, showing it, and applying chosen rewards.
 * requestDailyBonus tracks an OverlayEvent. processDailyBonusResponse parses the reply with Gson
 * and reports availability. showDailyBonus opens WebViewActivity with the config URL and
 * serialized config. processRewardResponse grants currency and items, passes external rewards to
 * the callbacks as one JSON batch, and then requests the next bonus. Context and Gson are captured
 * once, on the first getInstance call.
 */
package io.pelradex.sdk.dailybonus;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.internal.OverlayEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.dailybonus.PelradexDailyBonus;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Singleton holding the latest daily bonus configuration; starts with an empty PelradexDailyBonus
 * until a server response arrives.
 */
public class DailyBonusManager {

    // Properties
    public static final String FEATURE_NAME = "dailyBonus";
    /**
     * Volatile plus the locked second null check give double-checked locking, so only one instance
     * is ever built.
     */
    private volatile static DailyBonusManager mInstance = null;
    private static final Object lock = new Object();
    private PelradexDailyBonus pelradexDailyBonus;
    private Gson gson;
    /**
     * Only the context from the first getInstance call is kept; contexts passed later are ignored.
     */
    private Context context;

    private DailyBonusManager(Context context) {
        this.pelradexDailyBonus = new PelradexDailyBonus();
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
    }

    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new DailyBonusManager(context);
                }
            }
        }
        return mInstance;
    }

    public String getDailyBonusConfig(){
        // Before any response, this serializes the empty PelradexDailyBonus created in the
        // constructor.
        return gson.toJson(pelradexDailyBonus);
    }

    public void processDailyBonusResponse(String jsonString) {
        try {
            // Malformed JSON throws before the field is assigned, so the previous config stays and
            // not-available is reported.
            pelradexDailyBonus = gson.fromJson(jsonString, PelradexDailyBonus.class);
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable(pelradexDailyBonus.getType());
        } catch (Exception e) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
        }
    }

    public void processRewardResponse(ArrayList<Reward> rewardChosen) {
        if (null != rewardChosen) {
            ArrayList<Reward> externalRewards = null;

            for (int i = 0, n = rewardChosen.size(); i < n; i++) {
                // Types other than the three cases are skipped silently.
                switch (rewardChosen.get(i).type) {
                    case "CURRENCY":
                        PelradexSDK.getInstance(context).addCurrencyToWallet(rewardChosen.get(i).id, rewardChosen.get(i).amount, "Daily Bonus From Client", null, null, null, false);
                        break;
                        
                    case "ITEM":
                        Item item = PelradexGameDataManager.getInstance(context).getItem(rewardChosen.get(i).id);
                        // A missing item reports ItemNotFound and returns. Later rewards, the
                        // external batch and the follow-up request are all skipped.
                        if (item == null) {
                            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                            return;
                        }
                        // A unique item gets a fresh random UUID and is announced through the
                        // callback, not added to inventory; its amount is not used.
                        if (item.isUnique()) {
                            UniquePlayerItem uniquePlayerItem = new UniquePlayerItem(item);
                            uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());
                            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniquePlayerItem, 0, 0, 0, "Daily Bonus From Client");
                        } else {
                            PelradexSDK.getInstance(context).addItemToInventory(rewardChosen.get(i).id, rewardChosen.get(i).amount, "Daily Bonus From Client", null, null, null, false);
                        }
                        break;

                    case "EXTERNAL":
                        if (externalRewards == null) {
                            externalRewards = new ArrayList<Reward>();
                        }
                        externalRewards.add(rewardChosen.get(i));
                        break;
                }
            }

            // External rewards are sent together after the loop. For example, [CURRENCY, EXTERNAL,
            // EXTERNAL] adds the currency, then fires one callback carrying a two-element JSON
            // array.
            if (externalRewards != null && !externalRewards.isEmpty())
                sendRewardsToExternal(externalRewards);

            // After the rewards are applied, the next bonus config is requested.
            requestDailyBonus();
        }
    }

    private void sendRewardsToExternal(ArrayList<Reward> rewards) {
        final String jsonString = PelradexSDK.getInstance(context).getGson().toJson(rewards);
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(jsonString);
    }

    public void requestDailyBonus() {

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        OverlayEvent overlayEvent = new OverlayEvent(context);
        overlayEvent.setRequestDailyBonus();
        PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
    }

    public void resetDailyBonusConfig() {
        this.pelradexDailyBonus = new PelradexDailyBonus();
    }

    /**
     * Unlike request and show, this event is not gated by the feature flag.
     */
    public void sendCollectDailyBonus() {
        Event collectDailyBonus = new Event(context);
        collectDailyBonus.setName("collectDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(collectDailyBonus, null);
    }

    public void showDailyBonus() {

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // Without a network the page cannot load, so not-available is reported instead of opening
        // the view.
        if (!NetworkUtil.isInternetAvailable(context)) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", pelradexDailyBonus.getUrl());
        intent.putExtra("eventName", "dailybonus");
        // The web page receives the whole current config as JSON.
        intent.putExtra("eventData", gson.toJson(pelradexDailyBonus));

        // The stored context may not be an Activity, and starting an activity from such a context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
