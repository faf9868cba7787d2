/*
 * Keeps the player's container and mission progress inside the shared UserData held by the
 * UserDataManager singleton, and reports each change. The public update and claim methods follow
 * one order: check the "userData" feature flag, load UserData, validate input, merge changes into
 * the stored progress lists, bump version and meta, save with updateUserData, then send a tracking
 * event and fire a UserDataCallbacks notification. Statuses are stored as Status names with
 * underscores, while server data and outgoing events use spaces, so processMissionData and
 * sendUpdateUserMissionDataEvent convert in opposite directions. Lookups by id return clones, so a
 * change to a looked-up entry reaches storage only when the private updateContainerProgress or
 * updateMissionProgress helper copies it back.
 */
package io.pelradex.sdk.userdata.missiondata;

import android.content.Context;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.MissionEvent;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.ContainerRewards;
import io.pelradex.sdk.models.mission.MissionRewards;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only the Context used to reach the SDK, UserDataManager and MissionConfigurationManager
 * singletons; all progress state lives in UserData, not in this object.
 */
public class MissionDataManager {
    private Context context;

    /**
     * Minimum gap in milliseconds between progress updates, measured from the lastOperationTime
     * stored in MissionData; going under it only causes an error log, and the update still runs.
     */
    public static final int frequencyLimit = 1000;
    /**
     * Appended to the frequency warning; with a limit of 1000 it reads "Interval time: 1000ms".
     */
    private static final String intervalTimeString = "Interval time: ".concat(frequencyLimit + "ms");


    public MissionDataManager(Context context) {
        this.context = context;
    }

    public static final String MissionData = "missionData";

    /**
     * Stored on progress entries as the constant's name string via toString, e.g.
     * "PENDING_COLLECTION". NULL is never written to an entry here: the list getters treat it,
     * like null, as "no filter".
     */
    public enum Status{
        NULL,
        INACTIVE,
        PENDING_ACTIVATION,
        IN_PROGRESS,
        PENDING_COLLECTION,
        COMPLETED
    }

    /**
     * Clears every container and mission entry and saves, without bumping version or meta and
     * without setting lastOperationTime. The event gets the cleared lists as the "updated" lists,
     * so no entry is marked modified, and the callback gets an empty UpdatedMissionData plus JSON
     * of the stored lists read back after the reset.
     */
    public void resetMissionDataProgress(){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        
        // The lists are cleared in place on the loaded UserData, so the save below persists the
        // empty lists.
        userData.getMissionData().getContainerProgress().clear();
        userData.getMissionData().getMissionProgress().clear();

        UserDataManager.getInstance(context).updateUserData(userData);

        sendUpdateUserMissionDataEvent(userData, userData.getMissionData().getContainerProgress(), userData.getMissionData().getMissionProgress(), "Reset", null, null, null);

        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated("Reset", new UpdatedMissionData(), PelradexSDK.getInstance(context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Applies container changes first, then mission changes, to one loaded UserData, then saves
     * once and reports only the entries that changed. A stored container in PENDING_ACTIVATION
     * stops the call before missions are processed and before any save or report. Both lists must
     * be non-null; empty lists are accepted and end at the no-change check.
     */
    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containerProgressList, ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId) {
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(containerProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        if(missionProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        // The check only logs; execution continues and the update is still applied.
        if(!isAllowedOperationByFrequency(userData)){
            LoggingUtil.e("Operation triggered too frequently. " +
                    "Please reduce the amount of calls done for this operation: " +
                    "updateContainerAndMissionProgress. " + intervalTimeString);
        }

        // Filled by the calculate methods with the entries that actually changed; these drive the
        // "modified" marks in the event and the diff passed to the callback.
        ArrayList<ContainerProgress> updatedContainers = new ArrayList<>();
        ArrayList<MissionProgress> updatedMissions = new ArrayList<>();

        if(calculateContainerProgress(userData, containerProgressList, updatedContainers)){ //Returns true if there's an error
            return;
        }

        // Returns nothing because mission merging has no error case; stored COMPLETED missions are
        // simply skipped.
        calculateMissionProgress(userData, missionProgressList, updatedMissions);

        // Nothing changed, e.g. every target was already COMPLETED or both input lists were empty,
        // so there is no version bump, save, event or callback.
        if(updatedContainers.size() == 0 && updatedMissions.size() == 0){
            //No containers or missions were updated
            return;
        }

        // Both calls return the UserData that later steps use, so the reassignments keep the rest
        // of the method on the refreshed object.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        // Stamped only after real changes, so isAllowedOperationByFrequency measures from the last
        // update that changed something.
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        UserDataManager.getInstance(context).updateUserData(userData); //Resubmit to save the results


        //Send container progress + mission progress via trackevent && array of updated containers (diffs)
        sendUpdateUserMissionDataEvent(userData, updatedContainers, updatedMissions, reason, reasonDetails, location, transactionId);

        // Carries only the diff; the full lists reach the callback separately as JSON strings read
        // back from saved data.
        UpdatedMissionData data = new UpdatedMissionData();

        data.setContainerProgressList(updatedContainers);
        data.setMissionProgressList(updatedMissions);

        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated(reason, data, PelradexSDK.getInstance(context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Container-only form of updateContainerAndMissionProgress with the same checks and order; an
     * empty mission list goes to the event, so only containers can be marked modified.
     */
    public void updateContainerProgress(ArrayList<ContainerProgress> containerProgressList, String reason, String reasonDetails, String location, String transactionId) {
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(containerProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        if(!isAllowedOperationByFrequency(userData)){
            LoggingUtil.e("Operation triggered too frequently. " +
                    "Please reduce the amount of calls done for this operation: " +
                    "updateContainerProgress. " + intervalTimeString);
        }

        ArrayList<ContainerProgress> updatedContainers = new ArrayList<>();

        // A PENDING_ACTIVATION entry ends the call here; the ContainerOperation error was already
        // fired inside calculateContainerProgress.
        if(calculateContainerProgress(userData, containerProgressList, updatedContainers)){
            return;
        }

        // Every requested container was already COMPLETED, or the list was empty, so nothing is
        // saved or reported.
        if(updatedContainers.size() == 0){
            return;
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        UserDataManager.getInstance(context).updateUserData(userData); //Resubmit to save the results


        //Send container progress + mission progress via trackevent && array of updated containers (diffs)
        sendUpdateUserMissionDataEvent(userData, updatedContainers, new ArrayList<>(), reason, reasonDetails, location, transactionId);

        // Only the container list is set on the diff; its mission list keeps whatever
        // UpdatedMissionData starts with.
        UpdatedMissionData data = new UpdatedMissionData();

        data.setContainerProgressList(updatedContainers);

        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated(reason, data, PelradexSDK.getInstance(context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }

    /**
     * Mission-only form of the combined update; there is no PENDING_ACTIVATION check for missions,
     * so any stored status other than COMPLETED can be overwritten by the input.
     */
    public void updateMissionProgress(ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId) {
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(missionProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        // Same frequency warning as the other update paths; it does not block the update.
        if(!isAllowedOperationByFrequency(userData)){
            LoggingUtil.e("Operation triggered too frequently. " +
                    "Please reduce the amount of calls done for this operation: " +
                    "updateContainerProgress. " + intervalTimeString);
        }

        ArrayList<MissionProgress> updatedMissions = new ArrayList<>();

        // Each changed mission is also saved at once inside calculateMissionProgress through the
        // private updateMissionProgress, before the version bump below.
        calculateMissionProgress(userData, missionProgressList, updatedMissions);

        if(updatedMissions.size() == 0){
            return;
        }

        // Version, meta and lastOperationTime are updated only when at least one mission changed.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        userData.getMissionData().setLastOperationTime(System.currentTimeMillis());

        UserDataManager.getInstance(context).updateUserData(userData); //Resubmit to save the results


        //Send container progress + mission progress via trackevent && array of updated containers (diffs)
        sendUpdateUserMissionDataEvent(userData, new ArrayList<>(), updatedMissions, reason, reasonDetails, location, transactionId);

        // Only the mission list is set on the diff passed to the callback.
        UpdatedMissionData data = new UpdatedMissionData();
        data.setMissionProgressList(updatedMissions);

        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated(reason, data, PelradexSDK.getInstance(context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
    }



    /**
     * Every requested container must currently be PENDING_COLLECTION and be configured. The first
     * one that is not stops the whole claim before anything is saved or sent. Only CURRENCY, ITEM and GACHA
     * rewards are applied; any other type is skipped.
     */
    public void claimContainersReward(ArrayList<ContainerProgress> containerProgressList, String reason, String reasonDetails, String location, String transactionId){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(containerProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
            return;
        }

        // Gathers currency, item and claimed-id changes across every claimed entry for one
        // playerDataUpdated callback.
        UpdatedUserData data = new UpdatedUserData();
        ArrayList<UniquePlayerItem> items = new ArrayList<>(); //Required for updateItemReward


        //Update user playerdata with the corresponding rewards
        for(ContainerProgress progress : containerProgressList){
            // This returns a copy of the stored entry; once claimed, its new status is written back.
            ContainerProgress storedProgress = getContainerProgress(progress.getContainerId());
            // Status and configuration are checked against stored data; only the id is read from
            // the caller's entry, so the status it carries is ignored.
            if(storedProgress == null || !Status.PENDING_COLLECTION.toString().equals(storedProgress.getStatus()) || MissionConfigurationManager.getInstance(context).getContainerConfiguration(progress.getContainerId()) == null){
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
                return;
            }

            // Looked up again; the null check above ensures a configuration exists here.
            List<ContainerRewards> rewards = MissionConfigurationManager.getInstance(context).getContainerConfiguration(progress.getContainerId()).getRewards();

            // Reward types are matched as exact strings; ITEM and GACHA share the item path, which
            // also receives the items list later used for the new-unique-item callbacks.
            for(ContainerRewards reward : rewards){
                switch (reward.getType()){
                    case "CURRENCY":
                        PlayerDataOperations.updateCurrencyReward(context, userData, reward.getId(), reward.getAmount(), null, data);
                        break;

                    case "ITEM":
                    case "GACHA":
                        PlayerDataOperations.updateItemReward(context, userData, reward.getId(), reward.getAmount(), items, null, data);
                        break;
                }
            }

            data.claimedContainers.add(progress.getContainerId()); //Mark as claimed

            storedProgress.setStatus(Status.COMPLETED.toString()); //Collected, so it can't be claimed again
            // Keeps an earlier completion time; only an unset value of 0 gets the current client
            // time.
            if(storedProgress.getLastCompleted() == 0){
                storedProgress.setLastCompleted(System.currentTimeMillis());
            }
            // Copies status and lastCompleted from the clone into the entry inside userData;
            // without this the COMPLETED status would stay on the discarded clone.
            updateContainerProgress(userData, storedProgress);
        }

        // Claims bump version and meta but do not set lastOperationTime, so they do not move the
        // window used by the frequency check.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        UserDataManager.getInstance(context).updateUserData(userData); //Resubmit to save the results

        // Scans the whole inventory after saving; every gacha item with a non-zero delta is
        // reported, whichever operation set that delta.
        for(PlayerItem item : userData.getInventory().getItemsMap().values()){
            if(item.isGacha() && item.getDelta() != 0) {
                //Gacha items, added once per id
                boolean found = false;
                for (PlayerItem addedItem : data.items) {
                    // A matching id means the item is already in data.items, so each gacha id is
                    // added once.
                    if (addedItem.getId() == item.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    data.items.add(item.clone());
                }
            }
        }

        //Fire trackevent
        PlayerDataSending.sendUpdatePlayerDataEvent(context, UserDataManager.getInstance(context).getPlayerDataManager().gson, userData, null, reason, reasonDetails, location, transactionId,null, null);

        // One callback for each unique item the reward loop placed in items, fired after the
        // player data event and before the general update callback.
        for(UniquePlayerItem item : items){
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(item, 0, 0, 0, reason);
        }

        // Receives the combined diff together with the SDK's current wallet and inventory.
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, data, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Mission counterpart of claimContainersReward with the same rules: each mission must be
     * stored as PENDING_COLLECTION and configured, the first failure fires MissionOperation and
     * returns, and only CURRENCY, ITEM and GACHA rewards are applied.
     */
    public void claimMissionsReward(ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(missionProgressList == null){
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
            return;
        }

        UpdatedUserData data = new UpdatedUserData();
        ArrayList<UniquePlayerItem> items = new ArrayList<>(); //Required for updateItemReward


        for(MissionProgress progress : missionProgressList){
            // Returns a clone, so the COMPLETED status set below reaches stored data only through
            // updateMissionProgress.
            MissionProgress storedProgress = getMissionProgress(progress.getMissionId());
            if(storedProgress == null || !Status.PENDING_COLLECTION.toString().equals(storedProgress.getStatus()) || MissionConfigurationManager.getInstance(context).getMissionConfiguration(progress.getMissionId()) == null){
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.MissionOperation);
                return;
            }

            List<MissionRewards> rewards = MissionConfigurationManager.getInstance(context).getMissionConfiguration(progress.getMissionId()).getRewards();

            for(MissionRewards reward : rewards){
                switch (reward.getType()){
                    case "CURRENCY":
                        PlayerDataOperations.updateCurrencyReward(context, userData, reward.getId(), reward.getAmount(), null, data);
                        break;

                    case "ITEM":
                    case "GACHA":
                        PlayerDataOperations.updateItemReward(context, userData, reward.getId(), reward.getAmount(), items, null, data);
                        break;
                }
            }

            data.claimedMissions.add(progress.getMissionId()); //Mark as claimed

            storedProgress.setStatus(Status.COMPLETED.toString()); //Collected, so it can't be claimed again
            if(storedProgress.getLastCompleted() == 0){
                storedProgress.setLastCompleted(System.currentTimeMillis());
            }
            // Unlike the container helper, this one also calls updateUserData, so each claimed
            // mission is saved on its own before the final save.
            updateMissionProgress(userData, storedProgress);
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        UserDataManager.getInstance(context).updateUserData(userData); //Resubmit to save the results

        // Same gacha scan as for containers: each gacha item with a non-zero delta is added once
        // by id.
        for(PlayerItem item : userData.getInventory().getItemsMap().values()){
            if(item.isGacha() && item.getDelta() != 0) {
                //Gacha items, added once per id
                boolean found = false;
                for (PlayerItem addedItem : data.items) {
                    if (addedItem.getId() == item.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    data.items.add(item.clone());
                }
            }
        }

        //Fire trackevent
        PlayerDataSending.sendUpdatePlayerDataEvent(context, UserDataManager.getInstance(context).getPlayerDataManager().gson, userData, null, reason, reasonDetails, location, transactionId, null, null);

        for(UniquePlayerItem item : items){
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(item, 0, 0, 0, reason);
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, data, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
    }

    /**
     * Linear search by id that returns a clone of the first match, or null when the feature is
     * off, no UserData is loaded or the id is absent. Setters on the returned object leave the
     * stored entry as it was until it is copied back.
     */
    public MissionProgress getMissionProgress(String missionId){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            return null;
        }

        MissionProgress missionProgress = null;

        for(MissionProgress progress : userData.getMissionData().getMissionProgress()){
            if(progress.getMissionId().equals(missionId)){
                missionProgress = progress.clone();
                break;
            }
        }

        return missionProgress;
    }

    /**
     * Container counterpart of getMissionProgress: a clone of the first entry with a matching id,
     * or null when the feature is off, UserData is missing or no entry matches.
     */
    public ContainerProgress getContainerProgress(String containerId){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            return null;
        }

        ContainerProgress containerProgress = null;

        for(ContainerProgress progress : userData.getMissionData().getContainerProgress()){
            if(progress.getContainerId().equals(containerId)){
                containerProgress = progress.clone();
                break;
            }
        }

        return containerProgress;
    }

    /**
     * With null or Status.NULL, returns the list as obtained from MissionData, with no copy made
     * here; any other status returns a new list holding the matching stored entries themselves,
     * not clones. An empty list comes back when the feature is off or no UserData is loaded.
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress(Status desiredStatus){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return new ArrayList<>();
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            return new ArrayList<>();
        }

        if(desiredStatus == null || desiredStatus == Status.NULL){
            return userData.getMissionData().getContainerProgress();
        } else{
            ArrayList<ContainerProgress> containerProgresses = new ArrayList<>();

            for(ContainerProgress progress : userData.getMissionData().getContainerProgress()){
                // Compares against the enum name, so IN_PROGRESS matches only "IN_PROGRESS";
                // statuses must already be in underscore form.
                if(progress.getStatus().equals(desiredStatus.toString())){
                    containerProgresses.add(progress);
                }
            }

            return containerProgresses;
        }
    }

    /**
     * Mission counterpart of getUserAllContainerProgress with the same filter rules and the same
     * empty-list cases.
     */
    public ArrayList<MissionProgress> getUserAllMissionProgress(Status desiredStatus){
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return new ArrayList<>();
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            return new ArrayList<>();
        }

        if(desiredStatus == null || desiredStatus == Status.NULL){
            return userData.getMissionData().getMissionProgress();
        } else{
            ArrayList<MissionProgress> missionProgresses = new ArrayList<>();

            for(MissionProgress progress : userData.getMissionData().getMissionProgress()){
                if(progress.getStatus().equals(desiredStatus.toString())){
                    missionProgresses.add(progress);
                }
            }

            return missionProgresses;
        }
    }


    /**
     * Builds the MissionEvent from the full stored lists rather than only the changed entries,
     * flagging changed ones with "modified": true. A JSONException is printed and the event is
     * then not tracked.
     */
    private void sendUpdateUserMissionDataEvent(UserData userData, ArrayList<ContainerProgress> updatedContainers, ArrayList<MissionProgress> updatedMissions, String reason, String reasonDetails, String location, String transactionId) {
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        try {
            MissionEvent missionEvent = new MissionEvent(context);

            missionEvent.setUpdateUserMissionData();

            // Serializing with Gson and reparsing yields JSON objects whose statuses and flags can
            // be edited without touching stored entries.
            JSONArray containersJsonArray = new JSONArray(PelradexSDK.getInstance(context).getGson().toJson(userData.getMissionData().getContainerProgress()));

            for(int i = 0 ; i < containersJsonArray.length() ; i++){
                // Outgoing statuses use spaces: "PENDING_COLLECTION" becomes "PENDING COLLECTION",
                // the reverse of the conversion in processMissionData.
                containersJsonArray.getJSONObject(i).put("status",containersJsonArray.getJSONObject(i).getString("status").replace("_"," "));

                //Mark every container that was changed by this operation
                for(ContainerProgress progress : updatedContainers){
                    // Matched by id; unchanged entries never get the key, so its absence means
                    // unchanged.
                    if(containersJsonArray.getJSONObject(i).getString("containerId").equals(progress.getContainerId())){
                        //Found match
                        containersJsonArray.getJSONObject(i).put("modified", true); //Adds a new key to the json object
                    }
                }
            }

            JSONArray missionsJsonArray = new JSONArray(PelradexSDK.getInstance(context).getGson().toJson(userData.getMissionData().getMissionProgress()));

            for(int i = 0 ; i < missionsJsonArray.length() ; i++){
                missionsJsonArray.getJSONObject(i).put("status",missionsJsonArray.getJSONObject(i).getString("status").replace("_"," "));

                //Mark every mission that was changed by this operation
                for(MissionProgress progress : updatedMissions){
                    if(missionsJsonArray.getJSONObject(i).getString("missionId").equals(progress.getMissionId())){
                        //Found match
                        missionsJsonArray.getJSONObject(i).put("modified", true); //Adds a new key to the json object
                    }
                }
            }

            // reason is always added, even when null; the next three fields are added only when
            // non-null.
            missionEvent.addCustomData("containerProgress", containersJsonArray);
            missionEvent.addCustomData("missionProgress", missionsJsonArray);
            missionEvent.addCustomData("reason",reason);
            if(reasonDetails != null){
                missionEvent.addCustomData("reasonDetails",reasonDetails);
            }
            if(location != null){
                missionEvent.addCustomData("location",location);
            }
            if(transactionId != null){
                missionEvent.addCustomData("transactionId",transactionId);
            }
            // Versions come from the UserData fetched again from UserDataManager, not from the
            // userData parameter.
            missionEvent.addCustomData("deviceVersions",UserDataManager.getInstance(context).createUserDataVersionsJson(UserDataManager.getInstance(context).getUserData().getUserDataVersions()));


            PelradexSDK.getInstance(context).trackEvent(missionEvent, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges requested container statuses into userData and appends each changed entry to
     * updatedContainers. Returns true only when a stored entry is PENDING_ACTIVATION, after firing
     * the ContainerOperation error; returns false when the feature is off, leaving
     * updatedContainers empty.
     */
    private boolean calculateContainerProgress(UserData userData, ArrayList<ContainerProgress> containerProgressList, ArrayList<ContainerProgress> updatedContainers) {
        if(!FeaturesUtil.isFeatureEnabled("userData")) {
            return false;
        }

        for(ContainerProgress progress : containerProgressList){
            //If it doesn't already exist create it

            ContainerProgress userProgress = getContainerProgress(progress.getContainerId());

            // A new id: the caller's object itself, with whatever status and lastCompleted it
            // carries, is added to storage and to the diff.
            if(userProgress == null){
                //Container is not on the list, we need to add it

                userData.getMissionData().getContainerProgress().add(progress);

                updatedContainers.add(progress);
            } else {
                // Stored COMPLETED entries are final here; the input is dropped and does not
                // appear in the diff.
                if(userProgress.getStatus().equals(Status.COMPLETED.toString())){
                    //User tries to "update" to a completed container, ignore it
                    continue;
                }

                if(userProgress.getStatus().equals(Status.PENDING_ACTIVATION.toString())){
                    //Containers pending activation cannot be updated here
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ContainerOperation);
                    return true;
                }


                // Only the status is taken from the input; its own lastCompleted is not copied.
                userProgress.setStatus(progress.getStatus());

                // Example: input COMPLETED on a stored IN_PROGRESS entry whose lastCompleted is 0
                // gets the current time, while a stored non-zero time is kept.
                if(progress.getStatus().equals(Status.COMPLETED.toString())){
                    if(userProgress.getLastCompleted() == 0){
                        //No completion time set yet, fall back to the client clock
                        userProgress.setLastCompleted(System.currentTimeMillis());
                    }
                }

                // userProgress is a clone, so this copy-back is what changes stored data; the
                // clone is then recorded in the diff.
                updateContainerProgress(userData, userProgress);

                updatedContainers.add(userProgress);
            }
        }

        return false;
    }

    /**
     * Mission counterpart of calculateContainerProgress without an error path: new ids are
     * appended as given, stored COMPLETED entries are skipped, and the rest take status and
     * progress from the input.
     */
    private void calculateMissionProgress(UserData userData, ArrayList<MissionProgress> missionProgressList, ArrayList<MissionProgress> updatedMissions) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        for(MissionProgress progress : missionProgressList){
            MissionProgress userProgress = getMissionProgress(progress.getMissionId());


            if(userProgress == null){
                userData.getMissionData().getMissionProgress().add(progress);

                updatedMissions.add(progress);
            } else{
                // A skipped entry is not added to updatedMissions, so it gets no modified mark in
                // the event and is absent from the callback diff.
                if(userProgress.getStatus().equals(Status.COMPLETED.toString())){
                    //The user tries to update a missionProgress that is already marked as COMPLETED
                    //The progress is cleared and not reported back

                    userProgress.setProgress(new JsonObject());

                    continue;
                }

                userProgress.setStatus(progress.getStatus());

                // The progress object is replaced whole, not merged, so the input must carry the
                // full progress.
                userProgress.setProgress(progress.getProgress());

                if(progress.getStatus().equals(Status.COMPLETED.toString())){
                    if(userProgress.getLastCompleted() == 0){
                        userProgress.setLastCompleted(System.currentTimeMillis());
                    }
                }

                // Copies the clone back and also saves userData through updateUserData for every
                // changed mission.
                updateMissionProgress(userData, userProgress);

                updatedMissions.add(userProgress);
            }
        }
    }

    /**
     * Writes status and lastCompleted into the first stored entry with the same id, and does
     * nothing if the id is absent. It does not save, so callers must call updateUserData
     * themselves.
     */
    private void updateContainerProgress(UserData userData, ContainerProgress containerProgress){
        for(int i = 0; i < userData.getMissionData().getContainerProgress().size() ; i++){
            if(userData.getMissionData().getContainerProgress().get(i).getContainerId().equals(containerProgress.getContainerId())){
                userData.getMissionData().getContainerProgress().get(i).setStatus(containerProgress.getStatus());
                userData.getMissionData().getContainerProgress().get(i).setLastCompleted(containerProgress.getLastCompleted());
                break;
            }
        }
    }

    /**
     * Like the container helper, but also copies the progress object and saves userData
     * immediately.
     */
    private void updateMissionProgress(UserData userData, MissionProgress missionProgress){
        for(int i = 0; i < userData.getMissionData().getMissionProgress().size() ; i++){
            if(userData.getMissionData().getMissionProgress().get(i).getMissionId().equals(missionProgress.getMissionId())){
                userData.getMissionData().getMissionProgress().get(i).setStatus(missionProgress.getStatus());
                userData.getMissionData().getMissionProgress().get(i).setProgress(missionProgress.getProgress());
                userData.getMissionData().getMissionProgress().get(i).setLastCompleted(missionProgress.getLastCompleted());
                break;
            }
        }

        UserDataManager.getInstance(context).updateUserData(userData);
    }

    /**
     * Applies mission data received from the server: statuses are converted to underscore form,
     * e.g. "IN PROGRESS" to "IN_PROGRESS", then the whole MissionData replaces the stored one.
     * There is no feature check here. The callback fires only when userData.updated is true after
     * the save, with reason "Server Update".
     */
    public void processMissionData(MissionData missionData) {
        if(missionData == null){
            return;
        }

        UpdatedMissionData data = new UpdatedMissionData();
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if(userData == null){
            return;
        }

        //Replace spaces in status names with underscores
        for(ContainerProgress progress : missionData.getContainerProgress()){
            // Must run before saving so stored statuses match the Status names used by the getters
            // and claim checks.
            progress.setStatus(progress.getStatus().replace(" ", "_"));
        }

        for(MissionProgress progress : missionData.getMissionProgress()){
            progress.setStatus(progress.getStatus().replace(" ", "_"));
        }

        // Replaces rather than merges, so local entries missing from missionData are dropped.
        userData.setMissionData(missionData);

        UserDataManager.getInstance(context).updateUserData(userData);

        //Only notify when the user data was updated
        if(userData.updated){
            // The full lists are passed as the diff, since the incoming data carries no per-entry
            // change marks.
            data.setContainerProgressList(userData.getMissionData().getContainerProgress());
            data.setMissionProgressList(userData.getMissionData().getMissionProgress());

            PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated("Server Update", data, PelradexSDK.getInstance(context).getGson().toJson(getUserAllContainerProgress(Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(getUserAllMissionProgress(Status.NULL)));
        }
    }


    /**
     * True when more than frequencyLimit ms have passed since the last change. Example: last
     * 10000, now 10800 gives 800, not above 1000, so false; exactly 1000 is also false, and a
     * lastOperationTime of 0 gives true.
     */
    private boolean isAllowedOperationByFrequency(UserData userData){
        long lastOperationTime = userData.getMissionData().getLastOperationTime();

        return System.currentTimeMillis() - lastOperationTime > frequencyLimit;
    }

}
