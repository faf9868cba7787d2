package io.pelradex.sdk.models.gamedata.promotion;

/**
 * A promotion price: amount of the currency with this id.
 */
public class PriceOverride {
    /**
     * A currency id, not the id of the promotion.
     */
    private int id;
    private int amount;

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }
}
