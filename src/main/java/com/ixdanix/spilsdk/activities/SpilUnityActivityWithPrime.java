/*
 * Bridges a Unity game running in the Prime31 native player activity to the Spil SDK singleton.
 * Calls from the Unity side land on the interface methods, which fetch SpilSdk.getInstance(this),
 * forward the arguments and pass SDK results back as strings. Lifecycle overrides first run the
 * base activity behaviour and then the matching SDK hook. onCreate rebinds the SDK to this
 * activity, restores the environment persisted by setProductionEnvironment or
 * setStagingEnvironment under the key "unitySdkEnvironment", and runs the SDK's own onCreate hook.
 * Deep links arriving through new intents go to DeepLinkManager instead of to the SDK.
 */
package com.ixdanix.spilsdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.prime31.UnityPlayerNativeActivity;
import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.activities.interfaces.SpilActivityInterface;
import com.ixdanix.spilsdk.google.dynamiclinks.DeepLinkManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity activity based on the Prime31 native activity that forwards the Unity calls to the Spil SDK.
 */
public class SpilUnityActivityWithPrime extends UnityPlayerNativeActivity implements SpilActivityInterface {

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String name, String path, String reason, String reasonDetails) {
        // Passes name, reason, path in that order, so the SDK's fourth argument is this method's
        // reason and its fifth is this method's path; keep this mapping in step if either
        // signature changes.
        SpilSdk.getInstance(this).addCurrencyToWallet(currencyId, amount, name, reason, path, reasonDetails);
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String name, String path, String reason, String reasonDetails) {
        // Same argument mapping as addCurrencyToWallet: reason goes before path in the SDK call
        // even though the interface lists path first.
        SpilSdk.getInstance(this).addItemToInventory(itemId, amount, name, reason, path, reasonDetails);
    }

    @Override
    public void buyBundle(int bundleId, String reason, String path, String reasonDetails, String userId) {
        // The SDK receives reason, reasonDetails, path, userId, an order that differs from this
        // method's parameter list, so reordering either side silently changes which text lands
        // where.
        SpilSdk.getInstance(this).buyBundle(bundleId, reason, reasonDetails, path, userId);
    }

    @Override
    public void checkPrivacyPolicy() {
        // The flag passed to the SDK is fixed to true; the Unity side has no way to choose it
        // through this bridge.
        SpilSdk.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void claimToken(String token, String provider) {
        // Token and provider are forwarded unchanged; nothing is returned, so any outcome has to
        // reach Unity through the SDK.
        SpilSdk.getInstance(this).claimToken(token, provider);
    }

    @Override
    public void clearDiskCache() {
        SpilSdk.getInstance(this).clearDiskCache();
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.clearLog()");
        SpilSdk.getInstance(this).clearLog();
    }

    @Override
    public void collectDailyBonus() {
        SpilSdk.getInstance(this).collectDailyBonus();
    }

    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.disableNotification()");
        SpilSdk.getInstance(this).disableNotifications();
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.enableNotifications()");
        SpilSdk.getInstance(this).enableNotifications();
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getAllPackages()");

        return SpilSdk.getInstance(this).getAllPackages();
    }

    @Override
    public String getAllPromotions() {
        return SpilSdk.getInstance(this).getAllPromotions();
    }

    @Override
    public String getAllTieredEvents() {
        return SpilSdk.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getAssetBundles() {
        // The interface name is plural but the SDK getter called is getAssetBundle; the SDK's
        // string is returned as is.
        return SpilSdk.getInstance(this).getAssetBundle();
    }

    @Override
    public String getBundlePromotion(int bundleId) {
        return SpilSdk.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getConfigAll()");

        return SpilSdk.getInstance(this).getConfigAll();
    }

    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getConfigValue(String key)");

        return SpilSdk.getInstance(this).getConfigValue(key);
    }

    @Override
    public String getDailyBonusConfig() {
        return SpilSdk.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public String getDeviceId_2() {
        // Exposes the SDK's device id under the interface name getDeviceId_2.
        return SpilSdk.getInstance(this).getDeviceId();
    }

    @Override
    public String getImagePath(String key) {
        return SpilSdk.getInstance(this).getImagePath(key);
    }

    @Override
    public String getInventory() {
        return SpilSdk.getInstance(this).getInventory();
    }

    @Override
    public String getLiveEventConfig() {
        return SpilSdk.getInstance(this).getLiveEventConfig();
    }

    @Override
    public String getLiveEventEndDate() {
        // String.valueOf renders the SDK's end date as text for the String return used by the
        // Unity bridge.
        return String.valueOf(SpilSdk.getInstance(this).getLiveEventEndDate());
    }

    @Override
    public String getLiveEventStartDate() {
        // Same conversion as the end date: whatever the SDK returns is turned into text with
        // String.valueOf.
        return String.valueOf(SpilSdk.getInstance(this).getLiveEventStartDate());
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getLog()");

        return SpilSdk.getInstance(this).getLog();
    }

    @Override
    public void getOtherUsersGameState(String userId, String gameId) {
        // Only starts an SDK request; this method returns nothing, so the other user's state
        // cannot come back through this call.
        SpilSdk.getInstance(this).requestOtherUsersGameState(userId, gameId);
    }

    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getPackage(String packageId)");

        return SpilSdk.getInstance(this).getPackage(packageId);
    }

    @Override
    public String getPackagePromotion(String packageId) {
        return SpilSdk.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public String getPrivValue() {
        // String.valueOf turns the SDK's stored value into text so it fits the bridge's String
        // return.
        return String.valueOf(SpilSdk.getInstance(this).getPrivValue());
    }

    @Override
    public String getPrivateGameState() {
        return SpilSdk.getInstance(this).getPrivateGameState();
    }

    @Override
    public String getPublicGameState() {
        return SpilSdk.getInstance(this).getPublicGameState();
    }

    /**
     * @return the Spil game data as provided by the Spil SDK.
     */
    @Override
    public String getSpilGameData() {
        return SpilSdk.getInstance(this).getSpilGameData();
    }

    @Override
    public String getSpilUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getSpilUID()");

        // Exposes the SDK's getSpilUID result under the interface name getSpilUserId.
        return SpilSdk.getInstance(this).getSpilUID();
    }

    @Override
    public String getTieredEventProgress(int eventId) {
        return SpilSdk.getInstance(this).getTieredEventProgress(eventId);
    }

    @Override
    public String getUserId_2() {
        // Exposes the SDK's getUserId under the interface name getUserId_2.
        return SpilSdk.getInstance(this).getUserId();
    }

    @Override
    public String getUserProvider() {
        return SpilSdk.getInstance(this).getUserProvider();
    }

    @Override
    public String getWallet() {
        return SpilSdk.getInstance(this).getWallet();
    }

    @Override
    public void init(boolean isFacebookEnabled) {
        SpilSdk.getInstance(this).init(isFacebookEnabled);
    }

    @Override
    public String isLoggedIn() {
        // String.valueOf turns the SDK result into text, so a boolean true arrives on the Unity
        // side as "true" and must be compared as a string there.
        return String.valueOf(SpilSdk.getInstance(this).isLoggedIn());
    }

    @Override
    public void mergeUserData(String username, String password) {
        SpilSdk.getInstance(this).mergeUserData(username, password);
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first, then the SDK's own back-press hook runs.
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onBackPressed()");
        SpilSdk.getInstance(this).onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onCreate(Bundle savedInstanceState)");

        // Set the current active activity, which is this activity
        SpilSdk.resetContext(this);
        // Restore the stored environment, defaulting to production
        if (SpilSdk.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", SpilEnvironment.PRODUCTION.getName()).equals(SpilEnvironment.PRODUCTION.getName())) {
            // Reached when the stored name equals the production name, including a first run where
            // nothing is stored and the default production name comes back from getString.
            SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.PRODUCTION);
        } else {
            // Any other stored text ends here, not only the staging name; for example, after
            // setStagingEnvironment persisted the staging name, the next onCreate takes this
            // branch.
            SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.STAGING);
        }
        // Required Spil SDK hook
        SpilSdk.getInstance(this).onCreate();
        // Request the required permissions
        SpilSdk.getInstance(this).requestAllDangerousPermissions();

        // Class.forName loads and statically initialises AsyncTask on the thread running onCreate,
        // which for an activity is the main thread; any Throwable is swallowed so a failure here
        // never aborts activity creation.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onDestroy() {
        // Base destruction runs before the SDK's onDestroy hook.
        super.onDestroy();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onDestroy()");
        SpilSdk.getInstance(this).onDestroy();
    }

    /**
     * Spil Games onNewIntent(),
     * requests Adjust to check the intent's data for dynamic links.
     *
     * @param intent the intent that activated this Activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getData is the new intent's URI, or null when the intent carries none; it is handed to
        // DeepLinkManager without a null check.
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
    }

    /**
     * Spil Games onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onPause()");
        // Base pause first, then the SDK's pause hook.
        SpilSdk.getInstance(this).onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        // The unchanged request code and result arrays are forwarded after the base class has seen
        // them.
        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Spil Games onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onResume()");
        // Base resume first, then the SDK's resume hook.
        SpilSdk.getInstance(this).onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onStart()");
        // Base start first, then the SDK's start hook.
        SpilSdk.getInstance(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggingUtil.v("Called SpilUnityActivityInterface.onStop()");
        // Calls the SDK's onDestroy hook, the same one onDestroy calls, so it runs on every stop
        // as well; a stop followed by destroy invokes it twice.
        SpilSdk.getInstance(this).onDestroy();
    }

    @Override
    public void openGacha(int userId, String provider, String reason, String reasonDetails) {
        // The SDK receives reasonDetails before reason, the reverse of this method's parameter
        // order.
        SpilSdk.getInstance(this).openGacha(userId, provider, reasonDetails, reason);
    }

    @Override
    public void openLiveEvent() {
        SpilSdk.getInstance(this).openLiveEvent();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playMoreApps()");
        SpilSdk.getInstance(this).playMoreApps();
    }

    @Override
    public void playVideo(String gameId, String reason) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playVideo()");
        // gameId and reason are forwarded unchanged to the SDK's video call.
        SpilSdk.getInstance(this).playVideo(gameId, reason);
    }

    /**
     * Start preloading the images for items and bundles.
     */
    @Override
    public void preloadItemAndBundleImages() {
        SpilSdk.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public void registerDevice(String gameId, String provider) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.registerDevice(String projectID)");
        // Forwards both gameId and provider; nothing is returned to Unity here.
        SpilSdk.getInstance(this).registerDevice(gameId, provider);
    }

    @Override
    public void requestAd(String adProvider, String provider, boolean isAutomatic) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestAd(String provider, String adType, boolean parentalGate)");
        // Only adProvider and provider reach the SDK call.
        SpilSdk.getInstance(this).requestAd(adProvider, provider);
    }

    @Override
    public void requestAssetBundles() {
        SpilSdk.getInstance(this).requestAssetBundles();
    }

    @Override
    public void requestDailyBonus() {
        SpilSdk.getInstance(this).requestDailyBonus();
    }

    @Override
    public void requestDangerousPermission(String permission, String title, String body) {
        // The Unity name requestDangerousPermission maps to the SDK's requestPermission, with
        // title and body forwarded unchanged.
        SpilSdk.getInstance(this).requestPermission(permission, title, body);
    }

    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestGameConfig()");
        // Maps to the SDK's requestConfig; the result is not returned here, and getConfigAll or
        // getConfigValue read the SDK's config.
        SpilSdk.getInstance(this).requestConfig();
    }

    @Override
    public void requestImage(String imageId, int imageIndex, String imageType) {
        // The fourth SDK argument is null on every call from this bridge.
        SpilSdk.getInstance(this).requestImage(imageId, imageIndex, imageType, null);
    }

    @Override
    public void requestLiveEvent() {
        SpilSdk.getInstance(this).requestLiveEvent();
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestMoreApps()");
        SpilSdk.getInstance(this).requestMoreApps();
    }

    @Override
    public void requestPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestPackages()");
        SpilSdk.getInstance(this).requestPackages();
    }

    @Override
    public void requestPromotions() {
        SpilSdk.getInstance(this).requestPromotions();
    }

    @Override
    public void requestRewardVideo(String gameId, String rewardId) {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestRewardVideo(String location)");
        SpilSdk.getInstance(this).requestRewardVideo(gameId, rewardId);
    }

    @Override
    public void requestServerTime() {
        SpilSdk.getInstance(this).requestServerTime();
    }

    @Override
    public void requestSplashScreen(String screenId) {
        SpilSdk.getInstance(this).requestSplashScreen(screenId);
    }

    @Override
    public void requestTieredEvents() {
        SpilSdk.getInstance(this).requestTieredEvents();
    }

    @Override
    public void requestUserData() {
        SpilSdk.getInstance(this).requestUserData();
    }

    @Override
    public void resetData() {
        SpilSdk.getInstance(this).resetData();
    }

    @Override
    public void resetInventory() {
        SpilSdk.getInstance(this).resetInventory();
    }

    @Override
    public void resetPlayerData() {
        SpilSdk.getInstance(this).resetPlayerData();
    }

    @Override
    public void resetWallet() {
        SpilSdk.getInstance(this).resetWallet();
    }

    @Override
    public void savePrivValue(int value) {
        SpilSdk.getInstance(this).savePrivValue(value);
    }

    @Override
    public void setCurrencyLimit(int currencyId, int value) {
        SpilSdk.getInstance(this).setCurrencyLimit(currencyId, value);
    }

    @Override
    public void setItemLimit(int itemId, int value) {
        SpilSdk.getInstance(this).setItemLimit(itemId, value);
    }

    @Override
    public void setPluginInformation(String engine, String pluginVersion) {
        SpilSdk.getInstance(this).setPluginInformation(engine, pluginVersion);
    }

    @Override
    public void setPrivateGameState(String attributeToSend) {
        // The SDK's second argument is null on every call from this bridge.
        SpilSdk.getInstance(this).setPrivateGameState(attributeToSend, null);
    }

    /**
     * Function which could be called to set the environment to production,
     * Spil SDK will set it by default to the production environment
     */
    public void setProductionEnvironment() {
        // The environment is applied to the running SDK first and then its name is persisted, so
        // the onCreate check restores PRODUCTION on the next launch.
        SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.PRODUCTION);
        SpilSdk.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", SpilEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setPublicGameState(String attributeToSend) {
        // As with the private state, the SDK's second argument is null on every call from this
        // bridge.
        SpilSdk.getInstance(this).setPublicGameState(attributeToSend, null);
    }

    /**
     * Function which could be called to set the environment to staging,
     * Spil SDK will set it by default to the production environment
     */
    public void setStagingEnvironment() {
        // Applies STAGING now and persists its name; because onCreate treats any non-production
        // name as staging, the next launch also starts in STAGING.
        SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.STAGING);
        SpilSdk.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", SpilEnvironment.STAGING.getName());
    }

    @Override
    public void setUserId(String uid, String provider) {
        SpilSdk.getInstance(this).setUserId(uid, provider);
    }

    @Override
    public void showDailyBonus() {
        SpilSdk.getInstance(this).showDailyBonus();
    }

    @Override
    public void showMergeConflictDialog(String title, String content, String localSaveButtonText, String remoteSaveButtonText, String cancelMergeButtonText) {
        // All five dialog texts are forwarded unchanged.
        SpilSdk.getInstance(this).showMergeConflictDialog(title, content, localSaveButtonText, remoteSaveButtonText, cancelMergeButtonText);
    }

    @Override
    public void showMergeFailedDialog(String title, String content, String emailSupport, String positive, String negative) {
        SpilSdk.getInstance(this).showMergeFailedDialog(title, content, emailSupport, positive, negative);
    }

    @Override
    public void showNativeDialog(String title, String text, String button) {
        SpilSdk.getInstance(this).showNativeDialog(title, text, button);
    }

    @Override
    public void showPrivacyPolicySettings() {
        SpilSdk.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void showPromotionScreen(int packageId) {
        SpilSdk.getInstance(this).showPromotionScreen(packageId);
    }

    @Override
    public void showSyncErrorDialog(String title, String content, String buttonText) {
        SpilSdk.getInstance(this).showSyncErrorDialog(title, content, buttonText);
    }

    @Override
    public void showTieredEventProgress(int eventId) {
        // The interface name showTieredEventProgress maps to the SDK's showTierProgress with the
        // same event id.
        SpilSdk.getInstance(this).showTierProgress(eventId);
    }

    @Override
    public void showUnauthorizedDialog(String title, String text, String emailOrMenu, String buttonText) {
        SpilSdk.getInstance(this).showUnauthorizedDialog(title, text, emailOrMenu, buttonText);
    }

    @Override
    public void showZendeskWebViewHelpCenter(String title) {
        SpilSdk.getInstance(this).showZendeskWebViewHelpCenter(title);
    }

    /**
     * Starts AdMob with the given Ad Unit ID.
     *
     * @param adUnitId The Ad Unit ID
     */
    @Override
    public void startAdMob(String adUnitId, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.startAdMobInterstitial(String adUnitId)");
        // Only adUnitId and location are supplied; the SDK's first, fourth and fifth arguments are
        // null.
        SpilSdk.getInstance(this).startAdMob(null, adUnitId, location, null, null);
        // This debug line is logged after every call, right after the SDK call returns.
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * Set up the ChartBoost libraries.
     */
    @Override
    public void startChartboost(String appId, String appSignature) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.startChartboost(String appId, String appSignature)");
        // The Unity name startChartboost maps to the SDK's setupChartBoost with the id and
        // signature unchanged.
        SpilSdk.getInstance(this).setupChartBoost(appId, appSignature);
        LoggingUtil.d("Manually starting Chartboost should only be done in DEBUG Mode!!!");
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String name, String path, String reason, String reasonDetails) {
        // Same argument mapping as addCurrencyToWallet: the SDK gets reason before path.
        SpilSdk.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, name, reason, path, reasonDetails);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String name, String path, String reason, String reasonDetails) {
        // Same mapping as addItemToInventory: reason before path in the SDK call.
        SpilSdk.getInstance(this).subtractItemFromInventory(itemId, amount, name, reason, path, reasonDetails);
    }

    @Override
    public void trackEvent(String eventName, String data) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.trackEvent(String eventName, String parameters)");
        // Holds the parsed parameters; it stays null on the branch that sends an empty object.
        JSONObject eventParameters = null;
        try {
            // Both a Java null and the four-character text "null" are treated as no parameters and
            // tracked with a fresh empty JSONObject.
            if (data != null && !data.equals("null")) {
                // Text that is not a JSON object throws JSONException here, before the SDK call,
                // so such an event is not tracked; for example "{\"level\":3}" parses, while
                // "[1,2]" throws.
                eventParameters = new JSONObject(data);
                SpilSdk.getInstance(this).trackSpecialEvent(eventName, eventParameters);
            } else {
                SpilSdk.getInstance(this).trackSpecialEvent(eventName, new JSONObject());
            }
        } catch (JSONException e) {
            // The parse failure is only printed; Unity gets no error back and the event is
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void updatePlayerData() {
        SpilSdk.getInstance(this).updatePlayerData();
    }

    @Override
    public void userLogin(String uid, String pass, String provider) {
        // Credentials and provider are forwarded unchanged; the login outcome does not come back
        // through this method.
        SpilSdk.getInstance(this).userLogin(uid, pass, provider);
    }

    @Override
    public void userLogout(boolean saveData) {
        // The saveData flag is passed through as given.
        SpilSdk.getInstance(this).userLogout(saveData);
    }

    @Override
    public void userPlayAsGuest() {
        // Forwards to the SDK's guest-play call; nothing is returned to Unity.
        SpilSdk.getInstance(this).userPlayAsGuest();
    }
}
