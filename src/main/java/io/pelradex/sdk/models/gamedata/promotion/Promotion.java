package io.pelradex.sdk.models.gamedata.promotion;

import java.util.ArrayList;

/**
 * A promotion on the bundles and packages it names (affectedEntities): prices that replace the
 * normal ones, extras given with the purchase, its time window (epoch milliseconds) and how often
 * it may be bought.
 */
public class Promotion {
    private int id;
    private long startDate;
    private long endDate;
    private int maxPurchase;
    private int amountPurchased;
    private ArrayList<PriceOverride> priceOverride = new ArrayList<>();
    private ArrayList<ExtraEntity> extraEntities = new ArrayList<>();
    private ArrayList<AffectedEntity> affectedEntities = new ArrayList<>();

    /**
     * A promotion is valid while the current time is within its window and, when it has a
     * purchase limit (maxPurchase above 0), it has been bought fewer times than that.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();

        // Both ends are inclusive, so the promotion is still valid at exactly startDate and at
        // exactly endDate.
        if (now < startDate || now > endDate) {
            return false;
        }

        // A maxPurchase of 0 or less means no limit. For example, with a maxPurchase of 3 the
        // promotion is invalid after 3 purchases and still valid after 2.
        return maxPurchase <= 0 || amountPurchased < maxPurchase;
    }

    public int getId() {
        return id;
    }

    public ArrayList<AffectedEntity> getAffectedEntities() {
        return affectedEntities;
    }

    public ArrayList<PriceOverride> getPriceOverride() {
        return priceOverride;
    }

    public ArrayList<ExtraEntity> getExtraEntities() {
        return extraEntities;
    }

    public int getAmountPurchased() {
        return amountPurchased;
    }

    /**
     * Raising the count to maxPurchase makes isValid return false.
     */
    public void setAmountPurchased(int amountPurchased) {
        this.amountPurchased = amountPurchased;
    }
}
