/*
 * Acts as the Android activity behind a Unity game and turns each call from Unity into a call on
 * the PelradexSDK object returned by getInstance(this). Every method fetches that instance again
 * rather than caching it. Text arguments that carry JSON are parsed with the SDK's own Gson into
 * models such as MissionProgress, ContainerProgress, UniquePlayerItem, PerkItem or transaction
 * lists before being forwarded, and results go back to Unity as strings. onCreate must run first:
 * it resets the SDK context, picks production or staging from the stored "unitySdkEnvironment"
 * value, and then starts the SDK. Most lifecycle callbacks call the superclass before telling the
 * SDK, and setProductionEnvironment and setStagingEnvironment write the stored value that the next
 * onCreate reads.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.androidnative.AndroidNativeBridge;
import com.google.gson.reflect.TypeToken;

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
 * Activity that Unity runs as its main activity. Each interface method forwards to the PelradexSDK
 * singleton bound to this activity. Values go back to Unity as strings, so numbers and booleans
 * are returned through String.valueOf and objects as Gson JSON.
 */
public class PelradexUnityActivityWithAN extends AndroidNativeBridge implements PelradexActivityInterface {

    @Override
    public void setUserId(String id, String loginType) {
        // Passes the id and login type through unchanged; the SDK decides what a change of user
        // means.
        PelradexSDK.getInstance(this).setUserId(id, loginType);
    }

    @Override
    public void confirmUserIdChange() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.confirmUserIdChange()");
        // Only forwards the confirmation; any pending change it confirms is held inside the SDK,
        // not here.
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    @Override
    public void setPluginInformation(String platformName, String pluginVersion) {
        PelradexSDK.getInstance(this).setPluginInformation(platformName, pluginVersion);
    }

    @Override
    public void playVideo(String videoUrl, String exitPopupActive) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.playVideo()");
        PelradexSDK.getInstance(this).playVideo(videoUrl, exitPopupActive);
    }

    @Override
    public void init(boolean testFlag, boolean logEnabled) {
        // The two-flag form starts the SDK with no initial preferences; the three-flag form below
        // adds a map.
        PelradexSDK.getInstance(this).init(testFlag, logEnabled);
    }


    @Override
    public void init(boolean testFlag, boolean logEnabled, String initialPrefs) {
        // refs starts as an empty map, so a null initialPrefs still gives the SDK a usable map
        // rather than null.
        HashMap<String, String> refs = new HashMap<>();
        // Only non-null text is handed to Gson; the TypeToken keeps the String-to-String generic
        // type, so '{"a":"1","b":"2"}' becomes a map with two String entries.
        if (initialPrefs != null)
            refs = PelradexSDK.getInstance(this).getGson().fromJson(initialPrefs, new TypeToken<HashMap<String, String>>() {}.getType());
        PelradexSDK.getInstance(this).init(testFlag, logEnabled, refs);
    }

    @Override
    public String getWallet() {
        return PelradexSDK.getInstance(this).getWallet();
    }

    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public String getUserProvider() {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    @Override
    public String getPelradexUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getPelradexUID()");
        // The interface name says getPelradexUserId, but the value comes from the SDK's
        // getPelradexUID.
        return PelradexSDK.getInstance(this).getPelradexUID();
    }


    @Override
    public void getOtherUsersGameState(String externalId, String provider) {
        // Returns nothing; this only starts the request for the other user's state, looked up by
        // external id and provider.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(externalId, provider);
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getLog()");
        // Log text is returned as one string; clearLog below empties the same log through the SDK.
        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.clearLog()");
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getContainersConfiguration() {
        // The configuration object is turned into JSON with the SDK's shared Gson, so Unity
        // receives text, not a Java object.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration() {
        // getMissionsConfiguration is called with a null argument, and whatever it returns is
        // serialized to JSON for Unity.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass sees the permission result first, then the SDK gets the same arrays.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // An UnsatisfiedLinkError from the superclass onResume is printed and swallowed, so the
        // SDK's onResume below still runs.
        try {
            super.onResume();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onResume()");
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass creates the activity before any SDK call in this method.
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onCreate(Bundle savedInstanceState)");
        // Runs ahead of every getInstance call below, so each of them comes after the SDK has been
        // handed this activity.
        PelradexSDK.resetContext(this);
        // The stored value defaults to the production name, so a missing key selects PRODUCTION.
        // Any other stored text, for example the staging name or an unknown string, falls to the
        // else branch and selects STAGING.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName())) {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }
        // The environment is set before the SDK's onCreate, so startup runs against the chosen
        // environment.
        PelradexSDK.getInstance(this).onCreate();
        // Asks for all dangerous permissions on every create; answers come back through
        // onRequestPermissionsResult above.
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();
        // Preload the AsyncTask class; failures are ignored
        try {
            // Class.forName loads and initializes AsyncTask; any Throwable is caught and dropped,
            // so onCreate never fails at this step.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {

        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intent.getData() is null when the new intent has no data URI, and that null is passed to
        // the deep link manager as is.
        super.onNewIntent(intent);

        // Pass the new intent to the dynamic links manager
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onStart()");
        // Superclass first, then the SDK, the same order used by onPause and onDestroy.
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onPause()");
        PelradexSDK.getInstance(this).onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onStop()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onDestroy() {
        // The superclass tears down first, then the SDK's onDestroy runs.
        super.onDestroy();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onDestroy()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onBackPressed()");
        // The superclass handles the back press before the SDK is told about it.
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.registerDevice(String projectID)");
        // The project id is passed through unchanged; registration happens inside the SDK.
        PelradexSDK.getInstance(this).registerDevice(projectID);
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.enableNotifications()");
        PelradexSDK.getInstance(this).enableNotifications();
    }

    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.disableNotification()");
        // The singular interface name maps to the SDK's plural disableNotifications.
        PelradexSDK.getInstance(this).disableNotifications();
    }

    @Override
    public void trackEvent(String eventName, String params) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.trackEvent(String eventName, String parameters)");
        try {
            // Both a real null and the literal text "null" lead to an empty JSON object. Any other
            // text is parsed, so '{"level":3}' sends a level of 3. Malformed text throws
            // JSONException, which is printed, and then no event is tracked.
            if (params != null && !params.equals("null")) {
                // trackSpecialEvent always gets null as its third argument from this bridge.
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(params), null);
            } else {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkAgeGate(boolean mandatoryInput, int age) {
        // Unity supplies only the input flag and age; the third argument is fixed at true.
        PelradexSDK.getInstance(this).checkAgeGate(mandatoryInput, age, true);
    }

    @Override
    public void checkPrivacyPolicy() {
        // Like checkAgeGate, the SDK call gets a fixed true flag.
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }


    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getConfigValue(String key)");
        // The key is passed through and the SDK's value is returned as is.
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getConfigAll()");
        // Returns the whole config as one string from the SDK.
        return PelradexSDK.getInstance(this).getConfigAll();
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getAllPackages()");
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getPackage(String packageId)");
        // The package id is passed through; the SDK's string is returned unchanged.
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void requestPromotions() {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    @Override
    public String getAllPromotions() {
        // Reads promotions already known to the SDK; requestPromotions above asks the SDK to fetch
        // them.
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    @Override
    public String getBundlePromotion(int bundleId) {
        // The bundle id is an int here while the package lookup below uses a string id.
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getPackagePromotion(String packageId) {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public void showPromotionScreen(int promotionId) {
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestGameConfig()");
        // The interface name requestGameConfig maps to the SDK's requestConfig.
        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public void requestServerTime() {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public void showAppRatePopup(String title, String message, String yesString, String laterString, int maxLaunchesUntilPrompt, int daysUntilPrompt) {
        // All six values are passed in the same order, including the launch and day counts.
        PelradexSDK.getInstance(this).showAppRatePopup(title, message, yesString, laterString, maxLaunchesUntilPrompt, daysUntilPrompt);
    }

    @Override
    public String getPelradexGameData() {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public void requestUserData() {
        PelradexSDK.getInstance(this).requestUserData();
    }

    @Override
    public void updatePlayerData() {
        // Takes no arguments; what is sent comes from the SDK's own state.
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void resetPlayerData() {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    @Override
    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }

    @Override
    public String getPublicGameState() {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public String getPrivateGameState() {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    @Override
    public void setPublicGameState(String value) {
        // The value is passed with a null second argument; setPrivateGameState below does the
        // same.
        PelradexSDK.getInstance(this).setPublicGameState(value, null);
    }

    @Override
    public void setPrivateGameState(String value) {
        PelradexSDK.getInstance(this).setPrivateGameState(value, null);
    }

    @Override
    public void resetWallet() {
        PelradexSDK.getInstance(this).resetWallet();
    }

    @Override
    public void resetInventory() {
        PelradexSDK.getInstance(this).resetInventory();
    }

    @Override
    public void addCurrencyToWallet(int currencyType, int currencyAmount, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        // The SDK call receives eventDetail before gameMode, the reverse of this method's
        // parameter order, and a fixed false as its last argument. The three wallet and inventory
        // methods below map their arguments the same way.
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyType, currencyAmount, walletEventType, eventDetail, gameMode, additionalContext,false);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyType, int currencyAmount, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyType, currencyAmount, walletEventType, eventDetail, gameMode, additionalContext, false);
    }

    @Override
    public void addItemToInventory(int currencyType, int currencyAmount, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        PelradexSDK.getInstance(this).addItemToInventory(currencyType, currencyAmount, walletEventType, eventDetail, gameMode, additionalContext, false);
    }

    @Override
    public String createUniqueItem(int itemType, String itemRarity) {
        // The created item is serialized with the same Gson that the unique-item methods below use
        // to read UniquePlayerItem JSON.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemType, itemRarity));
    }

    @Override
    public void addUniqueItemToInventory(String itemObjectJson, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        // Deserialize the item JSON str
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(itemObjectJson, UniquePlayerItem.class);

        // itemObjectJson must be a single JSON object; Gson maps it to a UniquePlayerItem. As with
        // the wallet calls, eventDetail goes before gameMode and the last argument is false.
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniquePlayerItem, walletEventType, eventDetail, gameMode, additionalContext, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String itemObjectJson, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        // Deserialize the item JSON str
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(itemObjectJson, UniquePlayerItem.class);

        // Same parsing and argument order as adding; the item is taken out of the inventory
        // instead of added.
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniquePlayerItem, walletEventType, eventDetail, gameMode, additionalContext, false);
    }

    @Override
    public void updateUniqueItemFromInventory(String itemObjectJson, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        // Deserialize the item JSON str
        UniquePlayerItem uniquePlayerItem = PelradexSDK.getInstance(this).getGson().fromJson(itemObjectJson, UniquePlayerItem.class);

        // Same parsing and argument order; the SDK updates the matching item in place.
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniquePlayerItem, walletEventType, eventDetail, gameMode, additionalContext, false);
    }

    @Override
    public void subtractItemFromInventory(int currencyType, int currencyAmount, String walletEventType, String gameMode, String eventDetail, String additionalContext) {
        // Mirrors addItemToInventory, with eventDetail placed before gameMode and a fixed false.
        PelradexSDK.getInstance(this).subtractItemFromInventory(currencyType, currencyAmount, walletEventType, eventDetail, gameMode, additionalContext,false);
    }

    @Override
    public void resetMissionData() {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    @Override
    public void updateMissionProgress(String missionProgressList, String interaction, String bucketName, String eventDetail, String additionalContext) {
        // Deserialize the missionProgressJson str
        Type listOfMissionProgressJsonObject = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // The TypeToken keeps the element type, so Gson builds MissionProgress objects, not
        // generic maps; "[{...},{...}]" yields a list of two, and "[]" yields an empty list.
        ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressList, listOfMissionProgressJsonObject);

        // The parsed list and the four context strings are forwarded in this method's own order.
        PelradexSDK.getInstance(this).updateMissionProgress(missionProgresses, interaction, bucketName, eventDetail, additionalContext);
    }

    @Override
    public String getUserAllMissionProgress() {
        // The SDK's progress object is turned into JSON text for Unity.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    @Override
    public void claimMissionsReward(String missionProgressList, String interaction, String bucketName, String interactionLabel, String additionalContext) {
        // Deserialize the missionProgressJson str
        Type listOfMissionProgressJsonObject = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // Parsed exactly as in updateMissionProgress; the list then goes to the reward claim with
        // the interaction label.
        ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressList, listOfMissionProgressJsonObject);

        PelradexSDK.getInstance(this).claimMissionsReward(missionProgresses, interaction, bucketName, interactionLabel, additionalContext);
    }

    @Override
    public void updateContainerProgress(String containerProgressList, String interaction, String bucketName, String eventDetail, String additionalContext) {
        // Deserialize the containerProgressJson str
        Type listOfContainerProgressJsonObject = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        // Same TypeToken approach as for missions, here producing ContainerProgress elements.
        ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressList, listOfContainerProgressJsonObject);

        PelradexSDK.getInstance(this).updateContainerProgress(containerProgresses, interaction, bucketName, eventDetail, additionalContext);
    }

    @Override
    public void updateContainerAndMissionProgress(String containerProgressList, String missionProgressList, String interaction, String bucketName, String eventDetail, String additionalContext) {
        // Deserialize the containerProgressJson and missionProgressJson str
        Type listOfContainerProgressJsonObject = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        // The container and mission lists are parsed separately, and both go to the SDK in one
        // call.
        ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressList, listOfContainerProgressJsonObject);

        Type listOfMissionProgressJsonObject = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        // Each list has its own TypeToken, so neither one is read with the other's element type.
        ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressList, listOfMissionProgressJsonObject);

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgresses, missionProgresses, interaction, bucketName, eventDetail, additionalContext);
    }

    @Override
    public String getUserAllContainerProgress() {
        // The container progress is serialized to JSON, matching getUserAllMissionProgress.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public void claimContainersReward(String containerProgressList, String interaction, String bucketName, String interactionLabel, String additionalContext) {
        // Deserialize the containerProgressJson str
        Type listOfContainerProgressJsonObject = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        // Parsed as in updateContainerProgress, then forwarded for claiming with the interaction
        // label.
        ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressList, listOfContainerProgressJsonObject);

        PelradexSDK.getInstance(this).claimContainersReward(containerProgresses, interaction, bucketName, interactionLabel, additionalContext);
    }

    /**
     * Turns a JSON list of transactions into one transaction sequence and submits it once with the
     * shared context. For example,
     * [{source:"Wallet",operation:"Add",entityId:1,amount:50},{source:"Inventory",type:"Gacha",entityId:7}]
     * becomes addCurrency(1,50), then openGacha(7), then one submit. Entries whose source, type or
     * operation match none of the branches are skipped without error.
     */
    @Override
    public void processUserDataTransactions(String transactionListStr, String walletEventType, String interaction, String gameMode, String additionalContext) {
        Type listOfTransactions = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {
        }.getType();
        ArrayList<UserDataTransaction.Transaction> transactionList = PelradexSDK.getInstance(this).getGson().fromJson(transactionListStr, listOfTransactions);

        // The sequence is opened only after parsing succeeds, so malformed JSON fails before any
        // sequence exists.
        UserDataTransaction.TransactionSequence transactionSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        for (UserDataTransaction.Transaction transaction : transactionList) {
            // Matching uses Java's string switch, which is case-sensitive; a null source would
            // throw NullPointerException.
            switch (transaction.source) {
                case "Wallet":
                    // Wallet entries look only at operation, entityId and amount; an operation
                    // other than "Add" or "Subtract" adds nothing to the sequence.
                    if (transaction.operation.equals("Add")) {
                        transactionSequence.addCurrency(transaction.entityId, transaction.amount);
                    } else if (transaction.operation.equals("Subtract")) {
                        transactionSequence.subtractCurrency(transaction.entityId, transaction.amount);
                    }
                    break;
                case "Inventory":
                    // Inventory entries branch on type: plain items use amounts, unique items use
                    // the embedded item object, and gacha uses only the entity id.
                    switch (transaction.type) {
                        case "Item":
                            if (transaction.operation.equals("Add")) {
                                transactionSequence.addItem(transaction.entityId, transaction.amount);
                            } else if (transaction.operation.equals("Subtract")) {
                                transactionSequence.subtractItem(transaction.entityId, transaction.amount);
                            }
                            break;
                        case "UniqueItem":
                            // A "Subtract" on a unique item maps to removeUniqueItem; the amount
                            // field is not read on this path.
                            switch (transaction.operation) {
                                case "Update":
                                    // For unique items, item amounts do not apply
                                    transactionSequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Add":
                                    transactionSequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Subtract":
                                    transactionSequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                            }
                            break;
                        case "Gacha":
                            // Gacha entries ignore both operation and amount; each one opens one
                            // gacha by entity id.
                            transactionSequence.openGacha(transaction.entityId);
                            break;
                    }
                    break;
            }
        }

        // Submit the transaction
        transactionSequence.submit(this, walletEventType, gameMode, interaction, additionalContext);
    }

    @Override
    public void requestRewardVideo(String location, String placement) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestRewardVideo(String location)");
        // Location and placement are passed through; the video request itself happens in the SDK.
        PelradexSDK.getInstance(this).requestRewardVideo(location, placement);
    }

    @Override
    public void clearDiskCache() {
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    @Override
    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
        // The four texts are passed as given; the SDK builds and shows the dialog.
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, loginText, playAsGuestText);
    }

    @Override
    public void showSyncErrorDialog(String titleText, String descriptionText, String buttonTitle) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(titleText, descriptionText, buttonTitle);
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestMoreApps()");
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.playMoreApps()");
        // requestMoreApps above requests the content and this method plays it, both through the
        // SDK.
        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void recordCustomException(String errorDetails, String transactionName, String logsOutput) {
        // The three strings are passed through unchanged.
        PelradexSDK.getInstance(this).recordCustomException(errorDetails, transactionName, logsOutput);
    }

    @Override
    public void recordFPSValue(double fps) {
        PelradexSDK.getInstance(this).recordFPSValue(fps);
    }

    @Override
    public String getPrivValue() {
        // The SDK result is converted with String.valueOf, so Unity receives text such as "2"
        // rather than a number.
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    @Override
    public void savePrivValue(int value) {
        PelradexSDK.getInstance(this).savePrivValue(value);
    }

    @Override
    public String getFeatureVersionId(String featureToLookFor) {
        // The version id is converted to text before returning, as with the other non-string
        // results.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureToLookFor));
    }

    @Override
    public String isLoggedIn() {
        // The login state is converted to text, so Unity compares a string rather than a boolean.
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void setApplicationPackageName(String packageName) {
        PelradexSDK.getInstance(this).setApplicationPackageName(packageName);
    }

    @Override
    public void userLogin(String provider, String userId, String jsonSocialObject, String eventDetail) {
        // The social data stays a JSON string here; it is not parsed before the SDK gets it.
        PelradexSDK.getInstance(this).userLogin(provider, userId, jsonSocialObject, eventDetail);
    }

    @Override
    public void userLogout(boolean removePreviousUser) {
        // The flag goes to the SDK unchanged.
        PelradexSDK.getInstance(this).userLogout(removePreviousUser);
    }

    @Override
    public void startAdMob(String debugMode, String crashReporting) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.startAdMobInterstitial(String adUnitId)");
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    @Override
    public void requestInterstitial() {
        // Only starts the request; showInterstitial below triggers playback through the SDK's
        // playInterstitial.
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void showInterstitial(String adUnitId) {
        LoggingUtil.v("Called SpilUnityActivityInterface.showInterstitial(String provider)");
        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public void requestBannerAd(String adUnitId, String size) {
        // The size is passed as text; any parsing of it happens in the SDK.
        PelradexSDK.getInstance(this).requestBannerAd(adUnitId, size);
    }

    @Override
    public void showBannerAd() {
        PelradexSDK.getInstance(this).showBannerAd();
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String remoteConfigKey, String remoteConfigNamespace) {
        // A double becomes text through String.valueOf, so 1.5 returns "1.5" and 2.0 returns
        // "2.0".
        double remoteConfigVariant = PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(remoteConfigKey, remoteConfigNamespace);
        return String.valueOf(remoteConfigVariant);
    }

    @Override
    public String getLongFirebaseRemoteConfig(String remoteConfigKey, String remoteConfigNamespace) {
        // A long becomes plain digits, so 42 returns "42".
        long remoteConfigVariant = PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(remoteConfigKey, remoteConfigNamespace);
        return String.valueOf(remoteConfigVariant);
    }

    @Override
    public String getStringFirebaseRemoteConfig(String remoteConfigKey, String remoteConfigNamespace) {

        // Already a string, so the value is returned without conversion.
        String remoteConfigVariant = PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(remoteConfigKey, remoteConfigNamespace);
        return remoteConfigVariant;
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String remoteConfigKey, String remoteConfigNamespace) {
        // A boolean becomes "true" or "false".
        boolean remoteConfigVariant = PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(remoteConfigKey, remoteConfigNamespace);
        return String.valueOf(remoteConfigVariant);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String paramsJson) {
        // The defaults stay as JSON text; the SDK parses them.
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(paramsJson);
    }

    @Override
    public void requestFirebaseRemoteConfig(long cacheExpirationTime) {
        // The expiration value is passed through as a long.
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpirationTime);
    }

    @Override
    public String getUserId_2() {
        // Returns the SDK's user id string as is.
        return PelradexSDK.getInstance(this).getUserId();
    }

    @Override
    public String getDeviceId_2() {
        // Returns the SDK's device id string as is.
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public String isAdAvailable(String provider) {
        // Availability for the given provider is returned as text.
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(provider));
    }

    @Override
    public void validateSubscription(String productId, String sku, String data) {
        // The three strings are passed through unchanged for validation in the SDK.
        PelradexSDK.getInstance(this).validateSubscription(productId, sku, data);
    }

    @Override
    public void setAdTestDevice(String testDevice) {
        PelradexSDK.getInstance(this).setAdTestDevice(testDevice);
    }

    @Override
    public void hideBannerAd() {
        PelradexSDK.getInstance(this).hideBannerAd();
    }

    @Override
    public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public String getImagePath(String imagePath) {
        // The path string goes in and the SDK's resolved path string comes back.
        return PelradexSDK.getInstance(this).getImagePath(imagePath);
    }

    @Override
    public void requestImage(String imageURL, int timeoutInMilliseconds, String callback) {
        // The callback name and timeout are forwarded, and the SDK call gets null as its fourth
        // argument.
        PelradexSDK.getInstance(this).requestImage(imageURL, timeoutInMilliseconds, callback, null);
    }

    @Override
    public void collectDailyBonus() {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    @Override
    public void showZendeskWebViewHelpCenter(String jsonString, String gameMode) {
        // The JSON text and game mode are passed through unparsed.
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(jsonString, gameMode);
    }

    @Override
    public void requestDailyBonus() {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void showDailyBonus() {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    @Override
    public String getDailyBonusConfig() {
        // The daily bonus config is returned as the SDK's string.
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public void mergeUserData(String newUserId, String provider) {
        // The new user id and provider are passed through unchanged.
        PelradexSDK.getInstance(this).mergeUserData(newUserId, provider);
    }

    @Override
    public void buyBundle(int id, String uid, String category, String desc, String price, String items) {
        Type listOfPerkItemJsonObject = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        // A null items string leaves perkItem null, and that null is passed on to the SDK.
        ArrayList<PerkItem> perkItem = null;
        if (items != null) {
            // A non-null items string is parsed as a JSON array of PerkItem objects.
            perkItem = (ArrayList<PerkItem>) PelradexSDK.getInstance(this).getGson().fromJson(items, listOfPerkItemJsonObject);
        }
        // The SDK call receives desc before category, the reverse of this method's parameter
        // order.
        PelradexSDK.getInstance(this).buyBundle(id, uid, desc, category, price, perkItem);
    }

    @Override
    public void openGacha(int id, String uid, String category, String desc, String items) {
        Type listOfPerkItemJsonObject = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        ArrayList<PerkItem> perkItem = null;
        if (items != null) {
            // Parsed the same way as in buyBundle; a null items string again passes null.
            perkItem = (ArrayList<PerkItem>) PelradexSDK.getInstance(this).getGson().fromJson(items, listOfPerkItemJsonObject);
        }
        // Like buyBundle, desc is passed before category; the last argument is fixed at false.
        PelradexSDK.getInstance(this).openGacha(id, uid, desc, category, perkItem, false);
    }

    @Override
    public void showNativeDialog(String title, String message, String buttonText) {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, buttonText);
    }

    @Override
    public void showTieredEventProgress(int displayTierIndex) {
        // The interface name showTieredEventProgress maps to the SDK's showTierProgress.
        PelradexSDK.getInstance(this).showTierProgress(displayTierIndex);
    }

    @Override
    public void requestTieredEvents() {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getAllTieredEvents() {
        // Returns the SDK's string of all tiered events; requestTieredEvents above asks the SDK
        // for them.
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getTieredEventProgress(int eventId) {
        return PelradexSDK.getInstance(this).getTieredEventProgress(eventId);
    }

    @Override
    public void preloadItemAndBundleImages() {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public void addExternalId(String externalProvider, String externalId) {
        PelradexSDK.getInstance(this).addExternalId(externalProvider, externalId);
    }

    @Override
    public void setCurrencyLimit(int currencyId, int currencyLimit) {
        // The currency id and limit are passed straight through; setItemLimit below does the same
        // for items.
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, currencyLimit);
    }

    @Override
    public void setItemLimit(int itemId, int itemLimit) {
        PelradexSDK.getInstance(this).setItemLimit(itemId, itemLimit);
    }

    @Override
    public void removeExternalId(String externalProvider) {
        // Only the provider name is needed to remove the external id.
        PelradexSDK.getInstance(this).removeExternalId(externalProvider);
    }

    @Override
    public void claimToken(String transactionId, String resultPayload) {
        // The transaction id and result payload go to the SDK unchanged.
        PelradexSDK.getInstance(this).claimToken(transactionId, resultPayload);
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void requestSplashScreen(String splashScreenId) {
        PelradexSDK.getInstance(this).requestSplashScreen(splashScreenId);
    }

    @Override
    public void showMergeConflictDialog(String userId, String provider, String titleText, String descriptionText, String buttonTitle) {
        // All five strings pass through; the merge-failed dialog below takes the same set.
        PelradexSDK.getInstance(this).showMergeConflictDialog(userId, provider, titleText, descriptionText, buttonTitle);
    }

    @Override
    public void showMergeFailedDialog(String userId, String provider, String titleText, String descriptionText, String buttonTitle) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(userId, provider, titleText, descriptionText, buttonTitle);
    }

    @Override
    public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void requestDangerousPermission(String permission, String requestId, String messageToUser) {
        // The interface name requestDangerousPermission maps to the SDK's requestPermission, with
        // all three strings passed through.
        PelradexSDK.getInstance(this).requestPermission(permission, requestId, messageToUser);
    }

    @Override
    public void requestAssetBundles() {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public String getAssetBundles() {
        // Returns the SDK's asset bundle string; requestAssetBundles above asks the SDK for them.
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void requestAd(String adType, String gamemode, boolean showInterstitial) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestAd(String provider, String adType, boolean parentalGate)");
        PelradexSDK.getInstance(this).requestAd(adType, gamemode, 0);
    }

    public void setProductionEnvironment() {
        // Applies production now and stores its name under the key onCreate reads, so the next
        // onCreate also picks PRODUCTION.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    public void setStagingEnvironment() {
        // Applies staging now and stores its name, which the next onCreate compares with the
        // production name; the mismatch selects STAGING there.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }
}
