/*
 * Turns a game data Item into an item the player owns: the Item constructor copies its id and then
 * calls populateValues for the rest of the definition. clone creates an empty instance and fills
 * it through copyTo, which subclasses such as UniquePlayerItem reuse before adding their own
 * fields. Both paths go through copyContent, so the gacha content list is never shared between two
 * objects. The JSON properties and duplicate reward are also deep-copied on both paths.
 */
package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;

import java.util.ArrayList;

/**
 * An item the player owns: the amount held, the change not yet sent (delta) and what overflowed
 * the limit, with a copy of the item's game data definition.
 */
public class PlayerItem {
    /**
     * Key under which Inventory stores this item in its itemsMap.
     */
    private int id;
    private String name;
    private int type;
    /**
     * Inventory.BuildForJson leaves out any item whose amount and delta are both zero.
     */
    private int amount;
    private int delta;
    private int value;
    private int limit;
    /**
     * Neither constructor nor populateValues sets this. It changes only through setOverflow and is
     * carried over by copyTo.
     */
    private int overflow;
    private int initialValue;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private boolean isGacha;
    /**
     * Starts as an empty list, so an item built with the no-arg constructor has a non-null content
     * list.
     */
    private ArrayList<GachaContent> content = new ArrayList<>();
    private boolean allowDuplicates;
    private boolean shouldReroll;
    private GachaContent duplicateReward;
    private JsonObject properties;
    private boolean unique;

    /**
     * Leaves every field at its default. clone relies on this and then fills all fields through
     * copyTo.
     */
    public PlayerItem() {
    }

    /**
     * The id is set here rather than in populateValues, so populateValues can refresh the
     * definition of an existing item without touching its id, amount, delta or overflow.
     */
    public PlayerItem(Item item) {
        this.id = item.getId();
        populateValues(item);
    }

    /**
     * Copies the game data definition of the item onto this owned item. The gacha content is
     * copied, so changes to it (perk weights) never reach the game data.
     */
    public void populateValues(Item item) {
        this.name = item.getName();
        this.type = item.getType();
        this.displayName = item.getDisplayName();
        this.displayDescription = item.getDisplayDescription();
        this.imageUrl = item.getImageUrl();
        // Only the initial value is stored. The amount is not set from it here.
        this.initialValue = item.getInitialValue();
        this.isGacha = item.isGacha();
        this.content = copyContent(item.getContent());
        this.allowDuplicates = item.doesAllowDuplicates();
        this.shouldReroll = item.shouldReroll();
        // A null reward or null properties stay null; the checks prevent calling clone or deepCopy
        // on null.
        this.duplicateReward = item.getDuplicateReward() != null ? item.getDuplicateReward().clone() : null;
        this.properties = item.getProperties() != null ? item.getProperties().deepCopy() : null;
        this.limit = item.getLimit();
        this.unique = item.isUnique();
    }

    /**
     * Clones the item into a new object that shares no state with this one.
     */
    public PlayerItem clone() {
        PlayerItem copy = new PlayerItem();
        copyTo(copy);
        return copy;
    }

    /**
     * Protected so UniquePlayerItem.clone can copy the base fields into its own instance. The
     * mutable fields (content, duplicateReward, properties) are copied deeply, and the rest by
     * value.
     */
    protected void copyTo(PlayerItem copy) {
        copy.id = this.id;
        copy.name = this.name;
        copy.type = this.type;
        copy.amount = this.amount;
        copy.delta = this.delta;
        copy.value = this.value;
        copy.limit = this.limit;
        copy.overflow = this.overflow;
        copy.initialValue = this.initialValue;
        copy.displayName = this.displayName;
        copy.displayDescription = this.displayDescription;
        copy.imageUrl = this.imageUrl;
        copy.isGacha = this.isGacha;
        // A null source list becomes an empty list here, so a clone always has non-null content.
        copy.content = copyContent(this.content);
        copy.allowDuplicates = this.allowDuplicates;
        copy.shouldReroll = this.shouldReroll;
        copy.duplicateReward = this.duplicateReward != null ? this.duplicateReward.clone() : null;
        copy.properties = this.properties != null ? this.properties.deepCopy() : null;
        copy.unique = this.unique;
    }

    /**
     * Builds a new list of cloned entries. For example, a list of three entries gives a new list
     * of three clones, and null gives an empty list.
     */
    private static ArrayList<GachaContent> copyContent(ArrayList<GachaContent> content) {
        ArrayList<GachaContent> copy = new ArrayList<>();
        if (content != null) {
            for (GachaContent gachaContent : content) {
                copy.add(gachaContent.clone());
            }
        }
        return copy;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Stores the value as given. Nothing here checks it against limit or updates overflow.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOverflow() {
        return overflow;
    }

    public void setOverflow(int overflow) {
        this.overflow = overflow;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public void setGacha(boolean isGacha) {
        this.isGacha = isGacha;
    }

    public ArrayList<GachaContent> getContent() {
        return content;
    }

    /**
     * Stores the caller's list itself, without copying, so later changes to that list show up
     * here.
     */
    public void setContent(ArrayList<GachaContent> content) {
        this.content = content;
    }

    public boolean doesAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public boolean shouldReroll() {
        return shouldReroll;
    }

    public void setShouldReroll(boolean shouldReroll) {
        this.shouldReroll = shouldReroll;
    }

    public GachaContent getDuplicateReward() {
        return duplicateReward;
    }

    public void setDuplicateReward(GachaContent duplicateReward) {
        this.duplicateReward = duplicateReward;
    }

    /**
     * Keeps the given JsonObject by reference. Only populateValues and copyTo deep-copy
     * properties.
     */
    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
