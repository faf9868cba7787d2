package io.pelradex.sdk.models.mission;

/**
 * A reward of a container: type is "CURRENCY", "ITEM" or "GACHA".
 */
public class ContainerRewards {
    private String type;
    /**
     * Id of a currency, item or gacha, depending on type.
     */
    private int id;
    private int amount;

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }
}
