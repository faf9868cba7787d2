package io.pelradex.sdk.models.tier;

import java.util.ArrayList;

/**
 * A tiered event: its type (such as "spend"), its end date in epoch milliseconds and its tiers.
 */
public class TieredEvent {
    /**
     * Key of the maps in TieredEventsOverview, and the tieredEventId of its progress.
     */
    private int id;
    private String name;
    private String type;
    /**
     * Epoch milliseconds, comparable with System.currentTimeMillis().
     */
    private long endDate;
    private ArrayList<TieredEventTier> tiers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getEndDate() {
        return endDate;
    }

    public ArrayList<TieredEventTier> getTiers() {
        return tiers;
    }
}
