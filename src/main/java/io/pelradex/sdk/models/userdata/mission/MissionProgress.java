/*
 * Holds one mission's id, its status name, the time it was last completed and a free-form JSON
 * progress object. clone deep-copies the progress with deepCopy, so editing the copy's progress
 * never changes the original.
 */
package io.pelradex.sdk.models.userdata.mission;

import com.google.gson.JsonObject;

/**
 * The user's progress on one mission. status holds a MissionDataManager.Status name and progress
 * the game's own progress data.
 */
public class MissionProgress {
    private String missionId;
    private String status;
    /**
     * May be null: no default is set, and clone keeps null as null.
     */
    private JsonObject progress;
    private long lastCompleted;

    public MissionProgress clone() {
        MissionProgress copy = new MissionProgress();
        copy.missionId = this.missionId;
        copy.status = this.status;
        copy.progress = this.progress != null ? this.progress.deepCopy() : null;
        copy.lastCompleted = this.lastCompleted;
        return copy;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JsonObject getProgress() {
        return progress;
    }

    /**
     * Keeps the given object by reference. Later edits to it by the caller show up here.
     */
    public void setProgress(JsonObject progress) {
        this.progress = progress;
    }

    public long getLastCompleted() {
        return lastCompleted;
    }

    public void setLastCompleted(long lastCompleted) {
        this.lastCompleted = lastCompleted;
    }
}
