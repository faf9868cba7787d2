package io.pelradex.sdk.models.tier;

import java.util.HashMap;

/**
 * The tiered events received from the server and the user's progress on each, both keyed by
 * tiered event id.
 */
public class TieredEventsOverview {
    private HashMap<Integer, TieredEvent> tieredEvents;
    private HashMap<Integer, TieredEventProgress> progress;

    /**
     * Both maps start empty, so a lookup on an overview with no events returns null instead of
     * throwing.
     */
    public TieredEventsOverview() {
        this.tieredEvents = new HashMap<>();
        this.progress = new HashMap<>();
    }

    public HashMap<Integer, TieredEvent> getTieredEvents() {
        return tieredEvents;
    }

    public HashMap<Integer, TieredEventProgress> getProgress() {
        return progress;
    }
}
