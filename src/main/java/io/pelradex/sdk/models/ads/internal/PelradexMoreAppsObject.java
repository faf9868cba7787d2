package io.pelradex.sdk.models.ads.internal;

import org.json.JSONObject;

/**
 * The more-apps page to show (url) and the event data handed to it.
 */
public class PelradexMoreAppsObject {
    public String url;
    /**
     * An org.json object, unlike the Gson JsonObject the game data models use.
     */
    public JSONObject data;
}
