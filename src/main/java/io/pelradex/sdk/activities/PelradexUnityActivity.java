package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayerActivity;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for extending Unity Player Activity
 */
public class PelradexUnityActivity extends UnityPlayerActivity implements PelradexActivityInterface {
    /**
     * Adds Currency to the user's wallet
     * @param currencyId The id of the currency
     * @param amount The amount
     * @param source The source
     * @param reason The reason
     * @param reference The reference
     * @param data The data
     */
    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String source, String reason, String reference, String data) {
        // The bridge takes reason before reference, but the SDK call takes reference before
        // reason, so the two are swapped here on purpose; keep this order if either signature
        // changes. The final false is passed on every call from this bridge.
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, source, reference, reason, data, false);
    }

    /**
     * Adds an External Id to the next register or login call.
     * @param type The type
     * @param value The value
     */
    @Override
    public void addExternalId(String type, String value) {
        PelradexSDK.getInstance(this).addExternalId(type, value);
    }

    /**
     * Add an Item to the user's inventory
     * @param itemId The id of the item
     * @param amount The amount
     * @param source The source
     * @param reason The reason
     * @param reference The reference
     * @param data The data
     */
    @Override
    public void addItemToInventory(int itemId, int amount, String source, String reason, String reference, String data) {
        // As with currency, reason and reference swap places between the bridge and the SDK
        // signature.
        PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, source, reference, reason, data, false);
    }

    /**
     *Adds a unique item to the inventory.
     * @param jsonItem The JSON String of the item to be added
     * @param source The source
     * @param reference The reference
     * @param reason The reason
     * @param data The data
     */
    @Override
    public void addUniqueItemToInventory(String jsonItem, String source, String reference, String reason, String data) {
        // Gson returns null for a null or empty JSON string, so the SDK can receive a null item;
        // malformed JSON throws from here before the SDK is reached.
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(jsonItem, UniquePlayerItem.class);
        // The bridge's order is reference, reason, but the SDK expects reason, reference, hence
        // the swap.
        PelradexSDK.getInstance(this).addUniqueItemToInventory(item, source, reason, reference, data, false);
    }

    /**
     * Generates a Purchase Event
     * @param bundleId The id of the bundle
     * @param source The source
     * @param reference The reference
     * @param reason The reason
     * @param data The data
     * @param jsonPerksToApply The perks to apply
     */
    @Override
    public void buyBundle(int bundleId, String source, String reference, String reason, String data, String jsonPerksToApply) {
        // A null perk list is passed on unchanged when the caller sends no perks JSON.
        ArrayList<PerkItem> perksToApply = null;

        if (jsonPerksToApply != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PerkItem objects rather than raw maps.
            Type perksToApplyListType = new TypeToken<ArrayList<PerkItem>>() {
            }.getType();
            perksToApply = PelradexSDK.getInstance(this).getGson().fromJson(jsonPerksToApply, perksToApplyListType);
        }

        // The SDK takes reason before reference, the reverse of this method's parameters.
        PelradexSDK.getInstance(this).buyBundle(bundleId, source, reason, reference, data, perksToApply);
    }

    /**
     * Checks if the age gate is verified and if not, shows it up to verify.
     * @param parentalGate Whether a parental gate is used
     * @param ageLimit The age limit
     */
    @Override
    public void checkAgeGate(boolean parentalGate, int ageLimit) {
        // The final true is passed on every call from this bridge.
        PelradexSDK.getInstance(this).checkAgeGate(parentalGate, ageLimit, true);
    }

    /**
     * Triggers Pelradex's privacy policy and eventually shows them up
     */
    @Override
    public void checkPrivacyPolicy() {
        // The argument is true on every call from this bridge.
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    /**
     * Claims the reward for a containers in a single call
     * @param jsonContainers The JSON String array of the containers
     * @param updateType The update type
     * @param source The source
     * @param reference The reference
     * @param reason The reason
     */
    @Override
    public void claimContainersReward(String jsonContainers, String updateType, String source, String reference, String reason) {
        // The generic list type must be captured through a TypeToken subclass, or Gson would
        // produce untyped map entries.
        Type containerProgressListType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        // Unlike the perks JSON, this string is not null-checked; a null or empty string gives a
        // null list, which the SDK then receives.
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonContainers, containerProgressListType);

        // Here source, reference and reason keep the same order in both signatures, unlike the
        // wallet and inventory calls.
        PelradexSDK.getInstance(this).claimContainersReward(containerProgressList, updateType, source, reference, reason);
    }

    /**
     * Claims the reward for a mission in a single call
     * @param jsonMissionProgress The JSON String array of the missions to claim
     * @param updateType The update type
     * @param source The source
     * @param reference The reference
     * @param reason The reason
     */
    @Override
    public void claimMissionsReward(String jsonMissionProgress, String updateType, String source, String reference, String reason) {
        Type missionProgressListType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // A null or empty string yields a null list, which is handed to the SDK as is.
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonMissionProgress, missionProgressListType);

        PelradexSDK.getInstance(this).claimMissionsReward(missionProgressList, updateType, source, reference, reason);
    }

    /**
     * Claims Token for a user
     * @param tokenAddress The token address
     * @param tokenId The token id
     */
    @Override
    public void claimToken(String tokenAddress, String tokenId) {
        PelradexSDK.getInstance(this).claimToken(tokenAddress, tokenId);
    }

    /**
     * Deletes the HTTP Cache forcing the app to redownload the resources
     */
    @Override
    public void clearDiskCache() {
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    /**
     * Clear all the log saved internally
     */
    @Override
    public void clearLog() {
        LoggingUtil.v("Called PelradexActivityInterface.clearLog()");
        PelradexSDK.getInstance(this).clearLog();
    }

    /**
     * Collects the daily bonus, generally called after request daily bonus
     */
    @Override
    public void collectDailyBonus() {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    /**
     * Confirms the user id change. See setUserId for more information
     */
    @Override
    public void confirmUserIdChange() {
        LoggingUtil.v("Called PelradexActivityInterface.confirmUserIdChange()");
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    /**
     * Creates a unique item and stores it into the targetProvider database
     * @param itemId The item id
     * @param targetProvider The target provider
     * @return UniquePlayerItem
     */
    @Override
    public String createUniqueItem(int itemId, String targetProvider) {
        // The created item is turned into JSON so it can cross back as a String.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, targetProvider));
    }

    /**
     * Disables the local notification system
     */
    @Override
    public void disableNotification() {
        LoggingUtil.v("Called PelradexActivityInterface.disableNotification()");
        PelradexSDK.getInstance(this).disableNotifications();
    }

    /**
     * Enables the local notification system
     */
    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called PelradexActivityInterface.enableNotifications()");
        PelradexSDK.getInstance(this).enableNotifications();
    }

    /**
     * Returns all the packages or null if the packages weren't loaded
     * @return All the Packages available.
     */
    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called PelradexActivityInterface.getAllPackages()");
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    /**
     * Returns all the promotions loaded
     * @return All the loaded promotions
     */
    @Override
    public String getAllPromotions() {
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    /**
     * Returns all the tiered events
     * @return All the tiered events
     */
    @Override
    public String getAllTieredEvents() {
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    /**
     * Returns the SDK's asset bundles as given.
     */
    @Override
    public String getAssetBundles() {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    /**
     * Returns a boolean value for the given key
     * @param key The key
     * @param defaultValue The default value
     * @return The boolean value from Firebase Remote Config
     */
    @Override
    public String getBooleanFirebaseRemoteConfig(String key, String defaultValue) {
        // The value is converted to its text form because the bridge returns only Strings; the
        // caller must parse "true" or "false".
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, defaultValue));
    }

    /**
     * Returns the bundle promotion for the given bundle id
     * @param bundleId The bundle id
     * @return A promotion
     */
    @Override
    public String getBundlePromotion(int bundleId) {
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    /**
     * Retrieve all the game configuration
     * @return All the game configuration
     */
    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called PelradexActivityInterface.getConfigAll()");
        return PelradexSDK.getInstance(this).getConfigAll();
    }

    /**
     * Retrieves the game configuration for the given Key
     * @param key The key
     * @return The property value or null if the key doesn't exist
     */
    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called PelradexActivityInterface.getConfigValue(String key)");
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    /**
     * The configuration object is serialised with the SDK's own Gson instance so its field naming
     * matches the rest of the bridge.
     */
    @Override
    public String getContainersConfiguration() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getDailyBonusConfig() {
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    /**
     * Returns the device Id
     * @return The device id
     */
    @Override
    public String getDeviceId_2() {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    /**
     * Returns a double value for the given key
     * @param key The key
     * @param defaultValue The default value
     * @return The double value from Firebase Remote Config
     */
    @Override
    public String getDoubleFirebaseRemoteConfig(String key, String defaultValue) {
        // Returned as text, so the caller parses the double itself.
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, defaultValue));
    }

    /**
     * Returns the feature's last subscribed version id
     * @param featureId The feature's id
     * @return The feature's last subscribed version id
     */
    @Override
    public String getFeatureVersionId(String featureId) {
        // The version id is returned as text, using String.valueOf.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureId));
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    /**
     * Returns the Pelradex game data
     * @return The Pelradex game data
     */
    @Override
    public String getPelradexGameData() {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    /**
     * Returns the user id on pelradex
     * @return The user id on pelradex
     */
    @Override
    public String getPelradexUserId() {
        LoggingUtil.v("Called PelradexUnityActivityInterface.getPelradexUID()");
        return PelradexSDK.getInstance(this).getPelradexUID();
    }

    /**
     * Returns the file path of the given image.
     * @param imageName The image name
     * @return Full file path for the asset
     */
    @Override
    public String getImagePath(String imageName) {
        return PelradexSDK.getInstance(this).getImagePath(imageName);
    }

    /**
     * Returns the Pelradex inventory
     * @return The Pelradex inventory as a JSON String
     */
    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    /**
     * Returns the log
     * @return Returns all the log saved internally by the Pelradex SDK
     */
    @Override
    public String getLog() {
        LoggingUtil.v("Called PelradexActivityInterface.getLog()");
        return PelradexSDK.getInstance(this).getLog();
    }

    /**
     * Returns a long value for the given key
     * @param key The key
     * @param defaultValue The default value
     * @return The long value from Firebase Remote Config
     */
    @Override
    public String getLongFirebaseRemoteConfig(String key, String defaultValue) {
        // Returned as text, so the caller parses the long itself.
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, defaultValue));
    }

    /**
     * null is passed to get the missions configuration, then the result is serialised to JSON.
     */
    @Override
    public String getMissionsConfiguration() {
        // The result is serialised with the SDK's Gson so the caller gets a JSON string.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    /**
     * Get other user game state for the given key
     * @param userId
     * @param key
     */
    @Override
    public void getOtherUsersGameState(String userId, String key) {
        // The name says get, but this only issues a request and returns nothing.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(userId, key);
    }

    /**
     * Returns the package
     * @param packageId The package id
     * @return The package as a JSON String
     */
    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called PelradexActivityInterface.getPackage(String packageId)");
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    /**
     * Returns the package promotion for the given package id
     * @param packageId The package id
     * @return The package as a JSON String
     */
    @Override
    public String getPackagePromotion(String packageId) {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    /**
     * Returns the Privacy Policy Value saved locally
     * @return The Privacy Policy Value saved locally
     */
    @Override
    public String getPrivValue() {
        // Returned as text; the caller parses it back to an int.
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    /**
     * Returns the private game state
     */
    @Override
    public String getPrivateGameState() {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    /**
     * Returns the public game state
     */
    @Override
    public String getPublicGameState() {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }


    /**
     * Returns a string value for the given key
     *
     * @param key          The key
     * @param defaultValue The default value
     * @return The string value from Firebase Remote Config
     */
    @Override
    public String getStringFirebaseRemoteConfig(String key, String defaultValue) {
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, defaultValue);
    }

    /**
     * Returns the tiered event progress
     * @param tieredEventId The tiered event id
     * @return The tiered event progress
     */
    @Override
    public String getTieredEventProgress(int tieredEventId) {
        return PelradexSDK.getInstance(this).getTieredEventProgress(tieredEventId);
    }

    /**
     * The progress list is serialised with the SDK's Gson to cross the bridge as JSON.
     */
    @Override
    public String getUserAllContainerProgress() {
        // Serialised with the SDK's Gson so the caller receives a JSON string.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public String getUserAllMissionProgress() {
        // Serialised with the SDK's Gson so the caller receives a JSON string.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    /**
     * Returns the user id provided by game
     * @return The user id provided by the game
     */
    @Override
    public String getUserId_2() {
        return PelradexSDK.getInstance(this).getUserId();
    }

    /**
     * Returns the user provider
     * @return The user provider
     */
    @Override
    public String getUserProvider() {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    /**
     * Returns the Pelradex Wallet
     * @return The Pelradex Wallet as a JSON String
     */
    @Override
    public String getWallet() {
        return PelradexSDK.getInstance(this).getWallet();
    }

    /**
     * Hides the banner ad if it is available
     */
    @Override
    public void hideBannerAd() {
        PelradexSDK.getInstance(this).hideBannerAd();
    }

    /**
     * Call to initialize the Pelradex SDK
     * @param debugMode if true activates the Pelradex Log System
     * @param testMode If true runs in sandbox mode only
     */
    @Override
    public void init(boolean debugMode, boolean testMode) {
        PelradexSDK.getInstance(this).init(debugMode, testMode);
    }

    /**
     * Variant of init that also accepts extra settings as a JSON object of string keys to string
     * values.
     */
    @Override
    public void init(boolean debugMode, boolean testMode, String parameters) {
        Type jsonParamsType = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // Starts as an empty map so that a null parameters string still passes a non-null map to
        // the SDK.
        HashMap<String, String> params = new HashMap<>();
        if (parameters != null) {
            // A non-null but empty string makes Gson return null, which replaces the empty map.
            params = PelradexSDK.getInstance(this).getGson().fromJson(parameters, jsonParamsType);
        }
        PelradexSDK.getInstance(this).init(debugMode, testMode, params);
    }

    /**
     * Verifies if a video ad is available or not
     * @param location The location
     * @return true if the ad is available or false otherwise.
     */
    @Override
    public String isAdAvailable(String location) {
        // Returned as "true" or "false" text for the caller to parse.
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(location));
    }

    /**
     * Verifies if the user is logged in or not
     * @return True if the user is logged in
     */
    @Override
    public String isLoggedIn() {
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public void mergeUserData(String jsonChoice, String userInterfaceProvider) {
        PelradexSDK.getInstance(this).mergeUserData(jsonChoice, userInterfaceProvider);
    }

    @Override
    public void onBackPressed() {
        // The Unity activity handles the press first, then the SDK is told.
        super.onBackPressed();
        LoggingUtil.v("Called PelradexActivityInterface.onBackPressed()");
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called PelradexActivityInterface.onCreate(Bundle savedInstanceState)");
        // The context is reset before any getInstance call below, so the SDK works with this
        // activity.
        PelradexSDK.resetContext(this);
        // The environment saved by setProductionEnvironment or setStagingEnvironment is restored
        // here; a missing key defaults to production, and any stored value other than production
        // selects staging.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName())) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }
        // The SDK's onCreate runs only after the environment is chosen.
        PelradexSDK.getInstance(this).onCreate();
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();
        // Any failure while loading the class is swallowed so that activity creation always goes
        // on.
        try {
            // Loads the AsyncTask class early
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore) {
            // ignored
        }
    }

    @Override
    public void onDestroy() {
        // The Unity activity is torn down first, then the SDK is notified.
        super.onDestroy();
        LoggingUtil.v("Called PelradexActivityInterface.onDestroy()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The incoming link is passed to the deep link manager; intent.getData() may be null when
        // the intent carries no URI.
        super.onNewIntent(intent);
        // This is called when the application is spawned again when in the background.
        // Try to handle new dynamic links here.
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggingUtil.v("Called PelradexActivityInterface.onPause()");
        PelradexSDK.getInstance(this).onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result reaches the Unity activity first and is then forwarded to the SDK unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called PelradexActivityInterface.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // An UnsatisfiedLinkError from the Unity resume is caught and printed so that the SDK's
        // onResume below still runs.
        try {
            super.onResume();
        }
        catch(UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        LoggingUtil.v("Called PelradexActivityInterface.onResume()");
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggingUtil.v("Called PelradexActivityInterface.onStart()");
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    protected void onStop() {
        // The SDK is sent onDestroy on stop as well, not a separate stop call; any change here
        // affects what the SDK does each time the app goes to the background.
        super.onStop();
        LoggingUtil.v("Called PelradexActivityInterface.onStop()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    /**
     * Opens a gacha; the perks JSON is optional and stays null when not given.
     */
    @Override
    public void openGacha(int gachaId, String reference, String data, String reason, String jsonPerksToApply) {
        ArrayList<PerkItem> perksToApply = null;

        if (jsonPerksToApply != null) {
            Type perksToApplyListType = new TypeToken<ArrayList<PerkItem>>() {
            }.getType();
            perksToApply = PelradexSDK.getInstance(this).getGson().fromJson(jsonPerksToApply, perksToApplyListType);
        }

        // The bridge receives reference, data, reason, but the SDK takes reference, reason, data,
        // so data and reason change places here.
        PelradexSDK.getInstance(this).openGacha(gachaId, reference, reason, data, perksToApply, false);
    }

    /**
     * Allows user to access more games from developer
     */
    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called PelradexActivityInterface.playMoreApps()");
        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void playVideo(String location, String zoneId) {
        LoggingUtil.v("Called PelradexActivityInterface.playVideo()");
        PelradexSDK.getInstance(this).playVideo(location, zoneId);
    }

    @Override
    public void preloadItemAndBundleImages() {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    /**
     * Turns a JSON list of transactions into one transaction sequence and submits it as a single
     * unit.
     */
    @Override
    public void processUserDataTransactions(String jsonUserDataTransactions, String source, String reference, String reason, String type) {
        Type transactionListType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {
        }.getType();

        // This string is not null-checked; a null or empty value gives a null list, and the loop
        // below then throws a NullPointerException.
        ArrayList<UserDataTransaction.Transaction> userDataTransactions = PelradexSDK.getInstance(this).getGson().fromJson(jsonUserDataTransactions, transactionListType);

        // All steps are added to this one sequence, and nothing is sent until submit at the end.
        UserDataTransaction.TransactionSequence transactionSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        for (UserDataTransaction.Transaction transaction : userDataTransactions) {
            // Switching on a null source throws a NullPointerException; sources other than
            // "Wallet" and "Inventory" are skipped without notice.
            switch (transaction.source) {
                case "Wallet":
                    // Only "Add" and "Subtract" are handled for currency; any other operation is
                    // ignored, and a null operation throws.
                    if (transaction.operation.equals("Add")) {
                        transactionSequence.addCurrency(transaction.entityId, transaction.amount);
                    } else if (transaction.operation.equals("Subtract")) {
                        transactionSequence.subtractCurrency(transaction.entityId, transaction.amount);
                    }
                    break;
                case "Inventory":
                    // A type other than "Item", "UniqueItem" or "Gacha" is ignored; a null type
                    // throws.
                    switch (transaction.type) {
                        case "Item":
                            if (transaction.operation.equals("Add")) {
                                transactionSequence.addItem(transaction.entityId, transaction.amount);
                            } else if (transaction.operation.equals("Subtract")) {
                                transactionSequence.subtractItem(transaction.entityId, transaction.amount);
                            }
                            break;
                        case "UniqueItem":
                            // For unique items, "Subtract" removes the item, and "Update" replaces
                            // it with the given one.
                            switch (transaction.operation) {
                                case "Add":
                                    transactionSequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Subtract":
                                    transactionSequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Update":
                                    transactionSequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                            }
                            break;
                        case "Gacha":
                            // A gacha step uses only entityId; amount and operation are not read.
                            transactionSequence.openGacha( transaction.entityId);
                            break;
                    }
                    break;
            }
        }

        // Submission uses the order source, reason, reference, type, which differs from this
        // method's parameter order.
        transactionSequence.submit(this, source, reason, reference, type);
    }

    @Override
    public void recordCustomException(String exceptionName, String message, String stackTrace) {
        PelradexSDK.getInstance(this).recordCustomException(exceptionName, message, stackTrace);
    }

    @Override
    public void recordFPSValue(double value) {
        PelradexSDK.getInstance(this).recordFPSValue(value);
    }

    @Override
    public void registerDevice(String userId) {
        LoggingUtil.v("Called PelradexActivityInterface.registerDevice()");
        PelradexSDK.getInstance(this).registerDevice(userId);
    }

    @Override
    public void removeExternalId(String type) {
        PelradexSDK.getInstance(this).removeExternalId(type);
    }

    @Override
    public void removeUniqueItemFromInventory(String jsonItem, String source, String reference, String reason, String data) {
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(jsonItem, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(item, source, reason, reference, data, false);
    }

    /**
     * Requests for a video ad
     * @param provider The video ad provider
     * @param location The location
     */
    @Override
    public void requestAd(String provider, String location, boolean ignored) {
        LoggingUtil.v("Called PelradexActivityInterface.requestAd(String provider, String adType, boolean parentalGate)");
        // The boolean argument is not used, and 0 is passed to the SDK on every call.
        PelradexSDK.getInstance(this).requestAd(provider, location, 0);
    }

    @Override
    public void requestAssetBundles() {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    /**
     * Requests for a virtual banner for the given location
     * @param location The banner location
     */
    @Override
    public void requestBannerAd(String location, String adSize) {
        PelradexSDK.getInstance(this).requestBannerAd(location, adSize);
    }

    /**
     * Requests for the daily bonus
     */
    @Override
    public void requestDailyBonus() {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void requestDangerousPermission(String name, String title, String message) {
        PelradexSDK.getInstance(this).requestPermission(name, title, message);
    }

    /**
     * Defines the cache expiration for Firebase Remote Config
     * @param cacheExpirationMillis The expiration time in milliseconds
     */
    @Override
    public void requestFirebaseRemoteConfig(long cacheExpirationMillis) {
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpirationMillis);
    }

    /**
     * Requests all the game configuration.
     */
    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called PelradexActivityInterface.requestGameConfig()");
        PelradexSDK.getInstance(this).requestConfig();
    }

    /**
     * Requests for the image of the given profile name
     * @param imageName The image profile name
     * @param zoomLevel The zoom level
     * @param responseCallback The tag name for the generated event
     */
    @Override
    public void requestImage(String imageName, int zoomLevel, String responseCallback) {
        // null is passed as the fourth argument on every call from this bridge.
        PelradexSDK.getInstance(this).requestImage(imageName, zoomLevel, responseCallback, null);
    }

    /**
     * Requests for an Interstitial
     */
    @Override
    public void requestInterstitial() {
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    /**
     * Requests the more apps provided by the developed
     */
    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called PelradexActivityInterface.requestMoreApps()");
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    /**
     * Use this command to request for all the promotions
     */
    @Override
    public void requestPromotions() {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    /**
     * Requests for a reward video
     * @param location The location
     * @param adProvider The provider
     */
    @Override
    public void requestRewardVideo(String location, String adProvider) {
        LoggingUtil.v("Called PelradexActivityInterface.requestRewardVideo(String location)");
        PelradexSDK.getInstance(this).requestRewardVideo(location, adProvider);
    }

    @Override
    public void requestServerTime() {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public void requestSplashScreen(String location) {
        PelradexSDK.getInstance(this).requestSplashScreen(location);
    }

    @Override
    public void requestTieredEvents() {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public void requestUserData() {
        PelradexSDK.getInstance(this).requestUserData();
    }

    /**
     * Resets all data saved locally by the SDK
     */
    @Override
    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }

    /**
     * Resets the inventory
     */
    @Override
    public void resetInventory() {
        PelradexSDK.getInstance(this).resetInventory();
    }

    /**
     * Resets the mission data
     */
    @Override
    public void resetMissionData() {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    /**
     * Resets the player data
     */
    @Override
    public void resetPlayerData() {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    /**
     * Resets the wallet
     */
    @Override
    public void resetWallet() {
        PelradexSDK.getInstance(this).resetWallet();
    }

    /**
     * Saves the Privacy Policy locally
     * @param privValue The Privacy Policy value
     */
    @Override
    public void savePrivValue(int privValue) {
        PelradexSDK.getInstance(this).savePrivValue(privValue);
    }

    /**
     * Sets the test devices
     * @param testDevices The test device serials as a JSON String Array
     */
    @Override
    public void setAdTestDevice(String testDevices) {
        PelradexSDK.getInstance(this).setAdTestDevice(testDevices);
    }

    /**
     * Overrides the application package name. Developers should not use this method unless they know what they are doing!
     * @param packageName The package name
     */
    @Override
    public void setApplicationPackageName(String packageName) {
        PelradexSDK.getInstance(this).setApplicationPackageName(packageName);
    }

    /**
     * Sets a limit to a given currency
     * @param currencyId The currency id
     * @param limit The currency user limit
     */
    @Override
    public void setCurrencyLimit(int currencyId, int limit) {
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String jsonDefaults) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(jsonDefaults);
    }


    /**
     * Sets a limit to a given item
     * @param itemId The item id
     * @param limit The item user limit
     */
    @Override
    public void setItemLimit(int itemId, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }

    /**
     * Synchronizes the plugin name and version
     * @param pluginName The plugin name
     * @param pluginVersion The plugin version
     */
    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public void setPrivateGameState(String jsonGameState) {
        // null is passed as the second argument on every call from this bridge.
        PelradexSDK.getInstance(this).setPrivateGameState(jsonGameState, null);
    }

    /**
     * The choice is saved to storage so onCreate picks production again on the next launch.
     */
    public void setProductionEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        // The stored value must equal PRODUCTION's name for onCreate to choose production.
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setPublicGameState(String jsonGameState) {
        // null is passed as the second argument on every call from this bridge.
        PelradexSDK.getInstance(this).setPublicGameState(jsonGameState, null);
    }

    /**
     * The choice is saved so the next onCreate selects staging; any stored value that is not the
     * production name has the same effect.
     */
    public void setStagingEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

    /**
     * Replaces the user id. Users trying to replace new user ids will receive a confirmation message
     * @param provider the user provider
     * @param userId The new user id
     */
    @Override
    public void setUserId(String provider, String userId) {
        PelradexSDK.getInstance(this).setUserId(provider, userId);
    }

    /**
     * Shows a pop-up asking the user to rate the game
     * @param title
     * @param content
     * @param cancelButton
     * @param okButton
     * @param minLaunchesAmount
     * @param minDaysAmount
     */
    @Override
    public void showAppRatePopup(String title, String content, String cancelButton, String okButton, int minLaunchesAmount, int minDaysAmount) {
        PelradexSDK.getInstance(this).showAppRatePopup(title, content, cancelButton, okButton, minLaunchesAmount, minDaysAmount);
    }

    /**
     * Show the virtual banner
     */
    @Override
    public void showBannerAd() {
        PelradexSDK.getInstance(this).showBannerAd();
    }

    /**
     * Plays the daily bonus
     */
    @Override
    public void showDailyBonus() {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    /**
     * Plays an interstitial
     */
    @Override
    public void showInterstitial(String location) {
        LoggingUtil.v("Called PelradexActivityInterface.showInterstitial(String provider)");
        // The location argument is not passed on; the SDK plays its interstitial with no location.
        PelradexSDK.getInstance(this).playInterstitial();
    }

    /**
     * Triggers a Merge Conflict Dialog
     * @param localGameData
     * @param localUserProvider
     * @param remoteGameData
     * @param remoteUserProvider
     * @param remoteLastSaved
     */
    @Override
    public void showMergeConflictDialog(String localGameData, String localUserProvider, String remoteGameData, String remoteUserProvider, String remoteLastSaved) {
        PelradexSDK.getInstance(this).showMergeConflictDialog(localGameData, localUserProvider, remoteGameData, remoteUserProvider, remoteLastSaved);
    }

    /**
     * Triggers a Merge Failed Dialog
     * @param localGameData
     * @param remoteGameData
     * @param remoteUser
     * @param localLastSaveDate
     * @param remoteLastSaved
     */
    @Override
    public void showMergeFailedDialog(String localGameData, String remoteGameData, String remoteUser, String localLastSaveDate, String remoteLastSaved) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(localGameData, remoteGameData, remoteUser, localLastSaveDate, remoteLastSaved);
    }

    /**
     * Shows a Native Dialog
     * @param dialogId
     * @param buttonsLabel
     * @param messageParameters
     */
    @Override
    public void showNativeDialog(String dialogId, String buttonsLabel, String messageParameters) {
        PelradexSDK.getInstance(this).showNativeDialog(dialogId, buttonsLabel, messageParameters);
    }

    /**
     * Shows the privacy policy settings
     */
    @Override
    public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void showPromotionScreen(int promotionManagerScreen) {
        PelradexSDK.getInstance(this).showPromotionScreen(promotionManagerScreen);
    }

    /**
     * Shows the splash screen if any was uploaded
     */
    @Override
    public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    /**
     * Shows a Synchronize Error Dialog
     * @param lastSavedDate
     * @param localUserProvider
     * @param remoteUserProvider
     */
    @Override
    public void showSyncErrorDialog(String lastSavedDate, String localUserProvider, String remoteUserProvider) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(lastSavedDate, localUserProvider, remoteUserProvider);
    }

    @Override
    public void showTieredEventProgress(int tieredEventProgressScreen) {
        PelradexSDK.getInstance(this).showTierProgress(tieredEventProgressScreen);
    }

    /**
     * Shows an Unauthorized Dialog
     * @param title
     * @param message
     * @param loginText
     * @param playAsGuestText
     */
    @Override
    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, loginText, playAsGuestText);
    }

    /**
     * Shows a Zendesk Web View Help Center
     * @param jsonData
     * @param jsonArticles
     */
    @Override
    public void showZendeskWebViewHelpCenter(String jsonData, String jsonArticles) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(jsonData, jsonArticles);
    }

    /**
     * Only logs the call; AdMob is not started manually here
     * @param location
     * @param callbackName
     */
    @Override
    public void startAdMob(String location, String callbackName) {
        // Nothing is started here: the method only writes two log lines.
        LoggingUtil.v("Called PelradexActivityInterface.startAdMobInterstitial(String adUnitId)");
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * Subtracts Currency From the Wallet
     * @param currencyId
     * @param amount
     * @param source
     * @param reference
     * @param reason
     * @param data
     */
    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String source, String reference, String reason, String data) {
        // The bridge's reference, reason order is swapped to reason, reference to match the SDK.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, source, reason, reference, data, false);
    }

    /**
     * Subtracts Item from Inventory
     * @param itemId
     * @param amount
     * @param source
     * @param reference
     * @param reason
     * @param data
     */
    @Override
    public void subtractItemFromInventory(int itemId, int amount, String source, String reference, String reason, String data) {
        // The bridge's reference, reason order is swapped to reason, reference to match the SDK.
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, source, reason, reference, data, false);
    }

    /**
     * Tracks an Event
     * @param eventName
     * @param parameters
     */
    @Override
    public void trackEvent(String eventName, String parameters) {
        LoggingUtil.v("Called PelradexActivityInterface.trackEvent(String eventName, String parameters)");
        try {
            // A null value and the text "null" are both treated as no parameters, so the event is
            // tracked with an empty JSON object.
            if (parameters == null || parameters.equals("null")) {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            }
            else {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(parameters), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateContainerAndMissionProgress(String jsonIncreaseContainersProgress,
                                                  String jsonIncreaseMissionsProgress,
                                                  String source,
                                                  String reference,
                                                  String reason,
                                                  String updateType) {
        Type containerProgressListType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        Type missionProgressListType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();

        // Neither JSON string is null-checked; a null or empty input gives a null list, which is
        // handed to the SDK.
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonIncreaseContainersProgress, containerProgressListType);
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonIncreaseMissionsProgress, missionProgressListType);

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressList, missionProgressList, source, reference, reason, updateType);
    }

    @Override
    public void updateContainerProgress(String jsonContainers, String updateType, String source, String reference, String reason) {
        Type containerProgressListType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        // A null or empty string gives a null list for the SDK.
        ArrayList<ContainerProgress> containerProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonContainers, containerProgressListType);

        PelradexSDK.getInstance(this).updateContainerProgress(containerProgressList, updateType, source, reference, reason);
    }

    @Override
    public void updateMissionProgress(String jsonMissionProgress, String updateType, String source, String reference, String reason) {
        Type missionProgressListType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // A null or empty string gives a null list for the SDK.
        ArrayList<MissionProgress> missionProgressList = PelradexSDK.getInstance(this).getGson().fromJson(jsonMissionProgress, missionProgressListType);

        PelradexSDK.getInstance(this).updateMissionProgress(missionProgressList, updateType, source, reference, reason);
    }

    @Override
    public void updatePlayerData() {
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void updateUniqueItemFromInventory(String jsonItem, String source, String reference, String reason, String data) {
        // A null or empty JSON string gives a null item; malformed JSON throws before the SDK is
        // reached.
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(jsonItem, UniquePlayerItem.class);
        // The bridge's reference, reason order is swapped to reason, reference to match the SDK.
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(item, source, reason, reference, data, false);
    }

    /**
     * Logs in an user
     * @param provider The user provider
     * @param token The token
     * @param signature The signature
     */
    @Override
    public void userLogin(String provider, String token, String signature, String platform) {
        PelradexSDK.getInstance(this).userLogin(provider, token, signature, platform);
    }

    /**
     * Logs out the current user
     * @param replaceIds If true replace the user id
     */
    @Override
    public void userLogout(boolean replaceIds) {
        PelradexSDK.getInstance(this).userLogout(replaceIds);
    }

    /**
     * Logs in as Guest
     */
    @Override
    public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    /**
     * Validates a subscription in order for the player to receive the rewards
     * @param subscriptionId
     * @param subscriptionType
     * @param transactionId
     */
    @Override
    public void validateSubscription(String subscriptionId, String subscriptionType, String transactionId) {
        PelradexSDK.getInstance(this).validateSubscription(subscriptionId, subscriptionType, transactionId);
    }
}
