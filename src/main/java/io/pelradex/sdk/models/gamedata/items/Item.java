/*
 * Holds one item of the game data. Its values are read through getters, and only properties and
 * limit can be set afterwards. The gacha fields content, allowDuplicates, shouldReroll and
 * duplicateReward describe what an item opens into when isGacha is set.
 */
package io.pelradex.sdk.models.gamedata.items;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;

import java.util.ArrayList;

/**
 * An item of the game data. A gacha item holds the content it can be opened into.
 */
public class Item {
    /**
     * PelradexGameData.Build keys its item map by this id, so when two items share an id the later
     * one replaces the earlier.
     */
    private int id;
    private String name;
    private int type;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private int initialValue;
    private boolean isGacha;
    /**
     * This list starts empty rather than null, so code can loop over the content of a non-gacha
     * item without a null check.
     */
    private ArrayList<GachaContent> content = new ArrayList<>();
    private boolean allowDuplicates;
    private boolean shouldReroll;
    /**
     * This field has no initial value and stays null unless it is filled in.
     */
    private GachaContent duplicateReward;
    private JsonObject properties;
    private int limit;
    private boolean unique;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public boolean isGacha() {
        return isGacha;
    }

    /**
     * Returns the item's own list, not a copy, so any change to it alters the item; use
     * GachaContent.clone to work on copies of the entries.
     */
    public ArrayList<GachaContent> getContent() {
        return content;
    }

    public boolean doesAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean shouldReroll() {
        return shouldReroll;
    }

    public GachaContent getDuplicateReward() {
        return duplicateReward;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isUnique() {
        return unique;
    }
}
