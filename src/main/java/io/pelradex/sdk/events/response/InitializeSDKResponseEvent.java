/*
 * Pulls the optional features, uidChange and gameVersion parts out of an initialize response and,
 * in processData, hands each present part to InitializationManager before asking the SDK to init
 * its features.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitializeSDKResponseEvent extends ResponseEvent {
    /**
     * Each of these three stays null when the response lacks the key or the action is not
     * initialize.
     */
    JSONObject uidChange;
    JSONArray features;
    JSONObject gameVersion;

    /**
     * Matches the action exactly, unlike AdvertisementResponseEvent, so "Initialize" is skipped. A
     * null responseData skips extraction but still copies name, type and action; ids are not
     * copied here, and an exception skips all the copies.
     */
    InitializeSDKResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called InitializeSDKResponseEvent.InitializeSDKResponseEvent(ResponseEvent responseEvent)");
        try {
            if (responseEvent.responseData != null && responseEvent.getAction().equals("initialize")) {
                if (responseEvent.responseData.has("features")) {
                    features = responseEvent.responseData.getJSONArray("features");
                }

                if (responseEvent.responseData.has("uidChange")) {
                    uidChange = responseEvent.responseData.getJSONObject("uidChange");
                }

                if (responseEvent.responseData.has("gameVersion")) {
                    gameVersion = responseEvent.responseData.getJSONObject("gameVersion");
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public JSONObject getGameVersion() {
        return gameVersion;
    }

    public JSONObject getUidChange() {
        return uidChange;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");
        // Order is features, then uidChange, then gameVersion; initFeatures runs last and runs
        // even when all three are null.
        if (features != null) {
            InitializationManager.processFeaturesInitialisation(context, features);
        }

        if (uidChange != null) {
            InitializationManager.processUidChange(context, uidChange);
        }

        if (gameVersion != null) {
            InitializationManager.processGameVersionStatus(context, gameVersion);
        }

        PelradexSDK.getInstance(context).initFeatures();
    }
}
