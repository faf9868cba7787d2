/*
 * Carries two lists, one of container progress entries and one of mission progress entries. Both
 * start empty and can be read, or replaced wholesale, through the getters and setters.
 */
package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

/**
 * Only the container and mission progress changed by one operation, as reported to the game.
 */
public class UpdatedMissionData {
    private ArrayList<ContainerProgress> containerProgressList = new ArrayList<>();
    private ArrayList<MissionProgress> missionProgressList = new ArrayList<>();

    public ArrayList<ContainerProgress> getContainerProgressList() {
        return containerProgressList;
    }

    /**
     * Replaces the list reference without copying, and a null list is stored as null.
     */
    public void setContainerProgressList(ArrayList<ContainerProgress> containerProgressList) {
        this.containerProgressList = containerProgressList;
    }

    public ArrayList<MissionProgress> getMissionProgressList() {
        return missionProgressList;
    }

    public void setMissionProgressList(ArrayList<MissionProgress> missionProgressList) {
        this.missionProgressList = missionProgressList;
    }
}
