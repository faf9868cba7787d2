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

    public GachaContent clone() {
        GachaContent no = new GachaContent();
        no.type = this.type;
        no.id = this.id;
        no.amount = this.amount;
        no.weight = this.weight;
        return no;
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
