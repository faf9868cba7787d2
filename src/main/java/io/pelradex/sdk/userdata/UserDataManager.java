/*
 * Keeps one cached user profile (wallet, inventory, private and public game state, mission data,
 * per-device versions and meta) and saves it to shared preferences under a single key.
 * requestUserData builds the sync event from that cache. The server's answers come back through
 * processRequestUserData, processMergeConflict, processMergeUserData and the error handlers, which
 * feed the sub-managers, save through updateUserData and report to the game's user data callbacks.
 * mergeUserData takes the JSON the game picked after a conflict, cuts it down to known fields,
 * replaces local data unless the merge type is local, and tracks a merge event.
 * remoteUserDataVersions is set during a conflict, read by mergeUserData and cleared once a merge
 * succeeds. The dialog helpers post to the main thread and send the user's choice back into these
 * flows.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. The constructor is private, so instances come only from getInstance,
 * and resetUserData drops the instance.
 */
public class UserDataManager {

    /**
     * Checked through FeaturesUtil by requestUserData, mergeUserData and the three dialog methods;
     * when the feature is off they return at once and do nothing.
     */
    public static final String FEATURE_NAME = "userData";
    /**
     * Key names shared by the outgoing event's custom data and by the local and remote JSON handed
     * to the game during a conflict. Changing one changes the wire format on both sides.
     */
    public static final String PlayerData = "playerData";
    public static final String GameState = "gameState";
    public static final String MissionData = "missionData";
    public static final String GameStates = "gameStates";
    public static final String DeviceVersions = "deviceVersions";
    /**
     * Local, Remote and Merge are the choices the conflict dialog passes to userDataHandleMerge.
     * mergeUserData only compares against Local, so any other merge type replaces local data with
     * the payload.
     */
    public static final String Local = "local";
    public static final String Remote = "remote";
    public static final String MetaData = "metaData";
    public static final String Offset = "offset";
    public static final String MergeType = "mergeType";

    public static final String Merge = "merge";

    public static final String Wallet = "wallet";

    public static final String Inventory = "inventory";

    public static final String GameStateAccess = "access";

    public static final String Data = "data";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile UserDataManager mInstance = null;

    /**
     * Private and public are the access values used both in the request's access array and in each
     * entry of a gameStates array; mergeUserData routes remote states by them.
     */
    public static final String PrivateGameStateAccess = "private";

    public static final String PublicGameStateAccess = "public";


    private static final Object lock = new Object();

    /**
     * Filled by processMergeConflict only when the remote block builds without error.
     * mergeUserData reads it for the remote device versions, and processMergeUserData sets it back
     * to null.
     */
    private ArrayList<UserDataVersion> remoteUserDataVersions;

    private GameStateManager gameStateManager;

    private PlayerDataManager playerDataManager;

    private MissionDataManager missionDataManager;

    private Context context;

    /**
     * The cached profile. It stays null until getUserData loads it and is cleared by
     * resetUserData. updateUserData replaces it after each save.
     */
    private UserData userData;

    /**
     * playerDataManager has to be created before getUserData runs, because getUserData reads its
     * storageUtil and gson. Moving the last line up would fail on a null field.
     */
    private UserDataManager(Context context) {

        this.context = context;

        this.playerDataManager = new PlayerDataManager(context);

        this.gameStateManager = new GameStateManager(context);

        this.missionDataManager = new MissionDataManager(context);

        this.userData = getUserData();
    }

    //region PlayerData Flow - Events Creation
    private void generateGameStateRequest(UserDataEvent event, UserData userData) {
        // The private state is always requested. Public is added only when the profile has both a
        // user id and a provider, so a profile missing either sends the array ["private"].
        JsonObject gameState = new JsonObject();

        JsonArray access = new JsonArray();

        access.add(PrivateGameStateAccess);

        if (userData != null && userData.getUserID() != null && userData.getProvider() != null)
            access.add(PublicGameStateAccess);


        gameState.add(GameStateAccess, access);

        event.addCustomData(GameState, gameState);
    }

    private void generateMissionDataRequest(UserDataEvent event) {
        // An empty object; only the key's presence asks for mission data.
        event.addCustomData(MissionData, new JsonObject());
    }

    /**
     * Sends the current wallet and inventory offsets taken from the cached profile.
     * requestUserData has already checked that the profile is non-null, but a null wallet or
     * inventory would throw here.
     */
    private void generatePlayerDataRequest(UserDataEvent event, UserData userData) {
        JsonObject playerData = new JsonObject();

        JsonObject wallet = new JsonObject();

        wallet.addProperty(Offset, userData.getWallet().getOffset());

        playerData.add(Wallet, wallet);

        JsonObject inventory = new JsonObject();

        inventory.addProperty(Offset, userData.getInventory().getOffset());

        playerData.add(Inventory, inventory);

        event.addCustomData(PlayerData, playerData);
    }
    //    endregion

    public static UserDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new UserDataManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns the list entry whose device id matches this device. If none matches, it returns a
     * new entry at version 0 that is not added to the profile's list. For example, with entries
     * for devices A and B on device C, the result is a detached {C, 0}.
     */
    private UserDataVersion getUserDataVersion(UserData userData) {
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        for (int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if (userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                return userData.getUserDataVersions().get(i);
            }
        }

        UserDataVersion userDataVersion = new UserDataVersion();
        userDataVersion.setDeviceId(deviceId);
        userDataVersion.setVersion(0);
        return userDataVersion;
    }

    /**
     * Maps each device id to its version, so [{A,3},{B,1}] gives {"A":3,"B":1}. If a device id
     * appears twice, addProperty overwrites it and the later entry wins. An empty list gives {}.
     */
    public JsonObject createUserDataVersionsJson(ArrayList<UserDataVersion> userDataVersions) {
        JsonObject versionsJson = new JsonObject();

        for (UserDataVersion userDataVersion : userDataVersions) {
            versionsJson.addProperty(userDataVersion.getDeviceId(), userDataVersion.getVersion());
        }

        return versionsJson;
    }

    public GameStateManager getGameStateManager() {
        return gameStateManager;
    }

    //region Mission Data Functions
    public MissionDataManager getMissionDataManager() {
        return missionDataManager;
    }
    //endregion

    //region PlayerData Functions
    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }
    //endregion

    public synchronized UserData getUserData() {

        //region UserData cached
        if (userData !=null) {
            return userData;
        }
        //endregion

        UserData userData;

        //region UserData non-cached, read from shared prefs
        String userDataString = playerDataManager.storageUtil.getString("spilUserProfile", null);
        //endregion

        //region UserData initialised from shared prefs or, if missing there, from assets
        if (userDataString != null) {
            // Older stored profiles can lack mission data, so an empty MissionData is added;
            // callers then never meet a null mission data for a stored profile.
            userData = PlayerDataInitialisation.initUserDataFromPrefs(context, playerDataManager.gson, userDataString);

            if (userData.getMissionData() == null) {
                MissionData missionData = new MissionData();

                userData.setMissionData(missionData);
            }
        } else {
            // When nothing is stored yet, the profile is built from the bundled assets.
            userData = PlayerDataInitialisation.initUserDataFromAssets(context, playerDataManager.gson);

            MissionData missionData = new MissionData();

            userData.setMissionData(missionData);

            // This write means later cold starts take the shared-preferences branch instead of
            // rebuilding from assets.
            playerDataManager.storageUtil.putString("spilUserProfile", playerDataManager.gson.toJson(userData));
        }
        //endregion

        this.userData = userData;

        return userData;
    }

    //region Callbacks
    //region Errors
    public void processDroppedResponse(String response) {
        // Only logs the message; no callback is fired and no state changes.
        LoggingUtil.e("Update event dropped. Message: " + response);
    }

    /**
     * Passed straight to the game; nothing local changes.
     */
    public void processLockError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataLockError();
    }

    public void processSyncError() {
        // An open web view activity is closed first, then the game is told about the sync error.
        if (WebViewActivity.getActivity() != null) {
            WebViewActivity.getActivity().finish();
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataSyncError();
    }
    //endregion

    //region Merge Conflict
    public void processMergeConflict(Wallet remoteWallet, Inventory remoteInventory, MissionData remoteMissionData, String remoteGameState, ArrayList<UserDataVersion> userDataVersions, UserDataMeta userDataMeta) {
        // Builds local and remote JSON in the same shape (playerData, gameState, missionData,
        // metaData) so the game can compare and pick between them.
        JSONObject localJson = new JSONObject();

        JSONObject remoteJson = new JSONObject();

        Gson gson = playerDataManager.gson;

        UserData userData = getUserData();

        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

        // Without a profile or game data neither side can be built, so the game gets LoadFailed
        // and the conflict callback is not fired.
        if (userData == null || gameData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

            return;
        }

        // Local wallet and inventory go through BuildForJson before serialising, the same step the
        // remote ones take further down.
        Wallet localWallet = userData.getWallet().BuildForJson();

        Inventory localInventory = userData.getInventory().BuildForJson();

        GameState privateGameState = userData.getPrivateGameState();

        GameState publicGameState = userData.getPublicGameState();

        MissionData localMissionData = userData.getMissionData();

        UserDataMeta localUserDataMeta = userData.getUserDataMeta();

        try {
            JSONObject playerData = new JSONObject();

            playerData.put(Wallet, localWallet.toJson(gson));

            playerData.put(Inventory, localInventory.toJson(gson));

            localJson.put(PlayerData, playerData);

            // Each game state entry holds its access and data. A missing state leaves an empty
            // object in its slot.
            JSONObject privateGameStateJson = new JSONObject();

            if (privateGameState != null) {
                privateGameStateJson.put(GameStateAccess, PrivateGameStateAccess);
                privateGameStateJson.put(Data, privateGameState.getData());
            }

            JSONObject publicGameStateJson = new JSONObject();

            if (publicGameState != null) {
                publicGameStateJson.put(GameStateAccess, PublicGameStateAccess);
                publicGameStateJson.put(Data, publicGameState.getData());
            }

            // The array always holds two entries, private first and then public, whether or not
            // those states exist.
            JSONArray gameStates = new JSONArray();

            gameStates.put(privateGameStateJson);

            gameStates.put(publicGameStateJson);

            JSONObject gameState = new JSONObject();

            gameState.put(GameStates, gameStates);

            localJson.put(GameState, gameState);

            localJson.put(MissionData, new JSONObject(gson.toJson(localMissionData)));

            localJson.put(MetaData, new JSONObject(gson.toJson(localUserDataMeta)));
        } catch (JSONException e) {
            // A JSONException only stops the rest of the local block; localJson keeps the keys
            // added before the failure, and the method goes on to the remote side.
            e.printStackTrace();
        }

        // Enriches the remote wallet and inventory in place with display fields from the current
        // game data before serialising. The objects passed in are changed by this.
        try {
            JSONObject playerData = new JSONObject();

            // Wallet
            for (PlayerCurrency playerCurrency : remoteWallet.getCurrenciesMap().values()) {
                Currency currency = gameData.getCurrenciesMap().get(playerCurrency.getId());

                // Currencies unknown to the current game data are passed on without display fields.
                if (currency != null) {
                    playerCurrency.setName(currency.getName());

                    playerCurrency.setType(currency.getType());

                    playerCurrency.setDisplayName(currency.getDisplayName());

                    playerCurrency.setDisplayDescription(currency.getDisplayDescription());

                    playerCurrency.setImageUrl(currency.getImageUrl());

                    playerCurrency.setInitialValue(currency.getInitialValue());
                }
            }

            playerData.put(Wallet, remoteWallet.BuildForJson().toJson(gson));

            // Inventory
            for (PlayerItem playerItem : remoteInventory.getItemsMap().values()) {
                // Items unknown to the current game data keep only what came from the server.
                Item item = gameData.getItemsMap().get(playerItem.getId());

                if (item != null) {
                    playerItem.setName(item.getName());

                    playerItem.setType(item.getType());

                    playerItem.setDisplayName(item.getDisplayName());

                    playerItem.setDisplayDescription(item.getDisplayDescription());

                    playerItem.setImageUrl(item.getImageUrl());

                    playerItem.setInitialValue(item.getInitialValue());

                    playerItem.setGacha(item.isGacha());

                    playerItem.setContent(item.getContent());

                    playerItem.setAllowDuplicates(item.doesAllowDuplicates());

                    playerItem.setShouldReroll(item.shouldReroll());

                    playerItem.setDuplicateReward(item.getDuplicateReward());

                    playerItem.setProperties(item.getProperties());

                    playerItem.setLimit(item.getLimit());

                    playerItem.setUnique(item.isUnique());
                }
            }

            // Unique items get the same fields from game data as plain items, looked up by item
            // id.
            for (UniquePlayerItem uniquePlayerItem : remoteInventory.getUniqueItemsMap().values()) {
                Item item = gameData.getItemsMap().get(uniquePlayerItem.getId());

                if (item != null) {
                    uniquePlayerItem.setName(item.getName());

                    uniquePlayerItem.setType(item.getType());

                    uniquePlayerItem.setDisplayName(item.getDisplayName());

                    uniquePlayerItem.setDisplayDescription(item.getDisplayDescription());

                    uniquePlayerItem.setImageUrl(item.getImageUrl());

                    uniquePlayerItem.setInitialValue(item.getInitialValue());

                    uniquePlayerItem.setGacha(item.isGacha());

                    uniquePlayerItem.setContent(item.getContent());

                    uniquePlayerItem.setAllowDuplicates(item.doesAllowDuplicates());

                    uniquePlayerItem.setShouldReroll(item.shouldReroll());

                    uniquePlayerItem.setDuplicateReward(item.getDuplicateReward());

                    uniquePlayerItem.setProperties(item.getProperties());

                    uniquePlayerItem.setLimit(item.getLimit());

                    uniquePlayerItem.setUnique(item.isUnique());
                }
            }

            playerData.put(Inventory, remoteInventory.BuildForJson().toJson(gson));

            remoteJson.put(PlayerData, playerData);

            // The remote game state arrives as a raw JSON string and is parsed as is, with no
            // filtering.
            remoteJson.put(GameState, new JSONObject(remoteGameState));

            // Statuses sent to the game have spaces turned into underscores, so "A B" becomes
            // "A_B". mergeUserData does the reverse when the game hands the data back.
            for (ContainerProgress containerProgress : remoteMissionData.getContainerProgress()) {
                containerProgress.setStatus(containerProgress.getStatus().replace(" ", "_"));
            }

            for (MissionProgress missionProgress : remoteMissionData.getMissionProgress()) {
                missionProgress.setStatus(missionProgress.getStatus().replace(" ", "_"));
            }

            remoteJson.put(MissionData, new JSONObject(playerDataManager.gson.toJson(remoteMissionData)));

            remoteJson.put(MetaData, new JSONObject(gson.toJson(userDataMeta)));

            // Saved only once the whole remote block succeeded. An exception above, including a
            // NullPointerException from a null remote argument or status, leaves the old versions
            // in place and remoteJson partly built.
            this.remoteUserDataVersions = userDataVersions;
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        // Fired whenever the null check above passed, even if either side stopped part way.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeConflict(localJson, remoteJson);
    }

    /**
     * Adopts the version list the server sent after a merge, saves it and clears the conflict
     * versions, then reports the wallet, inventory and all container and mission progress to the
     * game.
     */
    public void processMergeUserData(ArrayList<UserDataVersion> mergeUserDataVersions) {

        UserData userData = getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

            return;
        }

        // The incoming list replaces the profile's list outright; no per-device comparison is made
        // here.
        userData.setUserDataVersions(mergeUserDataVersions);

        updateUserData(userData);

        this.remoteUserDataVersions = null;

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeSuccessful(playerDataManager.getWallet(), playerDataManager.getInventory(), PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }
    //endregion

    public void processRequestUserData(Wallet processedWallet, Inventory processedInventory, MissionData processedMissionData, boolean emptyWallet, String processedGameState, ArrayList<UserDataVersion> processedUserDataVersions, UserDataMeta processedMetaData) {
        // Applies a server data response: the sub-managers take the wallet, inventory, game state
        // and mission data first, then the version list is rebuilt and the profile saved.
        UserData userData = getUserData();

        // Must run before the list is cleared below. The entry object is kept even after it is
        // removed from the list, and it is needed for the comparison afterwards.
        UserDataVersion localUserDataVersion = getUserDataVersion(userData);

        playerDataManager.processPlayerDataInit(processedWallet, processedInventory, emptyWallet);

        gameStateManager.processMyGameStateResponse(processedGameState);

        missionDataManager.processMissionData(processedMissionData);

        userData.getUserDataVersions().clear();

        UserDataVersion remoteUserDataVersion = null;

        if (processedUserDataVersions != null) {
            for (int i = 0; i < processedUserDataVersions.size(); i++) {
                // Entries for other devices are taken from the server as is, and this device's
                // server entry is set aside for the comparison.
                if (!processedUserDataVersions.get(i).getDeviceId().equals(localUserDataVersion.getDeviceId())) {
                    userData.getUserDataVersions().add(processedUserDataVersions.get(i));
                } else {
                    remoteUserDataVersion = processedUserDataVersions.get(i);
                }
            }
        }

        // This device keeps the higher of its local and server versions, with a tie going to
        // local. Local 5 against server 3 keeps {this device, 5}; local 2 against server 4 keeps
        // the server's 4. With no server entry, local is kept.
        if (remoteUserDataVersion == null || localUserDataVersion.getVersion() >= remoteUserDataVersion.getVersion()) {
            userData.getUserDataVersions().add(localUserDataVersion);
        } else {
            userData.getUserDataVersions().add(remoteUserDataVersion);
        }

        // Fills any missing meta fields and refreshes clientTime. serverTime is then copied from
        // the response, so processedMetaData must not be null.
        userData = updateUserDataMeta(userData);

        userData.getUserDataMeta().serverTime = processedMetaData.serverTime;

        updateUserData(userData);

        // Cleared after the save, so only the cached object changes; the stored copy keeps the
        // value it had when written.
        if (userData.updated) {
            userData.updated = false;
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(playerDataManager.getWallet(), playerDataManager.getInventory(), PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }

    /**
     * Sends the user data request event. It then sets up player data locally in case no server
     * answer arrives.
     */
    public void requestUserData() {

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        UserDataEvent event = new UserDataEvent(context);

        event.setRequestUserData();

        UserData userData = getUserData();

        // With no profile there is nothing to send, so only an error is logged and no event is
        // tracked.
        if (userData == null) {
            LoggingUtil.e("Could not retrieve user data for requestUserData event!");

            return;
        }

        generatePlayerDataRequest(event, userData);

        generateGameStateRequest(event, userData);

        generateMissionDataRequest(event);

        // When COPPA mode is on, an empty object is sent instead of the per-device version map.
        event.addCustomData(DeviceVersions, !PelradexSDK.getInstance(context).isCoppaEnabled() ? getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()) : new JsonObject());

        PelradexSDK.getInstance(context).trackEvent(event, null);

        // initialise player data locally in case there is no connection
        playerDataManager.initialisePlayerDataIfNoInternet(userData);
    }

    /**
     * Applies the payload the game picked after a conflict. It cuts each currency and item down to
     * known fields, replaces local data unless the merge type is local, saves, and tracks a merge
     * event that carries the payload and both version maps.
     */
    public void mergeUserData(String userData, String mergeType) {

        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // A copy is changed and stored only once the whole payload is read, so a payload that
        // fails part way leaves the cached data as it was.
        UserData localUserData = getUserData() != null ? getUserData().clone() : null;

        UserDataEvent event = new UserDataEvent(context);

        try {
            // With no local profile the merge cannot be applied. The game gets the parsed payload
            // back through userDataMergeFailed, and a payload that is not JSON goes to the catch
            // below.
            if (localUserData == null) {
                JSONObject data = new JSONObject(userData);

                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeFailed(data, mergeType);

                return;
            }

            event.setMergeUserData();

            // playerData, gameState and missionData are all required; a missing one throws and
            // ends in the error report below.
            JSONObject remoteUserData = new JSONObject(userData);

            JSONObject remotePlayerData = remoteUserData.getJSONObject(PlayerData);

            JSONObject remoteGameState = remoteUserData.getJSONObject(GameState);

            JSONObject remoteMissionData = remoteUserData.getJSONObject(MissionData);

            JSONObject importedWallet = remotePlayerData.getJSONObject(Wallet);

            // Rebuilds each currency with only id, optional name, type, currentBalance and delta.
            // Any other required field missing makes the get call throw JSONException. The catch
            // below then reports the error to the game and no event is tracked.
            JSONArray processedCurrencies = new JSONArray();

            // For example, {"id":1,"type":0,"currentBalance":50,"delta":5,"extra":1} becomes
            // {"id":1,"type":0,"currentBalance":50,"delta":5}, with name kept only if present. An
            // empty currencies array gives an empty list.
            for (int i = 0; i < importedWallet.getJSONArray("currencies").length(); i++) {
                JSONObject processedCurrency = new JSONObject();

                int id = importedWallet.getJSONArray("currencies").getJSONObject(i).getInt("id");

                processedCurrency.put("id", id);

                if (importedWallet.getJSONArray("currencies").getJSONObject(i).has("name")) {
                    String name = importedWallet.getJSONArray("currencies").getJSONObject(i).getString("name");

                    processedCurrency.put("name", name);
                }

                int type = importedWallet.getJSONArray("currencies").getJSONObject(i).getInt("type");

                processedCurrency.put("type", type);

                int currentBalance = importedWallet.getJSONArray("currencies").getJSONObject(i).getInt("currentBalance");

                processedCurrency.put("currentBalance", currentBalance);

                int delta = importedWallet.getJSONArray("currencies").getJSONObject(i).getInt("delta");

                processedCurrency.put("delta", delta);

                processedCurrencies.put(processedCurrency);
            }

            // Replaced inside remotePlayerData itself, so the event further down carries the
            // cut-down wallet too.
            importedWallet.remove("currencies");

            importedWallet.put("currencies", processedCurrencies);

            JSONObject importedInventory = remotePlayerData.getJSONObject(Inventory);

            // Items keep id, optional name, type, amount, delta and value. Unique items also need
            // uniqueId, status and a uniqueProperties object, and any of these missing throws as
            // with currencies.
            JSONArray processedItems = new JSONArray();
            JSONArray processedUniqueItems = new JSONArray();
            for (int i = 0; i < importedInventory.getJSONArray("items").length(); i++) {
                JSONObject processedItem = new JSONObject();

                int id = importedInventory.getJSONArray("items").getJSONObject(i).getInt("id");

                processedItem.put("id", id);

                if (importedInventory.getJSONArray("items").getJSONObject(i).has("name")) {
                    String name = importedInventory.getJSONArray("items").getJSONObject(i).getString("name");

                    processedItem.put("name", name);
                }

                int type = importedInventory.getJSONArray("items").getJSONObject(i).getInt("type");

                processedItem.put("type", type);

                int amount = importedInventory.getJSONArray("items").getJSONObject(i).getInt("amount");

                processedItem.put("amount", amount);

                int delta = importedInventory.getJSONArray("items").getJSONObject(i).getInt("delta");

                processedItem.put("delta", delta);

                int value = importedInventory.getJSONArray("items").getJSONObject(i).getInt("value");

                processedItem.put("value", value);

                processedItems.put(processedItem);
            }

            importedInventory.remove("items");

            importedInventory.put("items", processedItems);

            for (int i = 0; i < importedInventory.getJSONArray("uniqueItems").length(); i++) {
                JSONObject processedUniqueItem = new JSONObject();

                String uniqueId = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getString("uniqueId");

                processedUniqueItem.put("uniqueId", uniqueId);

                int id = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("id");

                processedUniqueItem.put("id", id);

                if (importedInventory.getJSONArray("uniqueItems").getJSONObject(i).has("name")) {
                    String name = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getString("name");

                    processedUniqueItem.put("name", name);
                }

                int type = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("type");

                processedUniqueItem.put("type", type);

                int amount = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("amount");

                processedUniqueItem.put("amount", amount);

                int delta = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("delta");

                processedUniqueItem.put("delta", delta);

                String status = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getString("status");

                processedUniqueItem.put("status", status);

                JSONObject uniqueProperties = importedInventory.getJSONArray("uniqueItems").getJSONObject(i).getJSONObject("uniqueProperties");

                processedUniqueItem.put("uniqueProperties", uniqueProperties);

                processedUniqueItems.put(processedUniqueItem);
            }

            importedInventory.remove("uniqueItems");

            // After this, remotePlayerData holds only the cut-down wallet and inventory, which
            // both the local replacement and the event use.
            importedInventory.put("uniqueItems", processedUniqueItems);

            // Any merge type other than local replaces the local data with the remote data
            if (!mergeType.equals(Local)) {

                //region Wallet
                Wallet remoteWallet = playerDataManager.gson.fromJson(importedWallet.toString(), Wallet.class);

                // Built from the cut-down JSON, so fields dropped above are absent from the new
                // local inventory.
                Inventory remoteInventory = playerDataManager.gson.fromJson(importedInventory.toString(), Inventory.class);

                // Only the copy is changed here; the cached profile stays as it was until
                // updateUserData runs at the end of this branch.
                localUserData.setWallet(remoteWallet);
                //endregion

                //region Inventory
                PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

                // The gacha flag is only switched on from current game data and never switched
                // off. Items unknown to the game data keep what the payload gave.
                for (PlayerItem playerItem : remoteInventory.getItems()) {
                    Item item = gameData.getItemsMap().get(playerItem.getId());

                    if (item != null) {
                        if (item.isGacha()) {
                            playerItem.setGacha(true);
                        }
                    }
                }

                // A unique item whose game data marks it as gacha is also marked unique.
                for (UniquePlayerItem uniquePlayerItem : remoteInventory.getUniqueItems()) {
                    Item item = gameData.getItemsMap().get(uniquePlayerItem.getId());

                    if (item != null) {
                        if (item.isGacha()) {
                            uniquePlayerItem.setGacha(true);

                            uniquePlayerItem.setUnique(true);
                        }
                    }
                }

                localUserData.setInventory(remoteInventory);
                //endregion

                localUserData.Build();

                //region GameState
                JSONArray remoteGameStates = remoteGameState.getJSONArray(GameStates);

                // Each remote state is routed by its access value. Entries with any other access
                // are ignored, and a later entry with the same access overwrites an earlier one.
                for (int i = 0; i < remoteGameStates.length(); i++) {
                    GameState gameStateObj = playerDataManager.gson.fromJson(remoteGameStates.getJSONObject(i).toString(), GameState.class);

                    if (gameStateObj.getAccess().equals(PrivateGameStateAccess)) {
                        localUserData.setPrivateGameState(gameStateObj);
                    } else if (gameStateObj.getAccess().equals(PublicGameStateAccess)) {
                        localUserData.setPublicGameState(gameStateObj);
                    }
                }
                //endregion

                //region Mission Data
                JSONArray remoteContainerProgressData = remoteMissionData.getJSONArray("containerProgress");

                // The lists are cleared first, so remote progress replaces local progress entirely
                // instead of being merged into it.
                localUserData.getMissionData().getContainerProgress().clear();

                for (int i = 0; i < remoteContainerProgressData.length(); i++) {
                    ContainerProgress containerProgress = playerDataManager.gson.fromJson(remoteContainerProgressData.getJSONObject(i).toString(), ContainerProgress.class);

                    localUserData.getMissionData().getContainerProgress().add(containerProgress);
                }

                JSONArray remoteMissionProgressData = remoteMissionData.getJSONArray("missionProgress");

                localUserData.getMissionData().getMissionProgress().clear();

                JsonParser jsonParser = new JsonParser();

                for (int i = 0; i < remoteMissionProgressData.length(); i++) {
                    MissionProgress missionProgress = playerDataManager.gson.fromJson(remoteMissionProgressData.getJSONObject(i).toString(), MissionProgress.class);

                    // The progress object is parsed again as a Gson JsonObject and set explicitly
                    // on each mission progress, rather than relying on what the fromJson call
                    // mapped.
                    JsonObject remoteProgress = (JsonObject) jsonParser.parse(remoteMissionProgressData.getJSONObject(i).getJSONObject("progress").toString());

                    missionProgress.setProgress(remoteProgress);

                    localUserData.getMissionData().getMissionProgress().add(missionProgress);
                }
                //endregion

                localUserData = updateUserDataMeta(localUserData);

                // The profile is saved and re-cached only here, after every part of the payload
                // has been read, so a payload that fails part way leaves storage and cache as they
                // were.
                updateUserData(localUserData);
            }

            // The event carries the remote payload whatever the merge type, including local.
            event.addCustomData(PlayerData, remotePlayerData);

            event.addCustomData(GameState, remoteGameState);

            // Underscores in statuses go back to spaces for the server, so "A_B" becomes "A B",
            // reversing processMergeConflict.
            MissionData missionData = playerDataManager.gson.fromJson(remoteMissionData.toString(), MissionData.class);

            for (ContainerProgress containerProgress : missionData.getContainerProgress()) {
                containerProgress.setStatus(containerProgress.getStatus().replace("_", " "));
            }

            for (MissionProgress missionProgress : missionData.getMissionProgress()) {
                missionProgress.setStatus(missionProgress.getStatus().replace("_", " "));
            }

            event.addCustomData(MissionData, new JSONObject(playerDataManager.gson.toJson(missionData)));

            // Local versions come from the copy's list. Remote versions come from the stored
            // conflict versions, or {} when none were stored.
            JsonObject deviceVersions = new JsonObject();

            deviceVersions.add(Local, createUserDataVersionsJson(localUserData.getUserDataVersions()));

            deviceVersions.add(Remote, remoteUserDataVersions != null ? createUserDataVersionsJson(remoteUserDataVersions) : createUserDataVersionsJson(new ArrayList<>()));

            event.addCustomData(DeviceVersions, deviceVersions);
        } catch (JSONException e) {
            e.printStackTrace();

            // Any JSON error, including a required field missing from the payload, is reported as
            // a server error and no event is tracked.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataServerError);

            return;
        }

        event.addCustomData(MergeType, mergeType);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Clears the cache, resets player data and drops the singleton, so the next getInstance builds
     * a new manager that reads storage again. References already held elsewhere still point to the
     * old instance.
     */
    public void resetUserData() {
        this.userData = null;

        playerDataManager.resetPlayerData(false);

        mInstance = null;
    }

    public void showMergeConflictDialog(final String mergeTitle, final String mergeContent, final String mergeLocal, final String mergeRemote, final String mergeUserData) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // A drawable named permission_header_custom in the host app overrides the header.
        // getIdentifier returns 0 when no such drawable exists, and the SDK default is used
        // instead.
        int dialogID = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());

        if (dialogID == 0) {
            dialogID = R.drawable.permission_header;
        }

        final int finalIcon = dialogID;

        // Posted to the main looper because Android dialogs must be built and shown on the UI
        // thread, and callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // autoDismiss is off, so each button handler dismisses the dialog itself after
                // passing the user's choice to the game.
                MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(context).setTitle(mergeTitle).setDescription(mergeContent).setHeaderDrawable(finalIcon).autoDismiss(false).withDialogAnimation(true).setPositiveText(mergeLocal).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Local);
                        dialog.dismiss();
                    }
                }).setNegativeText(mergeRemote).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Remote);
                        dialog.dismiss();
                    }
                });

                // The third choice, merge, is offered only when a non-empty label is given;
                // otherwise the dialog has just the local and remote buttons.
                if (mergeUserData != null && !mergeUserData.equals("")) {
                    builder.setNeutralText(mergeUserData).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Merge);
                            dialog.dismiss();
                        }
                    });
                }

                builder.show();
            }
        });
    }

    /**
     * Shows a one-button dialog that, when pressed, runs mergeUserData again with the same payload
     * and merge type.
     */
    public void showMergeFailedDialog(final String mergeTitle, final String mergeContent, final String mergeLocal, final String mergeUserData, final String mergeType) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        int dialogID = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());

        if (dialogID == 0) {
            dialogID = R.drawable.permission_header;
        }

        final int finalIcon = dialogID;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context).setTitle(mergeTitle).setDescription(mergeContent).setHeaderDrawable(finalIcon).autoDismiss(false).withDialogAnimation(true).setPositiveText(mergeLocal).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mergeUserData(mergeUserData, mergeType);

                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Shows a one-button dialog whose button sends a fresh user data request.
     */
    public void showSyncErrorDialog(final String syncTitle, final String syncContent, final String syncRequest) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        int dialogID = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());

        if (dialogID == 0) {
            dialogID = R.drawable.permission_header;
        }

        final int finalIcon = dialogID;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context).setTitle(syncTitle).setDescription(syncContent).setHeaderDrawable(finalIcon).autoDismiss(false).withDialogAnimation(true).setPositiveText(syncRequest).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Retry by requesting user data again
                        requestUserData();

                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * A null profile is ignored. A clone is serialised with a new default Gson and stored under
     * the profile key, and then the object passed in, not the clone, becomes the cache.
     */
    public synchronized void updateUserData(UserData userData) {
        if (userData != null) {
            UserData userDataClone = userData.clone();

            playerDataManager.storageUtil.putString("spilUserProfile", new Gson().toJson(userDataClone));

            this.userData = userData;
        }
    }

    /**
     * Fills only the meta fields that are still unset and always refreshes clientTime. It changes
     * the profile passed in and returns that same object.
     */
    public UserData updateUserDataMeta(UserData userData) {

        if (userData.getUserDataMeta() == null) {
            userData.setUserDataMeta(new UserDataMeta());
        }

        if (userData.getUserDataMeta().deviceModel == null) {
            userData.getUserDataMeta().deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        }

        // The offset is stored in minutes. For example, a zone at +60 minutes with an hour of
        // daylight saving gives 3,600,000 + 3,600,000 = 7,200,000 ms, which is 120. Zero counts as
        // unset, so a zone at UTC is recomputed on each call and gives 0 again.
        if (userData.getUserDataMeta().timezoneOffset == 0) {
            TimeZone tz = TimeZone.getDefault();

            Calendar cal = Calendar.getInstance(tz);

            int offsetInMillis = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

            userData.getUserDataMeta().timezoneOffset = (offsetInMillis / 60 / 1000);
        }

        if (userData.getUserDataMeta().appVersion == null) {
            try {
                // versionName comes from the package manager; if the package is not found,
                // appVersion stays null and is tried again on the next call.
                userData.getUserDataMeta().appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        userData.getUserDataMeta().clientTime = System.currentTimeMillis();

        return userData;
    }

    /**
     * Makes sure this device has an entry, then adds one to it. A device with no entry gets one at
     * 0 that ends at 1, and an entry at 4 becomes 5. If the list holds the same device twice, both
     * entries are raised.
     */
    public synchronized UserData updateUserDataVersion(UserData userData) {
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);

        boolean found = false;

        for (UserDataVersion userDataVersion : userData.getUserDataVersions()) {
            if (userDataVersion.getDeviceId().equals(deviceId)) {
                found = true;
            }
        }

        if (!found) {
            UserDataVersion userDataVersion = new UserDataVersion();

            userDataVersion.setDeviceId(deviceId);

            userDataVersion.setVersion(0);

            userData.getUserDataVersions().add(userDataVersion);
        }

        for (int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if (userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                int version = userData.getUserDataVersions().get(i).getVersion();

                userData.getUserDataVersions().get(i).setVersion(version + 1);
            }
        }

        return userData;
    }
    //endregion
}
