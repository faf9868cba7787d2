package io.pelradex.sdk.models.gamedata.bundles;

/**
 * One price of a bundle: an amount (value) of a currency.
 */
public class BundlePrice {
    /**
     * An id of the game data's currencies; value is how much of it the bundle charges.
     */
    private int currencyId;
    private int value;

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
