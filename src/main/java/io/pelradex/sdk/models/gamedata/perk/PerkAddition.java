package io.pelradex.sdk.models.gamedata.perk;

/**
 * Gives additionValue more of a currency or item (type "CURRENCY" or "ITEM").
 */
public class PerkAddition {
    public String type;
    /**
     * Id of a currency or item, depending on type.
     */
    public int id;
    public int additionValue;
}
