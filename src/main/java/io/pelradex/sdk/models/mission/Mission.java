package io.pelradex.sdk.models.mission;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The configuration of a mission, found by its missionId, in the container with containerId: its
 * objectives, rewards, and the game's own properties, prerequisites and unlocks.
 */
public class Mission {
    private String missionId;
    /**
     * Links the mission to the Container with the same containerId.
     */
    private String containerId;
    private JsonObject properties;
    private JsonObject gamePrerequisites;
    private JsonObject gameUnlocks;
    /**
     * Objectives and rewards start empty, so they are not null unless the data sets them to null.
     */
    private ArrayList<Objective> objectives = new ArrayList<>();
    private ArrayList<MissionRewards> rewards = new ArrayList<>();

    public String getMissionId() {
        return missionId;
    }

    public String getContainerId() {
        return containerId;
    }

    /**
     * The JsonObject fields can be replaced after parsing, and none of them has a getter here.
     */
    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public void setGamePrerequisites(JsonObject gamePrerequisites) {
        this.gamePrerequisites = gamePrerequisites;
    }

    public void setGameUnlocks(JsonObject gameUnlocks) {
        this.gameUnlocks = gameUnlocks;
    }

    public ArrayList<Objective> getObjectives() {
        return objectives;
    }

    public ArrayList<MissionRewards> getRewards() {
        return rewards;
    }
}
