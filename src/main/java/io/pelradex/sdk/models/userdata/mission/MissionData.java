/*
 * Groups all container progress and mission progress entries with the time of the last operation.
 * clone builds a new MissionData and adds a clone of each entry in order, so changes to the copy's
 * entries or lists do not reach this object.
 */
package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

/**
 * The user's progress on containers and missions, and the time of the last progress update.
 */
public class MissionData {
    /**
     * Both lists start empty. The getters return these live lists, so adding to them changes this
     * object directly.
     */
    private ArrayList<ContainerProgress> containerProgress = new ArrayList<>();
    private ArrayList<MissionProgress> missionProgress = new ArrayList<>();
    private long lastOperationTime;

    public MissionData clone() {
        MissionData copy = new MissionData();

        // A null list here leaves the copy with its empty list rather than null.
        if (this.containerProgress != null) {
            for (ContainerProgress progress : this.containerProgress) {
                copy.getContainerProgress().add(progress.clone());
            }
        }

        if (this.missionProgress != null) {
            for (MissionProgress progress : this.missionProgress) {
                copy.getMissionProgress().add(progress.clone());
            }
        }

        // The time is copied as is, with no conversion.
        copy.setLastOperationTime(this.lastOperationTime);
        return copy;
    }

    public ArrayList<ContainerProgress> getContainerProgress() {
        return containerProgress;
    }

    public ArrayList<MissionProgress> getMissionProgress() {
        return missionProgress;
    }

    public long getLastOperationTime() {
        return lastOperationTime;
    }

    public void setLastOperationTime(long lastOperationTime) {
        this.lastOperationTime = lastOperationTime;
    }
}
