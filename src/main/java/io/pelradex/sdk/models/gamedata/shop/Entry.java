package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

/**
 * A shop entry: the bundle with this id, and its images.
 */
public class Entry {
    /**
     * Id of a bundle, a key of the game data's bundlesMap.
     */
    private int id;
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    public int getId() {
        return id;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
