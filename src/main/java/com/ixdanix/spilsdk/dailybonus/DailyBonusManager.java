/*
 * Holds the current daily bonus configuration as a single shared instance and drives the daily
 * bonus flow around it. A JSON response replaces the stored config and reports its type to the
 * daily bonus callbacks. A reward list is split by type: currencies go to the wallet, items go to
 * inventory, and external rewards are passed on as JSON. Each non-null reward list then triggers a
 * new config request. Showing the bonus opens a web view with the stored URL and config, but only
 * when the device is online.
 */
package com.ixdanix.spilsdk.dailybonus;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.internal.OverlayEvent;
import com.ixdanix.spilsdk.models.dailybonus.SpilDailyBonus;
import com.ixdanix.spilsdk.models.reward.Reward;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;

import java.util.ArrayList;

/**
 * This class is responsible for all the Daily Bonus operations.
 */
public class DailyBonusManager {
    /**
     * Guards the one-time construction in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Volatile, so a thread that reads a non-null value also sees a fully constructed manager.
     */
    private static volatile DailyBonusManager mInstance = null;
    /**
     * Starts as an empty model. processDailyBonusResponse replaces it wholesale, and
     * resetDailyBonusConfig empties it again.
     */
    private SpilDailyBonus spilDailyBonus;
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context context;
    private Gson gson;

    private DailyBonusManager(Context context) {
        spilDailyBonus = new SpilDailyBonus();
        this.context = context;
        this.gson = SpilSdk.getInstance(context).getGson();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each building an
     * instance.
     */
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

    /**
     * Serialises the external rewards to a JSON array string and hands that string to the
     * dailyBonusReward callback.
     */
    private void sendRewardsToExternal(ArrayList<Reward> rewards) {
        String rewardsString = SpilSdk.getInstance(context).getGson().toJson(rewards);
        SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(rewardsString);
    }

    public String getDailyBonusConfig() {
        return gson.toJson(spilDailyBonus);
    }

    /**
     * Overwrites the stored config with the parsed response. Only its type is reported; the full
     * config stays available through getDailyBonusConfig.
     */
    public void processDailyBonusResponse(String jsonString) {

        // Parse and store daily bonus
        spilDailyBonus = gson.fromJson(jsonString, SpilDailyBonus.class);

        SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable(spilDailyBonus.getType());
    }

    /**
     * A null list does nothing, not even a new config request. Types are matched exactly and
     * case-sensitively, and other types are dropped. Example: [CURRENCY id 3 amount 100, EXTERNAL]
     * adds 100 of currency 3, sends the external one alone, then requests a new config.
     */
    public void processRewardResponse(ArrayList<Reward> rewards) {

        if (rewards != null) {

            // Created only when the first EXTERNAL reward appears, so it stays null if there is
            // none; the check before sending covers that.
            ArrayList<Reward> externalRewards = null;
            for (int i = 0; i < rewards.size(); i++) {
                // Check reward type
                if (rewards.get(i).type.equals("CURRENCY")) {

                    SpilSdk.getInstance(context).addCurrencyToWallet(rewards.get(i).id, rewards.get(i).amount, "Daily Bonus From Client", null, null, null);
                } else if (rewards.get(i).type.equals("ITEM")) {

                    SpilSdk.getInstance(context).addItemToInventory(rewards.get(i).id, rewards.get(i).amount, "Daily Bonus From Client", null, null, null);
                } else if (rewards.get(i).type.equals("EXTERNAL")) {

                    if (externalRewards == null) {
                        externalRewards = new ArrayList<Reward>();
                    }
                    externalRewards.add(rewards.get(i));
                }
            }

            // Check if there are any external rewards
            if (externalRewards != null && !externalRewards.isEmpty()) {
                // Sent once, after the loop, so all external rewards reach the callback in a
                // single JSON array.
                this.sendRewardsToExternal(externalRewards);
            }

            // Request new daily bonus config
            requestDailyBonus();
        }
    }

    /**
     * Sends a tracking event named by setRequestDailyBonus.
     */
    public void requestDailyBonus() {
        OverlayEvent event = new OverlayEvent(context);
        event.setRequestDailyBonus();
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public void resetDailyBonusConfig() {
        spilDailyBonus = new SpilDailyBonus();
    }

    /**
     * A plain named event with no payload.
     */
    public void sendCollectDailyBonus() {
        Event event = new Event(context);
        event.setName("collectDailyBonus");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /**
     * When offline, dailyBonusNotAvailable is reported and no activity is started.
     */
    public void showDailyBonus() {
        if (!DeviceUtil.isInternetAvailable(context)) {
            SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra("webViewUrl", spilDailyBonus.getUrl());
        i.putExtra("eventName", "dailybonus");
        // The web view receives both the URL and the full config as JSON.
        i.putExtra("eventData", gson.toJson(spilDailyBonus));
        // Needed because the stored context may not be an Activity, and Android requires this flag
        // to start an activity from such a context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
