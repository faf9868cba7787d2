/*
 * Groups the three effect lists of one perk. clone gives a deep copy, so the copy can be changed
 * without affecting the original.
 */
package io.pelradex.sdk.models.gamedata.perk;

import java.util.ArrayList;

/**
 * A perk the game applies to a purchase or a gacha: price reductions, extra amounts given, and
 * gacha weights that replace the content weights.
 */
public class PerkItem {
    public ArrayList<PerkPriceReduction> priceReductions = new ArrayList<>();
    public ArrayList<PerkAddition> additions = new ArrayList<>();
    public ArrayList<PerkGachaWeight> gachaWeights = new ArrayList<>();

    /**
     * Builds a new entry object for each element and copies its public fields, keeping the order
     * of each list. For example, a perk with two price reductions and one gacha weight gives a
     * copy with two new PerkPriceReduction objects and one new PerkGachaWeight. Setting the copy's
     * weight to 50 leaves the original unchanged. The loops expect each list to be non-null, as
     * the field initialisers make them.
     */
    public PerkItem clone() {
        PerkItem copy = new PerkItem();

        for (PerkPriceReduction priceReduction : this.priceReductions) {
            PerkPriceReduction newPriceReduction = new PerkPriceReduction();
            newPriceReduction.currencyId = priceReduction.currencyId;
            newPriceReduction.discountValue = priceReduction.discountValue;
            copy.priceReductions.add(newPriceReduction);
        }

        for (PerkAddition addition : this.additions) {
            PerkAddition newAddition = new PerkAddition();
            newAddition.type = addition.type;
            newAddition.id = addition.id;
            newAddition.additionValue = addition.additionValue;
            copy.additions.add(newAddition);
        }

        for (PerkGachaWeight gachaWeight : this.gachaWeights) {
            PerkGachaWeight newGachaWeight = new PerkGachaWeight();
            newGachaWeight.type = gachaWeight.type;
            newGachaWeight.id = gachaWeight.id;
            newGachaWeight.weight = gachaWeight.weight;
            copy.gachaWeights.add(newGachaWeight);
        }

        return copy;
    }
}
