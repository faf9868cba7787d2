/*
 * Declares the single entry surface a host activity offers for the SDK's features: initialisation,
 * login and identity, notifications, ads, wallet and inventory transactions, missions and
 * containers, promotions, dialogs, game state, remote config and privacy. Every method that
 * returns a value returns a String, and arguments are only primitives and Strings, so structured
 * data such as game state, transactions or configuration has to be passed as encoded text. The
 * many void request and show methods give no result back through their return value.
 */
package io.pelradex.sdk.activities.interfaces;

public interface PelradexActivityInterface {

    void init(boolean debug, boolean advertisingIdTrackingEnabled);

    /**
     * Overload of init that also carries an sdkVersion string; the two-argument form passes no
     * version at all.
     */
    void init(boolean debug, boolean advertisingIdTrackingEnabled, String sdkVersion);

    void setApplicationPackageName(String applicationPackageName);

    /**
     * Name and version are free-form Strings; nothing in this signature constrains their format.
     */
    void setPluginInformation(String pluginName, String pluginVersion);

    void updatePlayerData();

    /**
     * Register the device for notifications
     *
     * @param deviceUniqueId "YOUR-DEVICE-UNIQUE-ID"
     */
    void registerDevice(String deviceUniqueId);

    /**
     * Enable notifications
     */
    void enableNotifications();

    /**
     * Disable notifications
     */
    void disableNotification();

    /**
     * Clear the log file
     */
    void clearLog();

    /**
     * Get the contents of the log as a String
     */
    String getLog();

    /**
     * Add a pelradex external id to the player
     *
     * @param challengerId     For no external ids: "noexternalid", for Gamecenter id: "gamecenter", for Google Play id: "googleplay",
     * @param externalPlayerId "YOUR-DEVICE-UNIQUE-ID"
     */
    void addExternalId(String challengerId, String externalPlayerId);

    /**
     * Remove a pelradex external id to the player
     *
     * @param challengerId For no external ids: "noexternalid", for Gamecenter id: "gamecenter", for Google Play id: "googleplay",
     */
    void removeExternalId(String challengerId);

    void requestGameConfig();

    void clearDiskCache();

    /**
     * network and type are plain Strings; AdManager's own constants for them are "AdMob" and
     * "banner", "interstitial" or "rewardVideo", and any other spelling is a different value.
     */
    void requestAd(String network, String type, boolean checkIfPopupDisabled);

    void showNativeDialog(String title, String body, String button);

    /**
     * Returns a String rather than a boolean, like isLoggedIn, so callers must compare or parse
     * the text instead of branching on it directly.
     */
    String isAdAvailable(String type);

    void requestInterstitial();

    void showInterstitial(String location);

    /**
     * rewardTime is typed as a String here, as in playVideo, not as a number.
     */
    void requestRewardVideo(String location, String rewardTime);

    void playVideo(String location, String rewardTime);

    void trackEvent(String eventName, String eventData);

    void userLogin(String userId, String userToken, String email, String adId);

    String isLoggedIn();

    void requestUserData();

    /**
     * The JSON payload travels with reason, transactionId, reasonDetails and location, so one call
     * can carry both the change and its audit data.
     */
    void processUserDataTransactions(String json, String reason, String transactionId, String reasonDetails, String location);

    void mergeUserData(String remoteData, String localData);

    void confirmUserIdChange();

    void userLogout(boolean conflictReturned);

    void userPlayAsGuest();

    void getOtherUsersGameState(String userToken, String gameObjectName);

    void requestTieredEvents();

    void showTieredEventProgress(int eventId);

    void requestPromotions();

    void showPromotionScreen(int promotionId);

    String getTieredEventProgress(int eventId);

    String getAllTieredEvents();

    String getAllPackages();

    String getPackage(String packageId);

    String getPackagePromotion(String advert);

    void validateSubscription(String advert, String purchaseToken, String developerPayload);
    /*
        +                  Currency
        */

    void addCurrencyToWallet(int curId, int curQty, String gameLevel, String advert, String reason, String transactionId);

    /**
     * Unlike addCurrencyToWallet, this takes reasonDetails instead of advert and orders its
     * Strings differently; since all are Strings, swapping them by position still compiles.
     */
    void subtractCurrencyFromWallet(int curId, int curQty, String gameLevel, String reason, String transactionId, String reasonDetails);

    /**
     * Both limit arguments are ints, matching the int ids used by the counted currency methods.
     */
    void setCurrencyLimit(int currencyId, int currencyLimit);

    void resetWallet();

    String getWallet();


      /*
        +                  Inventory
        */

    void addItemToInventory(int itemId, int itemQty, String gameLevel, String advert, String reason, String transactionId);

    /**
     * Mirrors subtractCurrencyFromWallet: reasonDetails replaces advert, so arguments copied from
     * addItemToInventory land in the wrong slots without a compile error.
     */
    void subtractItemFromInventory(int itemId, int itemQty, String gameLevel, String reason, String transactionId, String reasonDetails);

    void setItemLimit(int itemId, int itemLimit);

    /**
     * Unique items are addressed by String ids, while counted items above use int ids, so the two
     * families cannot share id variables.
     */
    void addUniqueItemToInventory(String uniqueItemId, String itemId, String advert, String reason, String transactionId);

    void updateUniqueItemFromInventory(String uniqueData, String itemId, String advert, String reason, String transactionId);

    void removeUniqueItemFromInventory(String uniqueItemId, String itemId, String advert, String reason, String transactionId);

    /*
          +                  createUniqueItem
          */
    String createUniqueItem(int itemId, String advert);

    /**
     * The same reset/get pair exists for the wallet, covering each store separately.
     */
    void resetInventory();

    String getInventory();

    void updateContainerProgress(String achievementName, String newValue, String advert, String transactionId, String reason);

    void updateMissionProgress(String achievementName, String newValue, String gameLevel, String reason, String transactionId);

    /**
     * Combines the two progress updates into one call with selectedContainer first; the remaining
     * arguments follow the updateMissionProgress order.
     */
    void updateContainerAndMissionProgress(String selectedContainer, String achievementName, String newValue, String gameLevel, String reason, String transactionId);

    String getMissionsConfiguration();

    String getContainersConfiguration();

    void claimMissionsReward(String missions, String gameLevel, String reason, String reasonDetails, String transactionId);

    void claimContainersReward(String containers, String gameLevel, String reason, String reasonDetails, String transactionId);

    void claimToken(String token, String rewardType);

    /**
     * Bundles are identified by an int id, while packages in getPackage use a String id.
     */
    void buyBundle(int bundleId, String reason, String gameLevel, String reasonDetails, String advert, String transactionId);

    void openGacha(int gachaId, String reason, String reasonDetails, String location, String gameLevel);

    void collectDailyBonus();

    void requestDailyBonus();

    void showDailyBonus();

    String getDailyBonusConfig();

    void recordCustomException(String title, String errorDescription, String stackTrace);

    void playMoreApps();

    void requestMoreApps();

    void requestSplashScreen(String splashScreenUrl);

    void showSplashScreen();

    void setAdTestDevice(String deviceId);

    void startAdMob(String adUnitId, String mediationTag);

    void showBannerAd();

    void requestBannerAd(String bannerAdUnitId, String bannerLocation);

    void hideBannerAd();

    void showPrivacyPolicySettings();

    String getFeatureVersionId(String featureName);

    void setPublicGameState(String publicGameState);

    void setPrivateGameState(String privateGameState);

    void requestImage(String uniqueId, int levelToFind, String gameObjectToReply);

    String getUserProvider();

    void showZendeskWebViewHelpCenter(String className, String userReference);

    /**
     * Methods suffixed _2 are kept as named; they are separate from getPelradexUserId.
     */
    String getUserId_2();

    String getDeviceId_2();

    void showSyncErrorDialog(String contentTitle, String contentBody, String button);

    void showUnauthorizedDialog(String contentTitle, String contentBody, String positiveButton, String negativeButton);

    void showMergeConflictDialog(String contentTitle, String contentBody, String positiveButton, String negativeButton, String neutralButton);

    void showMergeFailedDialog(String contentTitle, String contentBody, String positionButton, String negativeButton, String neutralButton);

    String getPrivateGameState();

    String getPublicGameState();

    String getUserAllMissionProgress();

    String getUserAllContainerProgress();

    String getFirebaseInstanceId();

    void preloadItemAndBundleImages();

    String getPelradexUserId();

    String getConfigAll();

    String getConfigValue(String key);

    void recordFPSValue(double averageFPS);

    void requestServerTime();

    String getAllPromotions();

    /**
     * Takes advert as an int, whereas getPackagePromotion takes it as a String.
     */
    String getBundlePromotion(int advert);

    String getImagePath(String path);

    String getPelradexGameData();

    void setUserId(String userId, String userToken);

    void showAppRatePopup(String title, String message, String positiveResource, String neutralResource, int playedValue, int agreeValue);

    void setFirebaseRemoteConfigDefaults(String defaultData);

    /**
     * The default time is a long, unlike the String defaults of the typed getters below.
     */
    void requestFirebaseRemoteConfig(long defaultTime);

    /**
     * All four typed getters take their default as a String and return a String, so a boolean
     * default is written as "true" and a double as "1.5".
     */
    String getBooleanFirebaseRemoteConfig(String key, String defaultValue);

    String getDoubleFirebaseRemoteConfig(String key, String defaultValue);

    String getLongFirebaseRemoteConfig(String key, String defaultValue);

    String getStringFirebaseRemoteConfig(String key, String defaultValue);

    String getAssetBundles();

    void requestAssetBundles();

    void resetData();

    void resetPlayerData();

    void resetMissionData();

    void requestDangerousPermission(String permission, String explanation, String callback);

    /**
     * The value is stored as an int but read back through getPrivValue as a String.
     */
    void savePrivValue(int privValue);

    String getPrivValue();

    void checkPrivacyPolicy();

    /**
     * Consent and age are passed together, so a single call supplies both facts.
     */
    void checkAgeGate(boolean userAgeConsentGiven, int userAge);
}
