package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Overlays, from the server or from the page in the web view (JavascriptBridge.onEventReceived),
 * told apart by name. "dailyBonus": "show" carries the daily bonus (its type and url), "collect"
 * the rewards the user chose. "splashscreen": "show" carries the splash screen (its url and the
 * page's data).
 */
public class OverlayResponseEvent extends ResponseEvent {

    /**
     * With this constructor, name, action and data must be set before processData, because it
     * calls toLowerCase on both name and action.
     */
    public OverlayResponseEvent() {
        super();
    }

    OverlayResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called OverlayResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for OverlayResponseEvent");
        String action = getAction().toLowerCase().trim();
        // Both name and action are normalized, so "DailyBonus" with " show " matches.
        switch (getName().toLowerCase().trim()) {
            case "dailybonus":
                if (action.equals("show")) {
                    DailyBonusManager.getInstance(context).processDailyBonusResponse(responseData.toString());
                } else if (action.equals("collect")) {
                    ArrayList<Reward> rewards = null;
                    // rewards stays null when the key is missing. An empty array gives an empty
                    // list.
                    if (responseData.has("rewards")) {
                        rewards = new Gson().fromJson(responseData.optJSONArray("rewards").toString(), new TypeToken<ArrayList<Reward>>(){}.getType());
                    }
                    // This is called even when rewards is null.
                    DailyBonusManager.getInstance(context).processRewardResponse(rewards);
                }
                break;
            case "splashscreen":
                if (action.equals("show")) {
                    SplashscreenManager.getInstance(context).processSplashscreenResponse(responseData);
                }
                break;
        }
    }
}
