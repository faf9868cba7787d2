/*
 * Parses a user data answer into typed parts once, in the constructor, and then routes them by
 * action to the UserDataManager singleton in processData. Each section is read only when its key
 * exists, so absent sections stay null and the manager receives null for them. Wallet and
 * inventory come from the nested player data object. Device versions are unpacked from a JSON
 * object into a list.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Answers to requestUserData and mergeUserData, in the shape of the merge payload: playerData
 * (wallet, inventory), gameState ({"gameStates":[...]}), missionData, metaData and deviceVersions
 * ({"deviceId": version}). "request" brings the user's data, "mergeConflict" the server's data
 * when it differs from this device's, and "merge" the device versions after a merge.
 */
public class UserDataResponseEvent extends ResponseEvent {
    /**
     * Each of these fields stays null when its key is absent, or when an earlier step in the
     * constructor throws.
     */
    private Wallet wallet = null;
    private Inventory inventory = null;
    private MissionData missionData = null;
    /**
     * Kept as the raw JSON text of the game state object and not parsed into a model.
     */
    private String gameState = null;
    private UserDataMeta userDataMeta = null;
    /**
     * Holds one entry per key in deviceVersions, and is null rather than empty when that key is
     * absent.
     */
    private ArrayList<UserDataVersion> userDataVersions = null;

    UserDataResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called UserDataResponseEvent.constructor(ResponseEvent responseEvent)");
        try {
            Gson gson = new Gson();
            JSONObject data = responseEvent.responseData;

            if (data.has(UserDataManager.PlayerData)) {
                JSONObject playerData = data.getJSONObject(UserDataManager.PlayerData);

                // Gson fills only the lists; Build makes the id maps the processing reads.
                if (playerData.has(UserDataManager.Wallet)) {
                    wallet = gson.fromJson(playerData.getJSONObject(UserDataManager.Wallet).toString(), Wallet.class).Build();
                }

                if (playerData.has(UserDataManager.Inventory)) {
                    inventory = gson.fromJson(playerData.getJSONObject(UserDataManager.Inventory).toString(), Inventory.class).Build();
                }
            }

            if (data.has(UserDataManager.MissionData)) {
                missionData = gson.fromJson(data.getJSONObject(UserDataManager.MissionData).toString(), MissionData.class);
            }

            if (data.has(UserDataManager.GameState)) {
                gameState = data.getJSONObject(UserDataManager.GameState).toString();
            }

            if (data.has(UserDataManager.MetaData)) {
                userDataMeta = gson.fromJson(data.getJSONObject(UserDataManager.MetaData).toString(), UserDataMeta.class);
            }

            if (data.has(UserDataManager.DeviceVersions)) {
                userDataVersions = new ArrayList<>();
                JSONObject deviceVersions = data.getJSONObject(UserDataManager.DeviceVersions);
                // Each key is a device id and its value is the version, so {"a": 3, "b": 5} gives
                // two UserDataVersion entries, (a, 3) and (b, 5), in the order keys() returns
                // them.
                Iterator<String> deviceIds = deviceVersions.keys();
                while (deviceIds.hasNext()) {
                    String deviceId = deviceIds.next();
                    UserDataVersion userDataVersion = new UserDataVersion();
                    userDataVersion.setDeviceId(deviceId);
                    // getInt throws when a value is not a number, which ends the constructor with
                    // the list partly filled and the name, type and action not copied.
                    userDataVersion.setVersion(deviceVersions.getInt(deviceId));
                    userDataVersions.add(userDataVersion);
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for UserDataResponseEvent");
        // Actions match case-insensitively after trimming, and any other action does nothing.
        switch (getAction().toLowerCase().trim()) {
            case "request":
                // A wallet without currencies means the server holds no player data for the user
                // yet, so the initial values are set and sent.
                boolean emptyWallet = wallet != null && wallet.getCurrencies().isEmpty();
                // emptyWallet is false when no wallet section came at all, so only an explicit
                // wallet with no currencies counts as empty.
                UserDataManager.getInstance(context).processRequestUserData(wallet, inventory, missionData, emptyWallet, gameState, userDataVersions, userDataMeta);
                break;
            case "mergeconflict":
                UserDataManager.getInstance(context).processMergeConflict(wallet, inventory, missionData, gameState, userDataVersions, userDataMeta);
                break;
            case "merge":
                // A completed merge passes only the new device versions, and the other parsed
                // parts are not used.
                UserDataManager.getInstance(context).processMergeUserData(userDataVersions);
                break;
        }
    }
}
