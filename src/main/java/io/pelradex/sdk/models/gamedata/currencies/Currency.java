/*
 * Holds one currency of the game data. Every value is read through a getter, and limit is the only
 * one with a setter.
 */
package io.pelradex.sdk.models.gamedata.currencies;

/**
 * A currency of the game data.
 */
public class Currency {
    /**
     * This id is the key PelradexGameData.Build uses for its currency map, so if two currencies
     * share an id only the later one stays in the map.
     */
    private int id;
    private String name;
    private int type;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private int initialValue;
    private int limit;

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

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
