package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * One single owned instance of a unique item, told apart by its uniqueId. status is the last
 * change made to it ("CREATE", "UPDATE" or "REMOVE") and uniqueProperties hold the game's own
 * data for this instance.
 */
public class UniquePlayerItem extends PlayerItem {
    private String uniqueId;
    private String status;
    /**
     * Starts as an empty object, not null, so a new instance can take properties without a check.
     * clone still handles null.
     */
    private JsonObject uniqueProperties = new JsonObject();

    public UniquePlayerItem() {
    }

    public UniquePlayerItem(Item item) {
        super(item);
    }

    /**
     * Clones the unique item into a new object that shares no state with this one.
     */
    @Override
    public UniquePlayerItem clone() {
        // copyTo fills the inherited fields first, then the three fields of this class follow.
        UniquePlayerItem copy = new UniquePlayerItem();
        copyTo(copy);
        copy.uniqueId = this.uniqueId;
        copy.status = this.status;
        copy.uniqueProperties = this.uniqueProperties != null ? this.uniqueProperties.deepCopy() : null;
        return copy;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
