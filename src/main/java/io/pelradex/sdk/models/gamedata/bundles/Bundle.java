package io.pelradex.sdk.models.gamedata.bundles;

import java.util.ArrayList;

/**
 * A bundle of the game data: what it costs and what it gives.
 */
public class Bundle {
    private int id;
    /**
     * Prices and items start empty, so a bundle that lacks either gives an empty list rather than
     * null.
     */
    private ArrayList<BundlePrice> prices = new ArrayList<>();
    private ArrayList<BundleItem> items = new ArrayList<>();
    private String imageUrl;

    public int getId() {
        return id;
    }

    public ArrayList<BundlePrice> getPrices() {
        return prices;
    }

    public ArrayList<BundleItem> getItems() {
        return items;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
