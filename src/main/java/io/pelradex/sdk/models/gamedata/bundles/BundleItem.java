package io.pelradex.sdk.models.gamedata.bundles;

/**
 * One thing a bundle gives: type is "CURRENCY", "ITEM" or "GACHA".
 */
public class BundleItem {
    private String type;
    private int id;
    private int amount;

    public String getType() {
        return type;
    }

    /**
     * The id of a currency, item or gacha, depending on type.
     */
    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }
}
