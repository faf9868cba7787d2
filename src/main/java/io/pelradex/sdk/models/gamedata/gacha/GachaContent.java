package io.pelradex.sdk.models.gamedata.gacha;

/**
 * One possible result of opening a gacha: type is "CURRENCY", "ITEM", "GACHA", "BUNDLE" or
 * "NONE", and weight its share of the draw.
 */
public class GachaContent {
    private String type;
    private int id;
    private int amount;
    private int weight;

    /**
     * Copies each field with new instead of super.clone, so setting the copy's weight leaves this
     * entry's weight unchanged.
     */
    public GachaContent clone() {
        GachaContent copy = new GachaContent();
        copy.type = this.type;
        copy.id = this.id;
        copy.amount = this.amount;
        copy.weight = this.weight;
        return copy;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
