/*
 * Turns a generic response into a typed promotions event. The constructor parses the "promotions"
 * array with Gson and copies the name, type, action and raw data from the source event.
 * processData later hands the parsed list to the PromotionsManager singleton.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Answer to requestPromotions: the list under "promotions". Without that key the promotions held
 * are kept.
 */
public class PromotionsResponseEvent extends ResponseEvent {
    /**
     * Stays null when the answer has no "promotions" key or parsing throws, and
     * PromotionsManager.processPromotions returns early on null.
     */
    private ArrayList<Promotion> promotions = null;

    PromotionsResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called PromotionsResponseEvent.constructor(ResponseEvent responseEvent)");
        try {
            if (responseEvent.responseData.has("promotions")) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Promotion objects rather than plain maps.
                promotions = new Gson().fromJson(responseEvent.responseData.getJSONArray("promotions").toString(), new TypeToken<ArrayList<Promotion>>(){}.getType());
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
        LoggingUtil.d("Processing data for PromotionsResponseEvent");
        PromotionsManager.getInstance(context).processPromotions(promotions);
    }
}
