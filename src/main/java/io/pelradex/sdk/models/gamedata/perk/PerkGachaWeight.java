package io.pelradex.sdk.models.gamedata.perk;

/**
 * The weight a gacha content entry (matched by type and id) gets while the perk applies.
 */
public class PerkGachaWeight {
    public String type;
    public int id;
    /**
     * Replaces the weight of the matching content entry rather than adding to it.
     */
    public int weight;
}
