package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

/**
 * A tab of the shop, with its entries and images.
 */
public class Tab {
    /**
     * Both lists start empty, so a tab without entries or images gives empty lists.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
