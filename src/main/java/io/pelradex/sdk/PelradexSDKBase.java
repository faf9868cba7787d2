package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.models.performance.PerformanceMetric;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.thread.PelradexHandlerThread;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PelradexSDKBase {
    private final Gson gson;
    public Context context;
    public boolean firebaseInitialised;
    public Handler handler;
    public EventActionListener globalEventActionListener;
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();
    public InitializationOptions initializationOptions;
    public String appVersion = "0.0.0";
    public Handler mainThreadHandler;
    public boolean isShowingPrivacyPolicy;
    public boolean isShowingAgeGate;
    protected boolean sdkInitialised;
    protected static boolean sdkComponentsInitialised;
    protected static boolean sdkFeaturesInitialised;
    protected boolean isAppRunning;
    protected PelradexHandlerThread handlerThread;
    private static PelradexEnvironment ENVIRONMENT = PelradexEnvironment.PRODUCTION;
    private StorageUtil storageUtil;
    private Runnable heartbeatRunnable;
    private Runnable performanceRunnable;
    private String pelradexToken = null;
    private boolean isUnitTesting;

    protected boolean isCoppaSet = false;
    protected boolean coppaEnabled = false;

    public HashMap<String, String> externalIds = new HashMap<>();

    /**
     * Starts the background handler thread and a main-looper handler. Storage and Gson are created
     * before FeaturesUtil.initFeaturesInformation, which is given both.
     */
    PelradexSDKBase(Context context) {
        LoggingUtil.v("Called PelradexSDKBase.Constructor(Context context)");
        this.context = context;
        handlerThread = new PelradexHandlerThread("PelradexHandlerThread");
        handlerThread.setContext(context);
        handlerThread.start();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        storageUtil = StorageUtil.getInstance(context);
        gson = new Gson();

        // If the package lookup throws, appVersion keeps its "0.0.0" default.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        FeaturesUtil.initFeaturesInformation(storageUtil, gson);
    }

    /**
     * ENVIRONMENT is static, so it is shared by every instance in the process.
     */
    public PelradexEnvironment getEnvironment() {
        return ENVIRONMENT;
    }

    /**
     * Sets the environment that allows the builds to use different endpoints
     *
     * @param env Environment to use
     */
    public void setEnvironment(PelradexEnvironment env) {
        // Affects all instances, since the field is static.
        ENVIRONMENT = env;
    }

    /**
     * Allows you to set a developer defined unique identifier.
     */
    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(context, null);
    }

    public void setManualUUID(String uuid) {
        UserIDGenerator.manualUUIDGeneration(context, uuid);
    }

    /**
     * Gets the unique Pelradex User's ID for the current session.
     *
     * @return The user's unique Pelradex-User ID.
     */
    public String getPelradexUID() {
        LoggingUtil.v("Called PelradexSDKBase.getPelradexUID()");
        return UserIDGenerator.getPelradexUserId(context);
    }

    /**
     * Can be used to check if the application is currently running
     *
     * @return True if running and false if not
     */
    public boolean isAppRunning() {
        LoggingUtil.v("Called PelradexSDKBase.isAppRunning()");
        return isAppRunning;
    }

    public String getFirebaseInstanceId() {
        LoggingUtil.v("Called PelradexSDKBase.getFirebaseInstanceId()");
        return UserIDGenerator.getFirebaseInstanceId();
    }

    /**
     * Only a non-null token is cached. While storage holds none, every call reads storage again.
     */
    public String getPelradexToken() {
        if (pelradexToken != null)
            return pelradexToken;

        pelradexToken = storageUtil.getString("spilToken", null);
        return pelradexToken;
    }

    /**
     * A null token removes the stored key rather than storing null, so the next read also returns
     * null.
     */
    public void setPelradexToken(String pelradexToken) {
        this.pelradexToken = pelradexToken;
        if (pelradexToken != null)
            storageUtil.putString("spilToken", pelradexToken);
        else
            storageUtil.remove("spilToken");
    }

    public void setGlobalEventActionListener(EventActionListener globalEventActionListener) {
        this.globalEventActionListener = globalEventActionListener;
    }

    /**
     * The stored flag is read once and then cached in coppaEnabled, which setCoppaEnabled keeps
     * up to date.
     */
    public boolean isCoppaEnabled() {
        if (isCoppaSet)
            return coppaEnabled;

        coppaEnabled = storageUtil.getBoolean("coppaEnabled", false);
        isCoppaSet = true;

        return coppaEnabled;
    }

    public void setCoppaEnabled(boolean enabled) {
        storageUtil.putBoolean("coppaEnabled", enabled);
        coppaEnabled = enabled;
    }

    public InitializationOptions getInitializationOptions() {
        return initializationOptions;
    }

    public void setPluginInformation(String pluginName, String pluginVersion) {
        getStorageUtil().putString("pluginName", pluginName);
        getStorageUtil().putString("pluginVersion", pluginVersion);
    }

    /**
     * Starts the Heartbeat timer
     */
    protected void startHeartbeatSession() {
        LoggingUtil.v("Called PelradexSDKBase.startHeartbeatSession()");
        try {
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    HeartbeatEvent heartbeatEvent = new HeartbeatEvent(context);
                    heartbeatEvent.setHeartBeat();

                    //Get the latest statistic recorded for the performance metrics every minute
                    try {
                        ArrayList<PerformanceMetric> performanceStatistics = PerformanceUtil.getInstance(context).populatePerformanceMetrics();
                        heartbeatEvent.addCustomData("metrics", new JSONArray(gson.toJson(performanceStatistics)));
                    } catch (Exception ignore) {
                    }

                    trackEvent(heartbeatEvent, null);
                    // Metrics are cleared only after tracking, so each heartbeat carries only the
                    // samples taken since the previous one.
                    PerformanceUtil.getInstance(context).clearMetrics();

                    // The handler is checked again on every run, so a handler set later takes over
                    // from the next beat.
                    if (handler != null)
                        handler.postDelayed(heartbeatRunnable, 60000);
                    else if (mainThreadHandler != null)
                        mainThreadHandler.postDelayed(heartbeatRunnable, 60000);
                }
            };

            if (handler != null)
                handler.postDelayed(heartbeatRunnable, 60000);
            else if (mainThreadHandler != null)
                mainThreadHandler.postDelayed(heartbeatRunnable, 60000);
        } catch (NullPointerException npe) {
            //Swallow Exception
        }
    }

    /**
     * Takes one sample immediately, then one every 9900 ms. That is about six samples per 60 s
     * heartbeat (60000 / 9900 ≈ 6.06).
     */
    protected void startPerformanceTracking() {
        LoggingUtil.v("Called PelradexSDKBase.startPerformanceTracking()");
        if (handler != null) {
            //Get the first statistic recorded for the performance metrics
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PerformanceUtil.getInstance(context).recordPerformanceStats();
                }
            });
        }

        performanceRunnable = new Runnable() {
            @Override
            public void run() {
                PerformanceUtil.getInstance(context).recordPerformanceStats();

                handler.postDelayed(this, 9900);
            }
        };

        if (handler != null)
            handler.postDelayed(performanceRunnable, 9900);
    }

    /**
     * Stops the Heartbeat timer.
     */
    protected void stopHeartbeatSession() {
        LoggingUtil.v("Called PelradexSDKBase.stopHeartbeatSession()");
        if (handler != null) {
            handler.removeCallbacks(heartbeatRunnable);
            return;
        } else if (mainThreadHandler != null)
            mainThreadHandler.removeCallbacks(heartbeatRunnable);
    }

    /**
     * Removal is done only on handler, the only handler the performance runnable is posted to.
     */
    protected void stopPerformanceTracking() {
        LoggingUtil.v("Called PelradexSDKBase.stopPerformanceTracking()");
        if (handler != null) {
            handler.removeCallbacks(performanceRunnable);
        }
    }

    public boolean isUnitTesting() {
        return isUnitTesting;
    }

    public void setUnitTesting(boolean unitTesting) {
        isUnitTesting = unitTesting;
    }

    /**
     * Gets the Pelradex Log for debugging
     *
     * @return The Pelradex Log for debugging
     */
    public String getLog() {
        LoggingUtil.v("Called PelradexSDKBase.getLog()");
        return LoggingUtil.getLog();
    }

    /**
     * Clears the log at the point of execution
     */
    public void clearLog() {
        LoggingUtil.v("Called PelradexSDKBase.clearLog()");
        LoggingUtil.clearLog();
    }

    /**
     * Track an event with no EventActionListener.
     *
     * @param event The Event that is going to be tracked.
     */
    public void trackEvent(final Event event) {
        LoggingUtil.v("Called PelradexSDKBase.trackEvent(final Event event)");
        trackEvent(event, null);
    }

    /**
     * Track an event with an EventActionListener attached.
     *
     * @param event       The event that is going to be processed
     * @param actionListener The Listener that will be attached to this specific event
     */
    public synchronized void trackEvent(final Event event, EventActionListener actionListener) {
        LoggingUtil.v("Called PelradexSDKBase.trackEvent(final Event event, final EventActionListener actionListener)");
        EventManager.getInstance(context).trackEvent(event, actionListener);
    }

    public void trackEventQueued(Event event, EventActionListener actionListener) {
        EventManager.getInstance(context).trackEventQueued(event, actionListener);
    }

    /**
     * Tracks a special event by name through the EventManager.
     *
     * @param eventName           The event name that you want to track.
     * @param eventData           The JSON data for the Special Event.
     * @param eventActionListener The Listener that will be attached to this specific event
     */
    public void trackSpecialEvent(String eventName, JSONObject eventData, EventActionListener eventActionListener) {
        LoggingUtil.v("Called PelradexSDKBase.trackSpecialEvent(String eventName, JSONObject parameters, EventActionListener eventActionListener)");
        LoggingUtil.d("TrackSpecialEvent: " + eventName + " Data: " + eventData.toString());
        EventManager.getInstance(context).trackSpecialEvent(eventName, eventData, eventActionListener);
    }

    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called PelradexSDKBase.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PermissionBuilder.getInstance().onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    /**
     * Passes a purchase event on to the IAP handling.
     *
     * @param purchaseEvent The purchase event that was sent in
     */
    public void processIAPPurchaseEvent(final Event purchaseEvent, final String listenerId) {
        IAPUtil.processIapPurchaseEvent(context, purchaseEvent, listenerId);
    }

    /**
     * Passes a response event from the server on to the EventManager.
     *
     * @param responseEvent The response event that was sent in from the server
     */
    public void processResponseEvent(final ResponseEvent responseEvent, final String listenerId) {
        LoggingUtil.v("Called PelradexSDK.processResponseEvent(ResponseEvent responseEvent, final String listenerId)");
        EventManager.getInstance(context).processResponseEvent(responseEvent, listenerId);
    }

    /**
     * Pushes a message to unity.
     *
     * @param methodName The method name from the interface that is being sent back to unity
     * @param message    The message that is being sent back to unity
     */
    public void sendDataToUnity(String methodName, String message) {
        LoggingUtil.v("Called PelradexSDK.sendDataToUnity(String methodName, String data)");
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", methodName, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
        }
    }

    /**
     * Gets the stored Application package name, storing the context's package name if none is set
     *
     * @return The Application package name
     */
    public String getApplicationPackageName() {
        //If it is not null return as normal
        if (getStorageUtil().getString("SpilApplicationPackageName", null) != null) {
            return getStorageUtil().getString("SpilApplicationPackageName", null);
        } else {
            if (context == null)
                return "";

            setApplicationPackageName(context.getPackageName());
            return context.getPackageName();
        }
    }

    /**
     * Sets the application package name in the store.
     *
     * @param applicationPackageName The application package name
     */
    public void setApplicationPackageName(String applicationPackageName) {
        //Set the Spil Application package name
        getStorageUtil().putString("SpilApplicationPackageName", applicationPackageName);
    }

    /**
     * Created lazily if the field is null.
     */
    public StorageUtil getStorageUtil() {
        if (storageUtil != null)
            return storageUtil;
        else {
            storageUtil = StorageUtil.getInstance(context);
            return storageUtil;
        }
    }

    public Gson getGson() {
        return gson;
    }

    /*
    Check the feature versions of the specified feature
     */
    public long getFeatureVersionId(final String featureKey) {
        return FeaturesUtil.getFeaturesVersionId(featureKey);
    }

} //End PelradexSDKBase Class
