package io.pelradex.sdk.models.tier;

/**
 * A tier of a tiered event, counting changes of one entity (entityType "CURRENCY", "ITEM" or
 * "GACHA" with entityId).
 */
public class TieredEventTier {
    private int id;
    private String name;
    /**
     * Id of a currency, item or gacha, depending on entityType.
     */
    private int entityId;
    private String entityType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }
}
