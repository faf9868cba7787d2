/*
 * Reads and changes the player's wallet and inventory, acting as the SDK's public layer over
 * player data. Most public operations first check the "userData" feature flag and fetch the
 * current UserData from UserDataManager. They then check ids and look up definitions through
 * PelradexGameDataManager, report a rejected call through the user-data error callback with an
 * ErrorCodes value, and pass accepted work to PlayerDataOperations. Server payloads go through
 * PlayerDataProcessing, are saved with UserDataManager.updateUserData and sent with
 * PlayerDataSending, after which the playerDataUpdated and userDataAvailable callbacks fire.
 * First-run defaults are applied only while the stored "walletInit"/"inventoryInit" flags are
 * unset, and the shared initialValue flag tells later steps that they still need to send an
 * "Initial Value" event.
 */
package io.pelradex.sdk.userdata.playerdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataProcessing;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Each instance is bound to one Context, which it uses for every singleton lookup (SDK, user data,
 * game data, storage).
 */
public class PlayerDataManager {

    // Json creation values
    public static final String Status = "status";
    /**
     * String keys used as JSON field names when building or reading player-data payloads; lower
     * camelCase values name fields.
     */
    public static final String Type = "type";
    public static final String Amount = "amount";
    public static final String Content = "content";
    public static final String Id = "id";
    public static final String Items = "items";
    public static final String ItemsMap = "itemsMap";
    public static final String Properties = "properties";
    public static final String UniqueItems = "uniqueItems";
    public static final String UniqueItemsMap = "uniqueItemsMap";
    public static final String UniqueId = "uniqueId";
    public static final String Currencies = "currencies";
    public static final String CurrenciesMap = "currenciesMap";
    public static final String Label = "label";
    public static final String DisplayName = "displayName";
    public static final String DisplayDescription = "displayDescription";
    public static final String ImageUrl = "imageUrl";
    public static final String DuplicateReward = "duplicateReward";
    public static final String Perk = "perks";
    public static final String Bundle = "bundle";
    public static final String UniqueProperties = "uniqueProperties";
    /**
     * From here to Server the values are upper-case tokens, used as type or source markers rather
     * than as field names.
     */
    public static final String Currency = "CURRENCY";
    public static final String Item = "ITEM";
    public static final String UniqueItem = "UNIQUEITEM";
    public static final String BundleCheck = "BUNDLE";
    public static final String PackageCheck = "PACKAGE";
    public static final String GachaCheck = "GACHA";
    public static final String None = "NONE";
    public static final String Client = "CLIENT";
    public static final String Server = "SERVER";
    public static final String Add = "add";
    public static final String Subtract = "subtract";
    public static final String CurrentBalance = "currentBalance";
    public static final String Limit = "limit";
    public static final String Reason = "reason";
    public static final String ReasonDetails = "reasonDetails";
    public static final String Location = "location";
    public static final String TransactionId = "transactionId";
    public static final String ShouldReroll = "shouldReroll";
    public static final String AllowDuplicates = "allowDuplicates";
    public static final String Delta = "delta";
    public static final String Value = "value";
    public static final String Name = "name";
    public static final String Promotion = "promotion";
    public static final String ReportingName = "reportingName";
    public static final String Gacha = "isGacha";
    public static final String Overflow = "overflow";
    public static final String GameAssets = "gameAssets";
    public static final String InitialValue = "initialValue";

    /**
     * Set to true by setWalletInitialValues or setInventoryInitialValues when first-run defaults
     * are applied. initialisePlayerDataIfNoInternet and processPlayerDataInit read it to decide
     * whether to send an "Initial Value" event, then clear it.
     */
    public boolean initialValue = false;
    public boolean loadFailedFired;
    private Context context;
    /**
     * Taken from the SDK singleton, so wallet and inventory JSON is produced with the same Gson
     * configuration as the rest of the SDK.
     */
    public final Gson gson;
    /**
     * Persists the "walletInit" and "inventoryInit" booleans that keep first-run defaults from
     * being applied twice.
     */
    public StorageUtil storageUtil;

    public PlayerDataManager(Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * Returns null when the feature is off, when user data is not loaded (LoadFailed), or when the
     * item is null (ItemOperation). Otherwise it returns exactly what PlayerDataOperations
     * produces; suppressDispatcher and the reason fields are passed through unchecked.
     */
    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {

        // A disabled feature returns quietly, with no error callback, so callers cannot tell it
        // apart from a failed call by the return value alone.
        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

        } else {

            if (uniquePlayerItem != null) {
                LoggingUtil.d("Adding unique item to inventory: id: " + uniquePlayerItem.getUniqueId());
                return PlayerDataOperations.addUniqueItemToInventory(context, userData, gson, uniquePlayerItem, reason, reasonDetails, location, transactionId, suppressDispatcher);
            } else {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            }
        }

        return null;
    }

    /**
     * Has no return value, so its result reaches the caller only through callbacks fired by
     * PlayerDataOperations.buyBundle or the error callback here. User data is checked before the
     * bundle is looked up.
     */
    public void buyBundle(int id, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        LoggingUtil.d("Buying bundle: id: " + id + " reason: " + reason);

        Bundle bundle;
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

        } else {

            bundle = PelradexGameDataManager.getInstance(context).getBundle(id);

            // id <= 0 and a null reason are rejected even when the lookup found a bundle.
            // reasonDetails, location, transactionId and perks may be null and are passed on as
            // given.
            if (bundle == null || id <= 0 || reason == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.BundleOperation);
            } else {
                PlayerDataOperations.buyBundle(context, userData, bundle, gson, reason, reasonDetails, location, transactionId, perks);
            }

        }
    }

    /**
     * Only builds a UniquePlayerItem from the item definition; nothing here stores it in the
     * inventory. Returns null on a disabled feature, missing user data, an unknown id, or a uuid
     * already present in the inventory.
     */
    public UniquePlayerItem createUniqueItem(int id, String uuid) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        LoggingUtil.d("Creating unique item: id: " + id + " uniqueId: " + uuid);

        Item item;
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

        } else {
            item = PelradexGameDataManager.getInstance(context).getItem(id);

            // The duplicate check runs only for a caller-supplied uuid. For example, uuid "abc"
            // already in uniqueItemsMap gives ItemOperation and null, while a null uuid skips the
            // check.
            if (item == null || id <= 0 || (uuid != null && userData.getInventory().getUniqueItemsMap().containsKey(uuid))) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            } else {
                UniquePlayerItem uniqueItem = new UniquePlayerItem(item);

                // With no uuid given, an id already set by the UniquePlayerItem constructor is
                // kept and returned as is. Otherwise a random UUID string is generated; the
                // generated value is not checked against the inventory map.
                if (uuid == null) {
                    if (uniqueItem.getUniqueId() != null) {
                        return uniqueItem;
                    } else {
                        uuid = UUID.randomUUID().toString();
                    }
                }

                uniqueItem.setUniqueId(uuid);

                return uniqueItem;
            }
        }

        return null;
    }

    /**
     * Returns the inventory as JSON built from its BuildForJson view. It returns null and reports
     * InventoryNotFound when user data is not loaded, and null without a callback when the feature
     * is off.
     */
    public String getInventory() {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        Inventory inventory;
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return null;
        }

        // Serialises the BuildForJson result rather than the live inventory object, so callers get
        // only that view's fields.
        inventory = userData.getInventory().BuildForJson();

        return gson.toJson(inventory);
    }

    /**
     * Looks the id up in the wallet's own currency map, not in game data, so a currency defined in
     * game data but absent from the wallet gives null. No error callback fires on any path.
     */
    public PlayerCurrency getPlayerCurrency(int id) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData != null) {
            return userData.getWallet().getCurrenciesMap().get(id);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as getInventory but for the wallet, reporting WalletNotFound when user data is
     * missing.
     */
    public String getWallet() {
        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();
        Wallet wallet;

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return null;
        }

        wallet = userData.getWallet().BuildForJson();

        return gson.toJson(wallet);
    }

    /**
     * Does work only when no internet connection is detected; online it returns at once and fires
     * nothing. Offline it applies wallet defaults and then inventory defaults. If either was
     * applied, it saves the result, sends an "Initial Value" event and reports the changed
     * entries. It then always announces the available user data.
     */
    public void initialisePlayerDataIfNoInternet(UserData userData) {
        // Cleared first so that only defaults applied during this call can set it and trigger the
        // update block below.
        initialValue = false;

        if (!NetworkUtil.isInternetAvailable(context)) {

            // The wallet step runs first and its result feeds the inventory step, so both sets of
            // defaults land on the same UserData.
            UserData updatedUserData = setInventoryInitialValues(setWalletInitialValues(userData));

            // initialValue is true only if at least one of the two setters found its storage flag
            // unset on this call.
            if (updatedUserData != null && initialValue) {

                UpdatedUserData updatedUserLocalData = new UpdatedUserData();

                ArrayList<PlayerCurrency> updatedCurrencies = new ArrayList<>();
                ArrayList<PlayerItem> updatedItems = new ArrayList<>();

                Collection<PlayerCurrency> currencies = updatedUserData.getWallet().getCurrenciesMap().values();
                Collection<PlayerItem> items = updatedUserData.getInventory().getItemsMap().values();

                // Keeps only currencies whose delta is non-zero. For example, a currency that
                // received 100 coins by default (delta 100) is reported, while one left untouched
                // (delta 0) is not. Unique items are never included in this report.
                for (PlayerCurrency currency : currencies) {

                    if (currency.getDelta() != 0) {
                        updatedCurrencies.add(currency);
                    }
                }

                for (PlayerItem item : items) {

                    if (item.getDelta() != 0) {
                        updatedItems.add(item);
                    }
                }

                updatedUserLocalData.currencies = updatedCurrencies;
                updatedUserLocalData.items = updatedItems;

                // Saved before the event is sent and before the callback, so the getWallet and
                // getInventory calls below serialise the new values.
                UserDataManager.getInstance(context).updateUserData(updatedUserData);

                PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, updatedUserData, null, "Initial Value", null, "SDK", null, null, null);

                // Cleared before the callback so a later processPlayerDataInit does not send a
                // second "Initial Value" event for the same defaults.
                initialValue = false;

                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Initial Value", updatedUserLocalData, getWallet(), getInventory());
            }

            // Fires on every offline call, even when no defaults were applied. It passes wallet
            // JSON, inventory JSON, and the container and mission progress from MissionDataManager
            // for Status.NULL, each serialised with the SDK Gson.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));
        }

    }

    /**
     * Checks the bundle once and then opens it amount times against the same UserData object
     * fetched at the start. For example, amount 3 makes three PlayerDataOperations.openBundle
     * calls, while amount 0 or a negative amount opens nothing and reports no error.
     */
    public void openBundle(int id, int amount, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        LoggingUtil.d("Opening bundle: id: " + id + " reason: " + reason);

        Bundle bundle;
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else {

            bundle = PelradexGameDataManager.getInstance(context).getBundle(id);

            if (bundle == null || id <= 0 || reason == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.BundleOperation);
            } else {
                for (int i = 0; i < amount; i++) {
                    PlayerDataOperations.openBundle(context, userData, bundle, gson, reason, reasonDetails, location, perks);
                }
            }
        }
    }

    /**
     * The player must already own the gacha as an inventory item, and game data must define it
     * with isGacha() true. Returns the result of PlayerDataOperations.openGacha, or null on any
     * rejection.
     */
    public UpdatedUserData openGacha(int id, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, boolean suppressDispatcher) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        LoggingUtil.d("Opening gacha: id: " + id + " reason: " + reason);

        PlayerItem gachaItem;
        Item gachaBaseItem;

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);

        } else {

            gachaItem = userData.getInventory().getItemsMap().get(id);
            gachaBaseItem = PelradexGameDataManager.getInstance(context).getGacha(id);

            if (gachaItem == null || gachaBaseItem == null || id <= 0 || reason == null || !gachaBaseItem.isGacha()) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            } else {
                // Copies the game-data definition onto the player's owned item before opening, so
                // the operation works with current definition values rather than only what the
                // inventory stored.
                gachaItem.populateValues(gachaBaseItem);

                return PlayerDataOperations.openGacha(context, userData, gachaItem, reason, reasonDetails, location, perks, suppressDispatcher);
            }
        }

        return null;
    }

    /**
     * Merges a wallet and/or inventory received at initialisation into local user data; it has no
     * feature-flag check. The UpdatedUserData handed to the callback lists every incoming entry,
     * not only those that changed.
     */
    public void processPlayerDataInit(Wallet wallet, Inventory inventory, boolean sendToServer) {
        UpdatedUserData updatedUserData = new UpdatedUserData();

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (wallet != null) {
            // walletInit and inventoryInit each return the UserData to continue with, and the
            // inventory step works on the wallet step's result.
            userData = PlayerDataProcessing.walletInit(context, userData, wallet, sendToServer);
            updatedUserData.currencies = new ArrayList<>(wallet.getCurrenciesMap().values());
        }

        if (inventory != null) {
            userData = PlayerDataProcessing.inventoryInit(context, userData, inventory, sendToServer);
            updatedUserData.items = new ArrayList<>(inventory.getItemsMap().values());
            updatedUserData.uniqueItems = new ArrayList<>(inventory.getUniqueItemsMap().values());
        }

        // The processing helpers may return null, in which case nothing is saved and no update
        // callback fires.
        if (userData != null) {
            // The updated flag is set by the processing helpers when something actually changed;
            // only then is the data saved and "Server Update" reported.
            if (userData.updated) {
                UserDataManager.getInstance(context).updateUserData(userData);

                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData, getWallet(), getInventory());

                // When the caller did not ask for data to be sent to the server, the merged state
                // is still pushed with a "SLOT Modified From Client" event.
                if (!sendToServer) {
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, "SLOT Modified From Client", null, "sdk", null, null, null);
                }
            }
        }

        // Sends an "Initial Value" event if defaults applied earlier by setWalletInitialValues or
        // setInventoryInitialValues are still pending, then clears the flag so the event is sent
        // only once.
        if (initialValue) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, "Initial Value", null, "sdk", null, null, null);
            initialValue = false;
        }
    }

    /**
     * Merges a later server update into local data. On change, it raises the data version, then
     * refreshes the meta, stamps the time, saves, reports and sends. It ends with
     * userDataAvailable whether or not anything changed.
     */
    public void processPlayerDataUpdate(Wallet wallet, Inventory inventory) {
        UpdatedUserData updatedUserData = new UpdatedUserData();

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (wallet != null) {
            userData = PlayerDataProcessing.walletUpdate(userData, wallet);
            updatedUserData.currencies = new ArrayList<>(wallet.getCurrenciesMap().values());
        }

        if (inventory != null) {
            userData = PlayerDataProcessing.inventoryUpdate(context, userData, inventory);
            updatedUserData.items = new ArrayList<>(inventory.getItemsMap().values());
            updatedUserData.uniqueItems = new ArrayList<>(inventory.getUniqueItemsMap().values());
        }

        if (userData.updated) {

            // The version update runs before the meta update, and the meta step works on the
            // versioned copy, so the saved object carries both.
            UserData versionedUserData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
            UserData metaUserData = UserDataManager.getInstance(context).updateUserDataMeta(versionedUserData);

            // serverTime is stamped from the device clock in epoch milliseconds at the moment the
            // update is processed.
            metaUserData.getUserDataMeta().serverTime = System.currentTimeMillis();

            UserDataManager.getInstance(context).updateUserData(metaUserData);

            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData, getWallet(), getInventory());
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, metaUserData, null, "SLOT Modified From Client", null, "sdk", null, null, null);
            // Reset only after the save, callback and event have all run, so later checks on this
            // object start from false.
            metaUserData.updated = false;
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }

    /**
     * Makes no local change; it sends the current user data through the two-argument
     * sendUpdatePlayerDataEvent overload.
     */
    public void pullPlayerDataChanges() {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        PlayerDataSending.sendUpdatePlayerDataEvent(context, userData);
    }

    /**
     * Mirror of addUniqueItemToInventory with the same null returns and error codes, handing off
     * to PlayerDataOperations.removeUniqueItemFromInventory.
     */
    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else {
            if (uniquePlayerItem != null) {
                LoggingUtil.d("Removing unique item to inventory: id: " + uniquePlayerItem.getUniqueId());
                return PlayerDataOperations.removeUniqueItemFromInventory(context, userData, gson, uniquePlayerItem, reason, reasonDetails, location, transactionId, suppressDispatcher);
            } else {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            }
        }

        return null;
    }

    /**
     * Needs both loaded user data and game data. Missing user data is reported as
     * InventoryNotFound on the user-data callbacks, and missing game data as LoadFailed on the
     * game-data callbacks.
     */
    public void resetInventory() {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
        } else if (pelradexGameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
        } else {
            // Builds the reset inventory from game data. The callback then receives an empty
            // UpdatedUserData together with the wallet and inventory JSON read back through
            // getWallet and getInventory, and the reset data is sent with reason "Reset".
            UserData resetValues = PlayerDataOperations.resetInventory(userData, pelradexGameData);

            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());

            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, resetValues, "Reset");
        }
    }

    /**
     * Always saves the reset profile once both data sets are present. The "Reset" callback and
     * event happen only when sendToServer is true, so a false value changes the data silently.
     */
    public void resetPlayerData(boolean sendToServer) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else if (pelradexGameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
        } else {
            UserData resetValues = PlayerDataOperations.resetUserProfile(userData, pelradexGameData);

            UserDataManager.getInstance(context).updateUserData(resetValues);

            if (sendToServer) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
                PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, resetValues, "Reset");
            }
        }
    }

    /**
     * Same flow as resetInventory for the wallet, with WalletNotFound when user data is missing.
     */
    public void resetWallet() {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
        } else if (pelradexGameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
        } else {
            UserData resetValues = PlayerDataOperations.resetWallet(userData, pelradexGameData);

            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, resetValues, "Reset");
        }
    }

    /**
     * Applies inventory defaults only while the stored "inventoryInit" flag is false, then sets
     * that flag and initialValue. On any later call the input is returned unchanged and
     * initialValue is left as it was.
     */
    public UserData setInventoryInitialValues(UserData userData) {
        if (!storageUtil.getBoolean("inventoryInit", false)) {
            userData = PlayerDataInitialisation.inventoryInitialValues(userData, context);
            storageUtil.putBoolean("inventoryInit", true);
            initialValue = true;
        }

        return userData;
    }

    /**
     * Wallet counterpart of setInventoryInitialValues, guarded by the stored "walletInit" flag.
     */
    public UserData setWalletInitialValues(UserData userData) {
        if (!storageUtil.getBoolean("walletInit", false)) {
            userData = PlayerDataInitialisation.walletInitialValues(userData, context);
            storageUtil.putBoolean("walletInit", true);
            initialValue = true;
        }

        return userData;
    }

    /**
     * Changes the stack of a regular (non-unique) item by amount according to operation, and
     * returns the result from PlayerDataOperations.updateInventoryWithItem.
     */
    public UpdatedUserData updateInventoryWithItem(int id, int amount, String operation, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean suppressDispatcher) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        LoggingUtil.d("Update inventory: id: " + id + " amount: " + amount + " reason: " + reason);

        Item item;
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else {
            item = PelradexGameDataManager.getInstance(context).getItem(id);

            // operation and reason must be non-null, but their values are not checked here;
            // interpreting operation is left to PlayerDataOperations.
            if (item == null || id <= 0 || operation == null || reason == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            } else {
                return PlayerDataOperations.updateInventoryWithItem(context, userData, item, gson, amount, operation, reason, reasonDetails, location, transactionId, perks, suppressDispatcher);
            }
        }

        return null;
    }

    /**
     * Mirror of addUniqueItemToInventory for updating an existing unique item. It logs the whole
     * item as JSON rather than only its id.
     */
    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppressDispatcher) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
        } else {
            if (uniquePlayerItem != null) {
                LoggingUtil.d("Updating unique item to inventory: " + gson.toJson(uniquePlayerItem));
                return PlayerDataOperations.updateUniqueItemFromInventory(context, userData, gson, uniquePlayerItem, reason, reasonDetails, location, transactionId, suppressDispatcher);
            } else {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            }
        }

        return null;
    }

    /**
     * Applies a signed delta to a currency the player already holds and returns the operation's
     * result, or null when rejected.
     */
    public UpdatedUserData updateWallet(int id, int delta, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks, boolean suppressDispatcher) {

        if (!FeaturesUtil.isFeatureEnabled("userData")) {
            return null;
        }

        LoggingUtil.d("Update wallet: id: " + id + " delta: " + delta + " reason: " + reason);

        PlayerCurrency currency;
        UserData userData;

        // Arguments are checked before user data is fetched, so a bad id or a null reason is
        // reported as CurrencyOperation even when no user data is loaded.
        if (id <= 0 || reason == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyOperation);
        } else {
            userData = UserDataManager.getInstance(context).getUserData();

            if (userData == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            } else {

                // getPlayerCurrency looks up user data and the feature flag again and reads only
                // the wallet map. For example, id 3 missing from the wallet gives
                // CurrencyNotFound.
                currency = getPlayerCurrency(id);

                if (currency == null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
                } else {
                    return PlayerDataOperations.updateWallet(context, userData, currency, gson, delta, reason, reasonDetails, location, transactionId, perks, suppressDispatcher);
                }
            }
        }

        return null;
    }
}
