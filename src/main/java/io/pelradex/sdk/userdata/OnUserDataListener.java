/*
 * Declares the fourteen user data callbacks a game can implement instead of receiving Unity
 * messages. They cover game state, missions, the player's inventory and wallet, sync and lock
 * errors, and merges. Wallet, inventory, containers and missions arrive as strings, while merge
 * conflicts, failed merges and other users' game states arrive as JSONObject.
 */
package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONObject;

/**
 * Receives the user data callbacks in place of Unity when passed to UserDataCallbacks.
 */
public interface OnUserDataListener {
    void GameStateUpdated(String access);

    void MissionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String containers, String missions);

    void OtherUsersGameStateLoaded(String playerId, JSONObject gameState);

    void PlayerDataEmptyGacha();

    void PlayerDataNewUniqueItem(UniquePlayerItem uniqueItem);

    void PlayerDataUpdated(String reason, UpdatedUserData updatedUserData, String wallet, String inventory);

    void UserDataAvailable(String wallet, String inventory, String containers, String missions);

    void UserDataError(ErrorCodes errorCode);

    void UserDataHandleMerge(String data);

    void UserDataLockError();

    void UserDataMergeConflict(JSONObject localData, JSONObject remoteData);

    void UserDataMergeFailed(JSONObject data, String mergeType);

    void UserDataMergeSuccessful(String wallet, String inventory, String containers, String missions);

    void UserDataSyncError();
}
