package io.pelradex.sdk.models.reward;

/**
 * A reward given to the user: type is "CURRENCY", "ITEM", "GACHA" or "EXTERNAL" (handed to the
 * game).
 */
public class Reward {
    public String type;
    /**
     * Id of a currency, item or gacha, depending on type.
     */
    public int id;
    public int amount;
}
