package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

/**
 * An objective of a mission, with the game's own data for it.
 */
public class Objective {
    /**
     * Replaced through setData; there is no getter.
     */
    private JsonObject data;

    public void setData(JsonObject data) {
        this.data = data;
    }
}
