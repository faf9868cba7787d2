package io.pelradex.sdk.models.tier;

/**
 * The user's progress on a tiered event: the current tier, and whether the event is completed.
 */
public class TieredEventProgress {
    private int tieredEventId;
    /**
     * The id of a tier in the event's tiers list.
     */
    private int currentTierId;
    private boolean completed;

    public int getTieredEventId() {
        return tieredEventId;
    }

    public int getCurrentTierId() {
        return currentTierId;
    }

    public boolean isCompleted() {
        return completed;
    }
}
