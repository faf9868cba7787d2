package io.pelradex.sdk.models.gamedata.packages;

import com.google.gson.JsonObject;

/**
 * An in-app purchase package, found by its id or by its store packageId.
 */
public class Package {
    private int id;
    /**
     * The store's product id, a separate key from the numeric id.
     */
    private String packageId;
    private JsonObject properties;

    public int getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
