/*
 * Holds one container's id, its status name and the time it was last completed. clone copies all
 * three fields into a new object. Two of them are strings and one is a long, so the copy has no
 * mutable state in common with the source.
 */
package io.pelradex.sdk.models.userdata.mission;

/**
 * The user's progress on one container. status holds a MissionDataManager.Status name.
 */
public class ContainerProgress {
    private String containerId;
    private String status;
    private long lastCompleted;

    public ContainerProgress clone() {
        ContainerProgress copy = new ContainerProgress();
        copy.containerId = this.containerId;
        copy.status = this.status;
        copy.lastCompleted = this.lastCompleted;
        return copy;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastCompleted() {
        return lastCompleted;
    }

    /**
     * Stored as given, with no check against the current time or the previous value.
     */
    public void setLastCompleted(long lastCompleted) {
        this.lastCompleted = lastCompleted;
    }
}
