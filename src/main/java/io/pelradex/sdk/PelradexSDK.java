/*
 * Gives the game one front for the SDK and enforces the start-up order. getInstance builds the
 * single instance, init marks it initialised, and the components start only once the privacy
 * policy is stored as accepted; initFeatures then asks for the data that no game call requests.
 * Nearly every other method forwards to a manager fetched with the current context, so a context
 * swapped in by resetContext reaches all later calls. Dialogs are built through mainThreadHandler,
 * while flags in the base and values in the storage util carry state from one call to the next.
 */
package io.pelradex.sdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.config.firebase.FirebaseRemoteConfigManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.events.internal.MissionEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.crash.FirebaseCrashlyticsUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;
import io.pelradex.sdk.utils.userid.UserIDGenerator;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: one instance per process, made by getInstance. Every call is handed to the
 * manager that owns the data; the callback getters return the game's callbacks from the
 * InitializationOptions when it set them, else the default ones that report to Unity.
 */
public class PelradexSDK extends PelradexSDKBase {
    /**
     * volatile lets the unlocked first check in getInstance see either null or a fully constructed
     * instance, never a half-built one.
     */
    private static volatile PelradexSDK mInstance;
    /**
     * Guards only the creation of the instance; no other member here locks on it.
     */
    private static final Object lock = new Object();

    /**
     * Each default callback object is created with the instance and returned only when
     * InitializationOptions gives no replacement of that type. A game can therefore override some
     * callback types and keep the defaults for the rest.
     */
    private AdCallbacks adCallbacks = new AdCallbacks();
    private UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();
    private DeepLinkCallbacks deepLinkCallbacks = new DeepLinkCallbacks();
    private IAPCallbacks iapCallbacks = new IAPCallbacks();
    private ImageLoadCallbacks imageLoadCallbacks = new ImageLoadCallbacks();
    private PelradexGameDataCallbacks gameDataCallbacks = new PelradexGameDataCallbacks();
    private PackagesCallbacks packagesCallbacks = new PackagesCallbacks();
    private SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks();
    private TieredEventsCallbacks tieredEventsCallbacks = new TieredEventsCallbacks();
    private RewardCallbacks rewardCallbacks = new RewardCallbacks();
    private InitializationDataCallbacks initializationDataCallbacks = new InitializationDataCallbacks();
    private ConfigDataCallbacks configDataCallbacks = new ConfigDataCallbacks();
    private MissionConfigurationCallbacks missionConfigurationCallbacks = new MissionConfigurationCallbacks();
    private AssetBundlesCallbacks assetBundlesCallbacks = new AssetBundlesCallbacks();
    private SocialCallbacks socialCallbacks = new SocialCallbacks();
    private PromotionsCallbacks promotionsCallbacks = new PromotionsCallbacks();
    private PrivacyPolicyCallbacks privacyPolicyCallbacks = new PrivacyPolicyCallbacks();
    private AgeGateCallbacks ageGateCallbacks = new AgeGateCallbacks();
    private ServerDataCallbacks serverDataCallbacks = new ServerDataCallbacks();

    /**
     * The background handler runs on the base's handler thread, so events are sent off the main
     * thread.
     */
    private PelradexSDK(Context context) {
        super(context);
        LoggingUtil.v("Called PelradexSDK.Constructor(Context context)");
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The context passed on the first call is kept until resetContext replaces it.
     */
    public static PelradexSDK getInstance(Context context) {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance. Every later
        // call ignores its context argument.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Points the existing instance at the given context, for example the activity that has just
     * been created.
     */
    public static void resetContext(Context context) {
        LoggingUtil.v("Called PelradexSDK.resetContext(Context context)");
        if (mInstance != null) {
            // Both the instance and its handler thread get the new context, so work done on the
            // background thread also uses it. Without an instance nothing happens, and the next
            // getInstance takes its caller's context instead.
            mInstance.context = context;
            mInstance.handlerThread.setContext(context);
        }
    }

    /**
     * Drops the instance, so the next getInstance builds a new one with its caller's context.
     */
    public static void resetContext() {
        LoggingUtil.v("Called PelradexSDK.resetContext()");
        // Callers that still hold the old instance keep using it; only later getInstance calls see
        // the reset.
        mInstance = null;
    }

    //region Initialisation and lifecycle

    /**
     * debugMode turns on the SDK's debug output (request logs, web view debugging) for this session.
     */
    public void init(boolean debugMode, boolean testMode) {
        LoggingUtil.v("Called PelradexSDK.init(boolean debugMode, boolean testMode)");
        // Set before the privacy check, so that a later checkPrivacyPolicy or acceptPrivacyPolicy
        // knows init ran and can start the components itself.
        sdkInitialised = true;

        if (debugMode) {
            // Only switches the flag on; a false debugMode leaves whatever the config manager
            // already held.
            PelradexConfigManager.getInstance(context).spil.debugMode = true;
        }

        // Nothing can be sent before the privacy policy is accepted; checkPrivacyPolicy starts the
        // components then.
        if (getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
            // Without an accepted policy the components wait here, and initComponents runs later
            // from the privacy path.
            initComponents();
        }
    }

    /**
     * The parameters are stored as they are, so a "store" entry, for example, reaches every event.
     */
    public void init(boolean debugMode, boolean testMode, HashMap<String, String> params) {
        LoggingUtil.v("Called PelradexSDK.init(boolean debugMode, boolean testMode, HashMap<String, String> params)");
        // Stored before init runs, so initComponents already reads a "store" entry passed here. A
        // null map is skipped, and a key that is already stored is overwritten.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                getStorageUtil().putString(entry.getKey(), entry.getValue());
            }
        }
        init(debugMode, testMode);
    }

    private void initComponents() {
        // The flag is set before any work, so calls from init, checkPrivacyPolicy and
        // acceptPrivacyPolicy start the components once per instance. Repeated or re-entrant calls
        // return at once.
        if (sdkComponentsInitialised)
            return;
        sdkComponentsInitialised = true;

        // With no store saved, GooglePlay is taken and written back, so the stored "store" value
        // is set from here on.
        String store = getStorageUtil().getString("store", InitializationOptions.Builder.GooglePlay);
        getStorageUtil().putString("store", store);

        InitializationManager.initializeSDK(context);
        // IAPUtil keeps the store, and getIapDetails later compares IAPUtil.store against the
        // Amazon constant to choose its lookup.
        IAPUtil.initIAP(context, store);
    }

    /**
     * Runs once the features are known (or offline, with the stored ones) and asks for the data
     * that no game call requests. Each request checks its own feature.
     */
    public void initFeatures() {
        LoggingUtil.v("Called PelradexSDK.initFeatures()");
        // Set before the requests go out, so other code can see that features are initialised even
        // while the requests are pending.
        sdkFeaturesInitialised = true;

        // Game data is requested on every run, without a feature check.
        PelradexGameDataManager.getInstance(context).requestGameData();

        // The mission configuration request depends on the feature named by
        // UserDataManager.FEATURE_NAME. It is sent as an ordinary tracked event with no callback,
        // so its answer arrives through the response handling.
        if (FeaturesUtil.isFeatureEnabled(UserDataManager.FEATURE_NAME)) {
            MissionEvent missionEvent = new MissionEvent(context);
            missionEvent.setRequestMissionConfig();
            trackEvent(missionEvent, null);
        }

        // The "advertisementInit" request goes out only while the ad feature is enabled, so
        // startAdMob never receives its AdMob block otherwise.
        if (FeaturesUtil.isFeatureEnabled(AdManager.FEATURE_NAME)) {
            AdvertisementEvent advertisementEvent = new AdvertisementEvent(context);
            advertisementEvent.setRequestAdvertisementInit();
            trackEvent(advertisementEvent, null);
        }
    }

    public void onCreate() {
        LoggingUtil.v("Called PelradexSDK.onCreate()");
        // Each onCreate asks for the pending Firebase dynamic link, whose result goes to the deep
        // link handling.
        DeepLinkManager.requestFirebaseDynamicLinkApi(context);
    }

    public void onStart() {
        LoggingUtil.v("Called PelradexSDK.onStart()");
    }

    public void onResume() {
        LoggingUtil.v("Called PelradexSDK.onResume()");
        // The heartbeat and performance tracking start on every resume and stop on pause and on
        // destroy, so they run only while the app is in the foreground.
        isAppRunning = true;
        startHeartbeatSession();
        startPerformanceTracking();
        // Notification data is processed on each resume, so data delivered while the app was in
        // the background is handled on return.
        NotificationManager.processNotificationData(context);
    }

    public void onPause() {
        LoggingUtil.v("Called PelradexSDK.onPause()");
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
        // Recent events are saved only here; onDestroy stops the same trackers but saves nothing.
        EventManager.getInstance(context).saveRecentEvents();
    }

    /**
     * Also called from the activity's onStop, so it may run more than once.
     */
    public void onDestroy() {
        LoggingUtil.v("Called PelradexSDK.onDestroy()");
        // Stopping trackers that are already stopped after onPause is expected, because onDestroy
        // can follow onPause and can run more than once.
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
    }

    public void onBackPressed() {
        LoggingUtil.v("Called PelradexSDK.onBackPressed()");
    }

    /**
     * Clears everything the SDK stored for the user, for example after the user id changed.
     */
    public void resetData() {
        LoggingUtil.v("Called PelradexSDK.resetData()");
        // Each manager clears only its own data. Config is reset through ConfigManager's static
        // call, and the event manager is reset last.
        UserDataManager.getInstance(context).resetUserData();
        PelradexGameDataManager.getInstance(context).resetGameData();
        PackageManager.getInstance(context).resetPackages();
        ConfigManager.resetConfig(context);
        DailyBonusManager.getInstance(context).resetDailyBonusConfig();
        TieredEventsManager.getInstance(context).resetTieredEvents();
        AssetBundlesManager.getInstance(context).resetAssetBundlesData();
        EventManager.getInstance(context).resetEventManager();
    }

    public void confirmUserIdChange() {
        InitializationManager.confirmUserIdChange(context);
    }
    //endregion

    //region Callbacks

    public AdCallbacks getAdCallbacks() {
        // initializationOptions is read on every call, so options set after the SDK started take
        // effect on the next lookup. The same rule holds for every getter below.
        return initializationOptions != null && initializationOptions.getAdCallbacks() != null ? initializationOptions.getAdCallbacks() : adCallbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return initializationOptions != null && initializationOptions.getUserDataCallbacks() != null ? initializationOptions.getUserDataCallbacks() : userDataCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return initializationOptions != null && initializationOptions.getDailyBonusCallbacks() != null ? initializationOptions.getDailyBonusCallbacks() : dailyBonusCallbacks;
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        return initializationOptions != null && initializationOptions.getDeepLinkCallbacks() != null ? initializationOptions.getDeepLinkCallbacks() : deepLinkCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return initializationOptions != null && initializationOptions.getIapCallbacks() != null ? initializationOptions.getIapCallbacks() : iapCallbacks;
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        return initializationOptions != null && initializationOptions.getImageLoadCallbacks() != null ? initializationOptions.getImageLoadCallbacks() : imageLoadCallbacks;
    }

    public PelradexGameDataCallbacks getGameDataCallbacks() {
        return initializationOptions != null && initializationOptions.getPelradexGameDataCallbacks() != null ? initializationOptions.getPelradexGameDataCallbacks() : gameDataCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return initializationOptions != null && initializationOptions.getPackagesCallbacks() != null ? initializationOptions.getPackagesCallbacks() : packagesCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return initializationOptions != null && initializationOptions.getSplashScreenCallbacks() != null ? initializationOptions.getSplashScreenCallbacks() : splashScreenCallbacks;
    }

    public TieredEventsCallbacks getTieredEventCallbacks() {
        return initializationOptions != null && initializationOptions.getTieredEventsCallbacks() != null ? initializationOptions.getTieredEventsCallbacks() : tieredEventsCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return initializationOptions != null && initializationOptions.getRewardCallbacks() != null ? initializationOptions.getRewardCallbacks() : rewardCallbacks;
    }

    public InitializationDataCallbacks getInitializationDataCallbacks() {
        return initializationOptions != null && initializationOptions.getInitializationDataCallbacks() != null ? initializationOptions.getInitializationDataCallbacks() : initializationDataCallbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return initializationOptions != null && initializationOptions.getConfigDataCallbacks() != null ? initializationOptions.getConfigDataCallbacks() : configDataCallbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        return initializationOptions != null && initializationOptions.getMissionConfigurationCallbacks() != null ? initializationOptions.getMissionConfigurationCallbacks() : missionConfigurationCallbacks;
    }

    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        return initializationOptions != null && initializationOptions.getAssetBundlesCallbacks() != null ? initializationOptions.getAssetBundlesCallbacks() : assetBundlesCallbacks;
    }

    public SocialCallbacks getSocialCallbacks() {
        return initializationOptions != null && initializationOptions.getSocialCallbacks() != null ? initializationOptions.getSocialCallbacks() : socialCallbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        return initializationOptions != null && initializationOptions.getPromotionsCallbacks() != null ? initializationOptions.getPromotionsCallbacks() : promotionsCallbacks;
    }

    public ServerDataCallbacks getServerDataCallbacks() {
        return initializationOptions != null && initializationOptions.getServerDataCallbacks() != null ? initializationOptions.getServerDataCallbacks() : serverDataCallbacks;
    }
    //endregion

    //region Identity

    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    public void addExternalId(String provider, String id) {
        // externalIds is kept in the base; adding a provider that is already present replaces its
        // id.
        externalIds.put(provider, id);
    }

    public void removeExternalId(String provider) {
        externalIds.remove(provider);
    }

    /**
     * Stores the user id and its provider in the user data; both are sent with every event.
     */
    public void setUserId(String provider, String userId) {
        LoggingUtil.v("Called PelradexSDK.setUserId(String provider, String userId)");
        // With no user data loaded the call does nothing. Otherwise provider and id are set on the
        // loaded object, and updateUserData stores it back.
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            userData.setProvider(provider);
            userData.setUserID(userId);
            UserDataManager.getInstance(context).updateUserData(userData);
        }
    }

    public String getUserId() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Null both when no user data is loaded and when no id was set.
        return userData != null ? userData.getUserID() : null;
    }

    public String getUserProvider() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        return userData != null ? userData.getProvider() : null;
    }

    public void userLogin(String socialProvider, String socialId, String socialToken, String socialValidationData) {
        // SocialManager takes the id before the provider, the reverse of this method's order, so
        // the first two arguments are swapped on purpose when passed on.
        SocialManager.getInstance(context).userLogin(socialId, socialProvider, socialToken, socialValidationData);
    }

    public void userLogout(boolean global) {
        SocialManager.getInstance(context).userLogout(global);
    }

    public void userPlayAsGuest() {
        SocialManager.getInstance(context).userPlayAsGuest();
    }

    public boolean isLoggedIn() {
        return SocialManager.getInstance(context).isLoggedIn();
    }

    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
        SocialManager.getInstance(context).showUnauthorizedDialog(title, message, loginText, playAsGuestText);
    }
    //endregion

    //region Wallet, inventory, bundles and gacha

    private PlayerDataManager getPlayerDataManager() {
        // Fetched again on each call, so the player data manager always comes from the current
        // UserDataManager.
        return UserDataManager.getInstance(context).getPlayerDataManager();
    }

    public UpdatedUserData addCurrencyToWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        // Both wallet methods call updateWallet and differ only in the sign. Subtracting 5 sends
        // -5, and subtracting -5 sends +5.
        return getPlayerDataManager().updateWallet(currencyId, amount, reason, reasonDetails, location, transactionId, null, suppress);
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        return getPlayerDataManager().updateWallet(currencyId, -amount, reason, reasonDetails, location, transactionId, null, suppress);
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        // Unlike the wallet, the inventory calls pass the amount unchanged and name the direction
        // with "add" or "subtract".
        return getPlayerDataManager().updateInventoryWithItem(itemId, amount, "add", reason, reasonDetails, location, transactionId, null, suppress);
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        return getPlayerDataManager().updateInventoryWithItem(itemId, amount, "subtract", reason, reasonDetails, location, transactionId, null, suppress);
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        return getPlayerDataManager().addUniqueItemToInventory(uniquePlayerItem, reason, reasonDetails, location, transactionId, suppress);
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        return getPlayerDataManager().removeUniqueItemFromInventory(uniquePlayerItem, reason, reasonDetails, location, transactionId, suppress);
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem uniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean suppress) {
        return getPlayerDataManager().updateUniqueItemFromInventory(uniquePlayerItem, reason, reasonDetails, location, transactionId, suppress);
    }

    public UniquePlayerItem createUniqueItem(int itemId, String uniqueId) {
        return getPlayerDataManager().createUniqueItem(itemId, uniqueId);
    }

    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks) {
        getPlayerDataManager().buyBundle(bundleId, reason, reasonDetails, location, transactionId, perks);
    }

    public void openBundle(int bundleId, int amount, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks) {
        getPlayerDataManager().openBundle(bundleId, amount, reason, reasonDetails, location, perks);
    }

    public UpdatedUserData openGacha(int gachaId, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, boolean suppress) {
        return getPlayerDataManager().openGacha(gachaId, reason, reasonDetails, location, perks, suppress);
    }

    public String getWallet() {
        return getPlayerDataManager().getWallet();
    }

    public String getInventory() {
        return getPlayerDataManager().getInventory();
    }

    public void resetWallet() {
        getPlayerDataManager().resetWallet();
    }

    public void resetInventory() {
        getPlayerDataManager().resetInventory();
    }

    public void resetPlayerData() {
        getPlayerDataManager().resetPlayerData(true);
    }

    public void updatePlayerData() {
        getPlayerDataManager().pullPlayerDataChanges();
    }

    public void setCurrencyLimit(int currencyId, int limit) {
        PelradexGameDataManager.getInstance(context).setCurrencyLimit(currencyId, limit);
    }

    public void setItemLimit(int itemId, int limit) {
        PelradexGameDataManager.getInstance(context).setItemLimit(itemId, limit);
    }

    public UserDataTransaction.TransactionSequence beginUserDataTransaction() {
        // Each call starts a new transaction sequence; nothing is shared between sequences here.
        return UserDataTransaction.Builder();
    }
    //endregion

    //region Missions

    private MissionDataManager getMissionDataManager() {
        return UserDataManager.getInstance(context).getMissionDataManager();
    }

    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containerProgressList, ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerAndMissionProgress(containerProgressList, missionProgressList, reason, reasonDetails, location, transactionId);
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containerProgressList, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerProgress(containerProgressList, reason, reasonDetails, location, transactionId);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateMissionProgress(missionProgressList, reason, reasonDetails, location, transactionId);
    }

    public void claimContainersReward(ArrayList<ContainerProgress> containerProgressList, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimContainersReward(containerProgressList, reason, reasonDetails, location, transactionId);
    }

    public void claimMissionsReward(ArrayList<MissionProgress> missionProgressList, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimMissionsReward(missionProgressList, reason, reasonDetails, location, transactionId);
    }

    public ArrayList<ContainerProgress> getUserAllContainerProgress() {
        return getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL);
    }

    public ArrayList<MissionProgress> getUserAllMissionProgress() {
        return getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL);
    }

    public void resetMissionData() {
        getMissionDataManager().resetMissionDataProgress();
    }

    public ArrayList<Container> getContainersConfiguration() {
        return MissionConfigurationManager.getInstance(context).getContainersConfiguration();
    }

    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfiguration(containerId);
    }
    //endregion

    //region User data and game state

    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    public void mergeUserData(String mergeData, String mergeType) {
        UserDataManager.getInstance(context).mergeUserData(mergeData, mergeType);
    }

    public void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, message, localButtonText, remoteButtonText, mergeButtonText);
    }

    public void showMergeFailedDialog(String title, String message, String retryButtonText, String mergeData, String mergeType) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, message, retryButtonText, mergeData, mergeType);
    }

    public void showSyncErrorDialog(String title, String message, String startMergeButtonText) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, message, startMergeButtonText);
    }

    public void setPrivateGameState(String privateData, String transactionId) {
        UserDataManager.getInstance(context).getGameStateManager().setPrivateGameState(privateData, transactionId);
    }

    public void setPublicGameState(String publicData, String transactionId) {
        UserDataManager.getInstance(context).getGameStateManager().setPublicGameState(publicData, transactionId);
    }

    public String getPrivateGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPrivateGameState();
    }

    public String getPublicGameState() {
        return UserDataManager.getInstance(context).getGameStateManager().getPublicGameState();
    }

    public void requestOtherUsersGameState(String provider, String userIdsJsonArray) {
        UserDataManager.getInstance(context).getGameStateManager().requestOtherUsersGameState(provider, userIdsJsonArray);
    }
    //endregion

    //region Game data, packages, promotions and config

    public String getPelradexGameData() {
        return PelradexGameDataManager.getInstance(context).getGameDataJSON();
    }

    public String getAllPackages() {
        return PackageManager.getInstance(context).getAllPackages();
    }

    public String getPackage(String packageId) {
        return PackageManager.getInstance(context).getPackage(packageId);
    }

    public void requestPromotions() {
        PromotionsManager.getInstance(context).requestPromotions();
    }

    public String getAllPromotions() {
        return PromotionsManager.getInstance(context).getAllPromotions();
    }

    public String getBundlePromotion(int bundleId) {
        return PromotionsManager.getInstance(context).getBundlePromotion(bundleId);
    }

    public String getPackagePromotion(String packageId) {
        return PromotionsManager.getInstance(context).getPackagePromotion(packageId);
    }

    public void showPromotionScreen(int promotionId) {
        PromotionsManager.getInstance(context).showPromotionScreen(promotionId);
    }

    public String getConfigAll() {
        return ConfigManager.getConfigAll(context);
    }

    public String getConfigValue(String key) {
        return ConfigManager.getConfigValue(key, context);
    }

    public void requestConfig() {
        ConfigManager.requestConfig(context);
    }

    public boolean getBooleanFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getBoolean(key, namespace);
    }

    public double getDoubleFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getDouble(key, namespace);
    }

    public long getLongFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getLong(key, namespace);
    }

    public String getStringFirebaseRemoteConfig(String key, String namespace) {
        return FirebaseRemoteConfigManager.getString(key, namespace);
    }

    public void requestFirebaseRemoteConfig(long cacheExpiration) {
        FirebaseRemoteConfigManager.fetchFirebaseRemoteConfig(context, cacheExpiration);
    }

    public void setFirebaseRemoteConfigDefaults(String defaultValues) {
        FirebaseRemoteConfigManager.setDefaultParameterValues(defaultValues);
    }
    //endregion

    //region Daily bonus, tiered events, splash screen, asset bundles, rewards and server time

    public void requestDailyBonus() {
        DailyBonusManager.getInstance(context).requestDailyBonus();
    }

    public void showDailyBonus() {
        DailyBonusManager.getInstance(context).showDailyBonus();
    }

    public void collectDailyBonus() {
        DailyBonusManager.getInstance(context).sendCollectDailyBonus();
    }

    public String getDailyBonusConfig() {
        return DailyBonusManager.getInstance(context).getDailyBonusConfig();
    }

    public void requestTieredEvents() {
        TieredEventsManager.getInstance(context).requestTieredEvents();
    }

    public String getAllTieredEvents() {
        return TieredEventsManager.getInstance(context).getAllTieredEvents();
    }

    public String getTieredEventProgress(int tieredEventId) {
        return TieredEventsManager.getInstance(context).getTieredEventProgress(tieredEventId);
    }

    public void showTierProgress(int tieredEventId) {
        TieredEventsManager.getInstance(context).showTierProgress(tieredEventId);
    }

    public void claimTierReward(int tieredEventId, int tierId) {
        TieredEventsManager.getInstance(context).claimTierReward(tieredEventId, tierId);
    }

    public void requestSplashScreen(String location) {
        SplashscreenManager.getInstance(context).requestSplashScreen(location);
    }

    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashScreen();
    }

    public void requestAssetBundles() {
        AssetBundlesManager.getInstance(context).requestAssetBundles();
    }

    public String getAssetBundles() {
        return AssetBundlesManager.getInstance(context).getAssetBundlesJSON();
    }

    public void claimToken(String token, String rewardType) {
        RewardManager.claimToken(context, token, rewardType);
    }

    /**
     * The answer arrives as a "serverdata" response.
     */
    public void requestServerTime() {
        // A plain event with only a name and no custom data; passing no callback leaves the answer
        // to the response path.
        Event event = new Event(context);
        event.setName("requestServerTime");
        trackEvent(event, null);
    }
    //endregion

    //region Ads

    /**
     * Called with the AdMob block of the "advertisementInit" response.
     */
    public void startAdMob(String appId, String bannerAdUnitId, String interstitialAdUnitId, Map<String, String> interstitialCustomTargeting, String rewardVideoAdUnitId, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        LoggingUtil.v("Called PelradexSDK.startAdMob(...)");
        // The ad manager takes the app id and the banner unit in its AdMob info; it has no slot for
        // the targeting maps.
        HashMap<String, String> admobInfo = new HashMap<>();
        admobInfo.put("appId", appId);
        admobInfo.put("bannerAdUnitId", bannerAdUnitId);
        // pluginVersion is null when the game never stored one.
        AdManager.getInstance().startAdMob(context, interstitialAdUnitId, rewardVideoAdUnitId, getStorageUtil().getString("pluginVersion", null), null, null, admobInfo, adMobMediationNetworks, priorityAdConfigs);
    }

    public void requestAd(String network, String type, int conditionId) {
        AdManager.getInstance().requestAd(context, network, type, conditionId);
    }

    public void requestInterstitial() {
        AdManager.getInstance().requestInterstitial(context);
    }

    public void playInterstitial() {
        AdManager.getInstance().playInterstitial(context);
    }

    public void requestRewardVideo(String location, String rewardType) {
        AdManager.getInstance().requestRewardVideo(context, location, rewardType);
    }

    public void playVideo(String location, String rewardType) {
        AdManager.getInstance().playVideo(context, location, rewardType);
    }

    public void requestMoreApps() {
        AdManager.getInstance().requestMoreApps(context);
    }

    public void playMoreApps() {
        AdManager.getInstance().playMoreApps(context);
    }

    public boolean isAdAvailable(String type) {
        return AdManager.getInstance().isAdAvailable(context, type);
    }

    public void requestBannerAd(String bannerAdUnitId, String bannerLocation) {
        AdManager.getInstance().requestBannerAd(context, bannerAdUnitId, bannerLocation);
    }

    public void showBannerAd() {
        AdManager.getInstance().showBannerAd(context);
    }

    public void hideBannerAd() {
        AdManager.getInstance().hideBannerAd(context);
    }

    /**
     * Kept as given, a JSON array of test device ids.
     */
    public void setAdTestDevice(String testDevices) {
        // A static field, so the value applies process-wide and stays until the next call replaces
        // it.
        AdManager.testDeviceId = testDevices;
    }
    //endregion

    //region Images

    public void requestImage(String url, int id, String imageType, ImageLoadCallbacks imageLoadCallbacks) {
        ImageLoaderUtil.getInstance(context).requestImage(url, id, imageType, imageLoadCallbacks);
    }

    public String getImagePath(String url) {
        return ImageLoaderUtil.getInstance(context).getImageLocalPath(url);
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadImages();
    }
    //endregion

    //region In-app purchases

    /**
     * Takes the SKU ids as a JSON array and answers from the store the SDK was initialised with.
     */
    public String getIapDetails(String skuIdList) {
        // Gson parses the string into a list, so ["a","b"] becomes two ids. Malformed JSON throws
        // a Gson exception that is not caught here.
        ArrayList<String> skuIds = getGson().fromJson(skuIdList, new TypeToken<ArrayList<String>>() {
        }.getType());
        // Only an exact match with the Amazon constant picks Amazon; any other store, including
        // null, goes to Google Play.
        if (InitializationOptions.Builder.Amazon.equals(IAPUtil.store)) {
            return IAPUtil.getAmazonIapDetails(context, skuIds);
        }
        return IAPUtil.getGooglePlayIapDetails(context, skuIds);
    }

    public void validateSubscription(String skuId, String transactionId, String token) {
        IAPUtil.validateSubscription(context, skuId, transactionId, token);
    }
    //endregion

    //region Notifications and diagnostics

    /**
     * Keeps the push registration id the game obtained; it is sent with every event.
     */
    public void registerDevice(String registrationId) {
        GCMUtils.storeGCM(context, registrationId);
    }

    public void enableNotifications() {
        NotificationManager.enableNotifications(context);
    }

    public void disableNotifications() {
        NotificationManager.disableNotifications(context);
    }

    public void recordCustomException(String executingFileName, String errorMessage, String errorStackTrace) {
        FirebaseCrashlyticsUtil.recordCustomException(executingFileName, errorMessage, errorStackTrace);
    }

    public void recordFPSValue(double fps) {
        PerformanceUtil.getInstance(context).recordFPSValue(fps);
    }
    //endregion

    //region Privacy, age gate and permissions

    /**
     * The stored GDPR status sent with every request as "priv"; -1 when none was saved.
     */
    public void savePrivValue(int privValue) {
        // Stored as given; no range is checked, and each later save overwrites the previous value.
        getStorageUtil().putInt("gdprStatus", privValue);
    }

    public int getPrivValue() {
        return getStorageUtil().getInt("gdprStatus", -1);
    }

    /**
     * Events are only sent once the privacy policy is accepted. When it is not yet accepted and
     * withPopup is true, the policy is shown; accepting it there starts the SDK if init was called.
     */
    public void checkPrivacyPolicy(boolean withPopup) {
        LoggingUtil.v("Called PelradexSDK.checkPrivacyPolicy(boolean withPopup)");
        // An accepted policy is reported as true on every call, and the components start here if
        // init already ran; initComponents ignores any call after the first.
        if (getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
            getPrivacyPolicyCallbacks().privacyPolicyStatus(true);
            if (sdkInitialised) {
                initComponents();
            }
            return;
        }

        // When no popup is wanted, or one is already open from an earlier call, the status is
        // reported as false and nothing is shown.
        if (!withPopup || isShowingPrivacyPolicy) {
            getPrivacyPolicyCallbacks().privacyPolicyStatus(false);
            return;
        }

        // Set before posting, so a second call that arrives before the dialog appears already sees
        // the flag and does not queue another dialog.
        isShowingPrivacyPolicy = true;
        // The texts are read on the calling thread, before the dialog is posted to the main
        // thread.
        final PrivacyPolicy.Settings texts = getPrivacyPolicyTexts();
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Not cancelable and with only the accept button, so the dialog can close only
                // through acceptance.
                new AlertDialog.Builder(context).setTitle(texts.title).setMessage(texts.description).setCancelable(false).setPositiveButton(texts.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting the policy allows personalised content and ads (1 + 2).
                        acceptPrivacyPolicy(3);
                    }
                }).show();
            }
        });
    }

    /**
     * Opens the privacy policy settings screen, where the user chooses personalised content (1)
     * and personalised ads (2); saving stores the sum as the privacy value and counts as accepting
     * the policy.
     */
    public void showPrivacyPolicySettings() {
        LoggingUtil.v("Called PelradexSDK.showPrivacyPolicySettings()");
        // acceptPrivacyPolicy clears this flag once the user saves, which lets checkPrivacyPolicy
        // open its popup again only after that.
        isShowingPrivacyPolicy = true;
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        // NEW_TASK lets the activity start even when the kept context is not an activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void acceptPrivacyPolicy(int privValue) {
        // The flag is cleared first so that checkPrivacyPolicy can show a dialog again. Then the
        // value and acceptance are stored, the "privacyChanged" event carries the value (3 from
        // the popup), and the callback hears true before the components start.
        isShowingPrivacyPolicy = false;
        savePrivValue(privValue);
        getStorageUtil().putBoolean("privacyPolicyStatus2", true);

        Event event = new Event(context);
        event.setName("privacyChanged");
        event.addCustomData("priv", privValue);
        trackEvent(event, null);

        getPrivacyPolicyCallbacks().privacyPolicyStatus(true);
        // Before init, acceptance is only stored, and init later starts the components because the
        // stored status is true.
        if (sdkInitialised) {
            initComponents();
        }
    }

    /**
     * The English texts from the SDK config, or plain defaults when the config has none.
     */
    private PrivacyPolicy.Settings getPrivacyPolicyTexts() {
        // The texts come from the SDK config's spil settings when an English policy with settings
        // exists there.
        PrivacyPolicy privacyPolicy = PelradexConfigManager.getInstance(context).spil.getDefaultEnglishPrivacyPolicy();
        if (privacyPolicy != null && privacyPolicy.settings != null) {
            return privacyPolicy.settings;
        }

        // Fallback used when the config holds no English policy or that policy has no settings.
        PrivacyPolicy.Settings texts = new PrivacyPolicy.Settings();
        texts.title = "Privacy Policy";
        texts.description = "We use your data to personalise the game content and the ads you see.";
        texts.save = "Accept";
        return texts;
    }

    private PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        return initializationOptions != null && initializationOptions.getPrivacyPolicyCallbacks() != null ? initializationOptions.getPrivacyPolicyCallbacks() : privacyPolicyCallbacks;
    }

    /**
     * Asks the user's age once and keeps it. The gate is passed at requiredAge or older; with
     * shouldBlock the question can't be dismissed unanswered.
     */
    public void checkAgeGate(final boolean shouldBlock, final int requiredAge, boolean withPopup) {
        LoggingUtil.v("Called PelradexSDK.checkAgeGate(boolean shouldBlock, int requiredAge, boolean withPopup)");
        // -1 marks an age that was never given. A stored age is reported without asking, even when
        // withPopup is true: a stored 15 with requiredAge 18 reports (false, 15). With no stored
        // age and no popup, the report is (false, -1).
        int age = getStorageUtil().getInt("ageGateAge", -1);
        if (age > -1 || !withPopup) {
            getAgeGateCallbacks().ageGateStatus(age > -1 && age >= requiredAge, age);
            return;
        }

        // While a dialog is open, a second call returns without any callback; only the open dialog
        // reports.
        if (isShowingAgeGate)
            return;

        // Set before posting, so calls made before the dialog appears are also turned away by the
        // check above.
        isShowingAgeGate = true;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final EditText ageInput = new EditText(context);
                ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // With shouldBlock the back key and outside touches cannot close the dialog, so OK
                // is the only way out.
                new AlertDialog.Builder(context).setTitle("How old are you?").setView(ageInput).setCancelable(!shouldBlock).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before a possible re-ask, so the recursive checkAgeGate call is
                        // not stopped by the isShowingAgeGate check.
                        isShowingAgeGate = false;
                        int enteredAge;
                        try {
                            // Spaces are trimmed first. Empty input, or a number too large for an
                            // int such as 99999999999, throws NumberFormatException and opens the
                            // question again.
                            enteredAge = Integer.parseInt(ageInput.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // No valid answer: ask again.
                            checkAgeGate(shouldBlock, requiredAge, true);
                            return;
                        }
                        // Stored before the callback, even when it is below requiredAge, so every
                        // later check reports from storage without asking again.
                        getStorageUtil().putInt("ageGateAge", enteredAge);
                        getAgeGateCallbacks().ageGateStatus(enteredAge >= requiredAge, enteredAge);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only reachable when shouldBlock is false. Nothing is stored, so the next
                        // check with a popup asks again.
                        isShowingAgeGate = false;
                        getAgeGateCallbacks().ageGateStatus(false, -1);
                    }
                }).show();
            }
        });
    }

    private AgeGateCallbacks getAgeGateCallbacks() {
        return initializationOptions != null && initializationOptions.getAgeGateCallbacks() != null ? initializationOptions.getAgeGateCallbacks() : ageGateCallbacks;
    }

    public void requestAllDangerousPermissions() {
        PermissionUtil.requestAllDangerousPermissions(context, true, true, true);
    }

    public void requestPermission(String permission, String rationale, String denyRationale) {
        // A one-entry map, so a single permission goes through the same path as a batch request.
        HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions = new HashMap<>();
        PermissionUtil.PermissionRationaleTemp rationaleTemp = new PermissionUtil.PermissionRationaleTemp();
        rationaleTemp.rationale = rationale;
        rationaleTemp.denyRationale = denyRationale;
        permissions.put(permission, rationaleTemp);
        PermissionUtil.requestPermissions(context, permissions, true, true, true);
    }
    //endregion

    //region Dialogs and web

    public void showNativeDialog(final String title, final String message, final String buttonText) {
        LoggingUtil.v("Called PelradexSDK.showNativeDialog(String title, String message, String buttonText)");
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener on the button means pressing it just closes the dialog.
                new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
            }
        });
    }

    /**
     * Counts each call as one play and asks for a rating once the game was played playsUntilPrompt
     * times over at least daysUntilPrompt days. Rating opens the store page and ends the prompts;
     * "later" starts the count again.
     */
    public void showAppRatePopup(final String title, final String message, final String rateButtonText, final String laterButtonText, int playsUntilPrompt, int daysUntilPrompt) {
        LoggingUtil.v("Called PelradexSDK.showAppRatePopup(String title, String message, String rateButtonText, String laterButtonText, int playsUntilPrompt, int daysUntilPrompt)");
        // Once the user chose to rate, every later call returns here and never counts or prompts
        // again.
        if (getStorageUtil().getBoolean("appRateDone", false))
            return;

        // 0 means no first play was recorded, so the first call records the current time as the
        // start of the waiting period.
        long firstPlay = getStorageUtil().getLong("appRateFirstPlay", 0);
        if (firstPlay == 0) {
            firstPlay = System.currentTimeMillis();
            getStorageUtil().putLong("appRateFirstPlay", firstPlay);
        }
        // Every call counts, including calls made after the prompt was already shown.
        int plays = getStorageUtil().getInt("appRatePlays", 0) + 1;
        getStorageUtil().putInt("appRatePlays", plays);

        // The days are multiplied as a long so the product cannot overflow an int: 3 days gives
        // 259,200,000 ms. With playsUntilPrompt 5, calls 1 to 4 return and call 5 prompts if 3
        // days have passed. Each later call prompts again until a button resets or ends the count.
        if (plays < playsUntilPrompt || System.currentTimeMillis() - firstPlay < daysUntilPrompt * 24L * 60 * 60 * 1000)
            return;

        // Closing the dialog with the back key runs neither button, so the next call prompts
        // again.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(rateButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the store opens, so the prompts end even when no store app
                        // can take the intent.
                        getStorageUtil().putBoolean("appRateDone", true);
                        // The market: scheme opens the store page for this app's package name.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LoggingUtil.e("No store app found to rate the game");
                        }
                    }
                }).setNegativeButton(laterButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets both conditions, so the full plays and days must pass again
                        // before the next prompt.
                        getStorageUtil().putInt("appRatePlays", 0);
                        getStorageUtil().putLong("appRateFirstPlay", System.currentTimeMillis());
                    }
                }).show();
            }
        });
    }

    /**
     * Opens the help center page given under "url" in jsonData in the SDK's web view; the page
     * can read jsonArticles as its event data.
     */
    public void showZendeskWebViewHelpCenter(String jsonData, String jsonArticles) {
        LoggingUtil.v("Called PelradexSDK.showZendeskWebViewHelpCenter(String jsonData, String jsonArticles)");
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            // Bad JSON or a missing "url" throws JSONException. The catch below only logs it, so
            // no web view opens.
            intent.putExtra("webViewUrl", new JSONObject(jsonData).getString("url"));
            intent.putExtra("eventName", "helpcenter");
            intent.putExtra("eventData", jsonArticles);
            // NEW_TASK again lets the web view start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            LoggingUtil.e("Help center data has no url: " + jsonData);
        }
    }
    //endregion
}
