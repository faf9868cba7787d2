/*
 * Each public method here handles one user-data result by passing its arguments unchanged to the
 * matching OnUserDataListener method, or, when no listener is set, by packing them into one Unity
 * message. Most Unity payloads are JSON objects whose keys differ from the parameter names in
 * places; gameStateUpdated and userDataHandleMerge pass their string as is, and the no-data
 * callbacks send an empty string. Model objects are turned into nested JSON by serializing with a
 * new default Gson and re-parsing into JSONObject. userDataError differs: it builds its JSON
 * before routing and also forwards it to an open WebView.
 */
package io.pelradex.sdk.userdata;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes user data results to the registered listener. When no listener is set, it sends them to
 * Unity via UnitySendMessage on the GameObject "PelradexSDK", using the callback's name as the
 * method. In an app without Unity the Unity classes are absent; this surfaces as
 * NoClassDefFoundError and is only logged.
 */
public class UserDataCallbacks {
    /**
     * Null selects the Unity path. Only the constructors assign it, so the routing choice is fixed
     * for the object's life.
     */
    private OnUserDataListener userDataListener;

    /**
     * Leaves the listener null, so every callback takes the Unity path.
     */
    public UserDataCallbacks() {
        this.userDataListener = null;
    }

    /**
     * Registers an OnUserDataListener to receive the callbacks from the SDK.
     *
     * @param listener OnUserDataListener implementation
     */
    public UserDataCallbacks(OnUserDataListener listener) {
        this.userDataListener = listener;
    }

    public void gameStateUpdated(String access){
        if(userDataListener != null) {
            userDataListener.GameStateUpdated(access);
        }else {
            try {
                // The access string is passed on as the message body without any wrapping.
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameStateUpdated", access);
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * For Unity the payload has keys reason, containerProgress, missionProgress, containers and
     * missions. The two progress lists become arrays of objects, while containers and missions are
     * stored as string values, so Unity gets them as escaped JSON text rather than nested objects.
     */
    public void missionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String containers, String missions) {
        if(userDataListener != null) {
            userDataListener.MissionDataUpdated(reason, updatedMissionData, containers, missions);
        }else {
            try {
                // A default Gson, not the SDK-configured instance used by the managers, so custom
                // serialization settings do not apply to these payloads.
                Gson gson = new Gson();
                JSONObject mainObject = new JSONObject();
                mainObject.put("reason", reason);

                JSONArray containerProgressList = new JSONArray();
                for(ContainerProgress containerProgress : updatedMissionData.getContainerProgressList()){
                    // Gson output is re-parsed into a JSONObject so it nests as an object; putting
                    // the raw string would nest it as an escaped string.
                    containerProgressList.put(new JSONObject(gson.toJson(containerProgress)));
                }
                mainObject.put("containerProgress", containerProgressList);

                JSONArray missionProgressList = new JSONArray();
                for(MissionProgress missionProgress : updatedMissionData.getMissionProgressList()){
                    missionProgressList.put(new JSONObject(gson.toJson(missionProgress)));
                }
                mainObject.put("missionProgress", missionProgressList);

                mainObject.put("containers", containers);
                mainObject.put("missions", missions);
                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionDataUpdated", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void otherUsersGameStateLoaded(String playerId, JSONObject gameState) {
        // gameState.toString() runs before any routing, so a null gameState throws here for
        // listener and Unity paths alike, outside the try.
        LoggingUtil.d("Other Users Game State loaded with provider: " + playerId + " and data: " + gameState.toString());

        if(userDataListener != null) {
            userDataListener.OtherUsersGameStateLoaded(playerId, gameState);
        }else {
            try {
                JSONObject mainObject = new JSONObject();
                // The Unity payload names the player id "provider".
                mainObject.put("provider", playerId);
                mainObject.put("data", gameState);
                UnityPlayer.UnitySendMessage("PelradexSDK", "OtherUsersGameStateLoaded", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    public void playerDataEmptyGacha(){
        if(userDataListener != null) {
            userDataListener.PlayerDataEmptyGacha();
        }else {
            try {
                // An empty string is sent because UnitySendMessage always takes a message
                // argument.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataEmptyGacha", "");
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The listener receives only the item; bundleId, gachaId, tierId and reason reach Unity alone.
     * A tiered claim passing 0, 0 and tier 2 yields uniqueItem plus bundleId 0, gachaId 0, tierId
     * 2 and the claim's reason text.
     */
    public void playerDataNewUniqueItem(UniquePlayerItem uniqueItem, int bundleId, int gachaId, int tierId, String reason){
        if(userDataListener != null) {
            userDataListener.PlayerDataNewUniqueItem(uniqueItem);
        }else {
            try {
                Gson gson = new Gson();

                JSONObject mainObject = new JSONObject();
                mainObject.put("uniqueItem", new JSONObject(gson.toJson(uniqueItem)));
                mainObject.put("bundleId", bundleId);
                mainObject.put("gachaId", gachaId);
                mainObject.put("tierId", tierId);
                mainObject.put("reason", reason);

                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataNewUniqueItem", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The Unity payload flattens UpdatedUserData into top-level keys next to the wallet and
     * inventory strings.
     */
    public void playerDataUpdated(String reason, UpdatedUserData userData, String wallet, String inventory) {
        if(userDataListener != null) {
            userDataListener.PlayerDataUpdated(reason, userData, wallet, inventory);
        }else {
            try {
                Gson gson = new Gson();

                JSONObject mainObject = new JSONObject();
                mainObject.put("reason", reason);
                mainObject.put("bundleId", userData.bundleId);
                mainObject.put("gachaId", userData.gachaId);

                ArrayList<PlayerCurrency> currencies = userData.currencies;
                JSONArray currencyArray = new JSONArray();
                // Unlike perkItems below, currencies, items and uniqueItems are iterated without a
                // null check, so each must be non-null.
                for (PlayerCurrency currency : currencies) {
                    currencyArray.put(new JSONObject(gson.toJson(currency)));
                }
                mainObject.put("currencies", currencyArray);

                ArrayList<PlayerItem> items = userData.items;
                JSONArray itemArray = new JSONArray();
                for (PlayerItem item : items) {
                    itemArray.put(new JSONObject(gson.toJson(item)));
                }
                mainObject.put("items", itemArray);

                ArrayList<UniquePlayerItem> uniqueItems = userData.uniqueItems;
                JSONArray uniqueItemArray = new JSONArray();
                for (UniquePlayerItem uniqueItem : uniqueItems) {
                    uniqueItemArray.put(new JSONObject(gson.toJson(uniqueItem)));
                }
                mainObject.put("uniqueItems", uniqueItemArray);

                // perkItems is optional; when null the key is left out of the payload rather than
                // sent as an empty array.
                if(userData.perkItems != null) {
                    mainObject.put("perkItems", new JSONArray(gson.toJson(userData.perkItems)));
                }

                // The claimed lists go straight into JSONArray constructors instead of through
                // Gson, so their elements must already be values JSONArray accepts.
                mainObject.put("claimedContainers", new JSONArray(userData.claimedContainers));
                mainObject.put("claimedMissions", new JSONArray(userData.claimedMissions));

                mainObject.put("wallet", wallet);
                mainObject.put("inventory", inventory);

                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataUpdated", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataAvailable(String wallet, String inventory, String containers, String missions) {
        if(userDataListener != null) {
            userDataListener.UserDataAvailable(wallet, inventory, containers, missions);
        }else {
            try {
                JSONObject mainObject = new JSONObject();

                // All four values are stored as strings, as received.
                mainObject.put("wallet", wallet);
                mainObject.put("inventory", inventory);
                mainObject.put("containers", containers);
                mainObject.put("missions", missions);

                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataAvailable", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Any error arriving here is logged first. The JSON is built before routing, so a JSON failure
     * skips the listener, Unity and the WebView alike. errorContext must serialize to a JSON
     * object, because re-parsing anything else throws JSONException.
     */
    public void userDataError(ErrorCodes errorCode) {
        LoggingUtil.d("Player data error with reason: " + errorCode);
        try {
            Gson gson = new Gson();
            JSONObject mainObject = new JSONObject();
            mainObject.put("id", errorCode.getId());
            mainObject.put("name", errorCode.getName());
            mainObject.put("message", errorCode.getMessage());
            mainObject.put("errorContext", new JSONObject(gson.toJson(errorCode.getErrorContext())));
            if(userDataListener != null) {
                userDataListener.UserDataError(errorCode);
            }else {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataError", mainObject.toString());
            }

            // The WebView gets the error in addition to the listener or Unity, whichever was
            // chosen.
            if(WebViewActivity.getActivity() != null){
                WebViewActivity.getActivity().javascriptBridge.nativeMessage("userDataError", mainObject.toString());
            }
        }catch (NoClassDefFoundError | JSONException e){
            LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void userDataHandleMerge(String data) {
        if (userDataListener != null) {
            userDataListener.UserDataHandleMerge(data);
        } else {
            try {
                // The merge data string goes to Unity unchanged.
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataHandleMerge", data);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataLockError(){
        // Logged on both routing paths before dispatch.
        LoggingUtil.d("Lock error occurred!");

        if(userDataListener != null) {
            userDataListener.UserDataLockError();
        }else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataLockError", "");
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataMergeConflict(JSONObject localPlayerData, JSONObject remotePlayerData) {
        // Both objects are logged in full before routing; localPlayerData must be non-null here
        // because toString is called on it directly.
        LoggingUtil.d("Merge conflict detected. Local data: " + localPlayerData.toString() + "\n Remote data: " + remotePlayerData);

        if(userDataListener != null) {
            userDataListener.UserDataMergeConflict(localPlayerData, remotePlayerData);
        }else {
            try {
                JSONObject mainObject = new JSONObject();
                // The objects nest directly under localData and remoteData, so Unity receives them
                // as JSON objects, not strings.
                mainObject.put("localData", localPlayerData);
                mainObject.put("remoteData", remotePlayerData);

                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeConflict", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataMergeFailed(JSONObject playerData, String mergeType){
        LoggingUtil.d("User data merge failed!");

        if(userDataListener != null) {
            userDataListener.UserDataMergeFailed(playerData, mergeType);
        }else {
            try {
                JSONObject mainObject = new JSONObject();
                // The Unity payload stores playerData under mergeData.
                mainObject.put("mergeData", playerData);
                mainObject.put("mergeType", mergeType);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeFailed", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataMergeSuccessful(String wallet, String inventory, String containers, String missions) {
        LoggingUtil.d("User data merge successful!");
        if(userDataListener != null) {
            userDataListener.UserDataMergeSuccessful(wallet, inventory, containers, missions);
        }else {
            try {
                // Same four-string shape as userDataAvailable, sent under a different Unity method
                // name.
                JSONObject mainObject = new JSONObject();
                mainObject.put("wallet", wallet);
                mainObject.put("inventory", inventory);
                mainObject.put("containers", containers);
                mainObject.put("missions", missions);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeSuccessful", mainObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userDataSyncError(){
        LoggingUtil.d("Sync error occurred!");

        if(userDataListener != null) {
            // The listener method takes no arguments; the Unity path sends an empty string in
            // place of data.
            userDataListener.UserDataSyncError();
        }else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataSyncError", "");
            }catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
