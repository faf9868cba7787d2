package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The configuration of a container, found by its containerId: its rewards and the game's own
 * properties.
 */
public class Container {
    /**
     * The same value that each mission in this container carries as its containerId.
     */
    private String containerId;
    private JsonObject properties;
    private ArrayList<ContainerRewards> rewards = new ArrayList<>();

    public String getContainerId() {
        return containerId;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public ArrayList<ContainerRewards> getRewards() {
        return rewards;
    }
}
