/*
 * Serves the game configuration JSON. Reads use the copy cached in storage under "GameConfig"
 * first; if none is cached they fall back to the bundled asset defaultGameConfig.json and cache it
 * on first use. processConfigJSON replaces the cache with incoming JSON, and resetConfig deletes
 * it so the next read goes back to the asset. requestConfig tracks a ConfigEvent. When the feature
 * is off, reads return "{}" or "" without touching storage.
 */
package io.pelradex.sdk.config;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    public static final String FEATURE_NAME = "config";

    /**
     * Returns the config re-serialized through JSONObject. It returns null when the asset cannot
     * be loaded or the chosen text does not parse; an unparsable cached string stays cached.
     */
    public static String getConfigAll(Context context) {
        LoggingUtil.v("Called ConfigManager.getConfigAll(Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "{}";
        }

        StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();

        String json = storageUtil.getString("GameConfig", null);

        if (json == null) {

            json = loadGameConfigFromAssets(context);

            // When the asset cannot be opened, null is returned and nothing is cached.
            if (json == null) return null;

            // Caching the asset copy means later reads skip the asset until resetConfig removes
            // it.
            storageUtil.putString("GameConfig", json);
            try {
                return new JSONObject(json).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                return new JSONObject(json).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getConfigValue(String key, Context context) {
        LoggingUtil.v("Called ConfigManager.getConfigValue(String key, Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return "";
        }

        StorageUtil storageUtil = PelradexSDK.getInstance(context).getStorageUtil();

        String json = storageUtil.getString("GameConfig", null);

        if (json == null) {

            // With an empty cache, androidSdkConfig is served straight from the asset, and this
            // path caches nothing.
            if (key.equals("androidSdkConfig"))
                return loadSDKConfigFromAssets(context);

            json = loadGameConfigFromAssets(context);

            if (json == null) return null;

            storageUtil.putString("GameConfig", json);
            try {
                // getString throws for a missing key; the empty catch falls through to the warning
                // and a null result.
                return new JSONObject(json).getString(key);
            } catch (JSONException e) {
            }

        } else {
            try {
                final JSONObject gameConfig = new JSONObject(json);
                // A cached config without androidSdkConfig falls back to that key in the asset, so
                // a server config may omit it.
                if (key.equals("androidSdkConfig") && !gameConfig.has("androidSdkConfig"))
                    return loadSDKConfigFromAssets(context);

                return gameConfig.getString(key);
            } catch (JSONException e) {
            }
        }
        LoggingUtil.w("Error retrieving values for key: " + key);
        return null;
    }

    private static String loadGameConfigFromAssets(Context context) {
        LoggingUtil.v("Called ConfigManager.loadGameConfigFromAssets(Context context)");

        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
            // Round-tripping through JSONObject checks the text. If parsing fails, json still
            // holds the raw text, which is returned and then cached by the callers.
            json = new JSONObject(json).toString();

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String loadSDKConfigFromAssets(Context context) {
        LoggingUtil.v("Called ConfigManager.loadGameConfigFromAssets(Context context)");

        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            final JSONObject gameConfig = new JSONObject(json);
            // Returns the nested value as a string, or null when the asset has no such key.
            if (gameConfig.has("androidSdkConfig"))
                return gameConfig.getString("androidSdkConfig");
            else
                return null;

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // On a parse error the raw asset content is returned
        return json;
    }

    // Caches the given game config json and notifies the config data callbacks
    public static void processConfigJSON(String json, Context context) {
        LoggingUtil.v("Called ConfigManager.processConfigJSON(String configJSON, Context context)");

        // A null json is ignored: the cache is kept and no callback fires.
        if (json == null) return;

        // The string is stored as given without parsing; the read methods parse it later.
        PelradexSDK.getInstance(context).getStorageUtil().putString("GameConfig", json);
        PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
    }

    public static void requestConfig(Context context) {
        LoggingUtil.v("Called ConfigManager.requestConfig(Context context)");

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        ConfigEvent event = new ConfigEvent(context);

        event.setRequestConfig();

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void resetConfig(Context context) {
        // Once removed, the next getConfigAll or getConfigValue reloads and re-caches the asset.
        PelradexSDK.getInstance(context).getStorageUtil().remove("GameConfig");
    }
}
