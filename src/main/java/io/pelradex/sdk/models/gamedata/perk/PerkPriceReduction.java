package io.pelradex.sdk.models.gamedata.perk;

/**
 * Takes discountValue off the price in one currency.
 */
public class PerkPriceReduction {
    public int currencyId;
    /**
     * currencyId matches the ids of the game data's currencies.
     */
    public int discountValue;
}
