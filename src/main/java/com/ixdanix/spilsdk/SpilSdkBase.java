/*
 * Enriches, sends and routes SDK analytics events, and keeps the shared state that this routing
 * needs. trackEvent sends an event to the server only when the stored privacy flag is true and the
 * name passes the character check. It then adds device, session and user fields through
 * addDefaultParameters and hands the event to a DataSenderJob. Each server response registers the
 * caller's listener under a random key in actionListenerList and is dispatched through
 * processResponseEvent. Separately, and whether or not the event was sent, its custom data is
 * mirrored to Firebase Analytics. trackSpecialEvent turns JSON input into an Event and branches on
 * the name, and a main-looper Handler posts a heartbeat every 60 seconds between
 * startHeartbeatSession and stopHeartbeatSession.
 */
package com.ixdanix.spilsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.DefaultEvents;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.events.internal.AdvertisementEvent;
import com.ixdanix.spilsdk.events.internal.HeartbeatEvent;
import com.ixdanix.spilsdk.events.internal.IAPEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.userdata.UserDataManager;
import com.ixdanix.spilsdk.utils.IAP.IAPUtil;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;
import com.ixdanix.spilsdk.utils.gcm.GCMUtils;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.permissions.PermissionBuilder;
import com.ixdanix.spilsdk.utils.session.SessionUtil;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;
import com.ixdanix.spilsdk.utils.userid.UserIDGenerator;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpilSdkBase {

    /**
     * Created once in the constructor and handed out by getGson, so callers share one instance.
     */
    private final Gson gson;
    protected boolean isAppRunning;
    public DefaultEvents DefaultEvents;
    protected boolean sdkInitialised;
    protected static boolean sdkComponentsInitialised = false;
    public boolean isShowingPrivacyPolicy;
    /**
     * Static, so setEnvironment changes the value for every instance of the class; it starts as
     * PRODUCTION.
     */
    private static SpilEnvironment ENVIRONMENT = SpilEnvironment.PRODUCTION;
    /**
     * In-memory cache of the stored token; while it is null, getSpilToken reads storage again on
     * each call.
     */
    private String spilToken = null;
    /**
     * Insertion-ordered, which lets the cleanup in trackEvent drop the oldest listeners first;
     * entries are keyed by random UUID strings.
     */
    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();
    /**
     * Notified of every response that processResponseEvent handles, in addition to any per-call
     * listener.
     */
    public EventActionListener globalEventActionListener;

    /**
     * Bound to the main looper in the constructor, so the heartbeat runnable runs on the UI
     * thread; runnable is kept so stopHeartbeatSession can remove it.
     */
    private Handler handler;
    private Runnable runnable;

    private StorageUtil storageUtil;


    public Context context;

    SpilSdkBase(Context context) {
        LoggingUtil.v("Called SpilSdkBase.Constructor(Context context)");
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.storageUtil = StorageUtil.getInstance(context);
        gson = new Gson();
        this.DefaultEvents = new DefaultEvents(context);
    }

    /*****************************************************
     * Function for adding default tracking parameters
     *****************************************************/
    private Event addDefaultParameters(Event event)
    {
        // The id is set on the event before it is copied into the "id" field below, so this order
        // must stay.
        event.setEventId(EventManager.getInstance(context).getEventId());
        event.addData("id", event.getEventId());
        event.addData("ts", event.getTimestamp());
        event.addData("deviceId", UserIDGenerator.getUniqueDeviceId(context));
        event.addData("uid", UserIDGenerator.getSpilUserId(context));
        event.addData("gcmId", GCMUtils.getGCMID(context));
        String locale;
        // From API 24 the first entry of the locale list is used; older versions read the single
        // legacy locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0).toString();
        } else {
            locale = context.getResources().getConfiguration().locale.toString();
        }
        event.addData("locale", locale);
        try {
            // If the package cannot be found, the stack trace is printed and appVersion is simply
            // left out of the event.
            event.addData("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        event.addData("apiVersion", "3.1.0");

        // Populate pluginName and pluginVersion if it exists
        String pluginName = getStorageUtil().getString("pluginName", null);
        String pluginVersion = getStorageUtil().getString("pluginVersion", null);
        // Plugin fields are added only when both values are stored; setPluginInformation writes
        // them as a pair.
        if(pluginName != null && pluginVersion != null) {
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }

        event.addData("os", "Android");
        event.addData("osVersion", Build.VERSION.RELEASE);
        event.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        event.addData("packageName", getApplicationPackageName());
        // The zone and DST offsets are in milliseconds and are summed, then turned into minutes: a
        // zone of +1h with DST active gives (3600000 + 3600000) / 60000 = 120, sent as the string
        // "120".
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        int offset = cal.get(Calendar.ZONE_OFFSET);
        event.addData("timezoneOffset", (cal.get(Calendar.DST_OFFSET) + offset)/60000 + "");
        event.addData("tto", SessionUtil.getTotalTimeOpen(context));
        event.addData("sessionId", SessionUtil.getSessionId(context));
        event.addData("sessionDuration", SessionUtil.getSessionDuration());
        event.addData("store", storageUtil.getString("store", null));
        // The advertising id is added only when one is known; otherwise the key is absent rather
        // than null.
        String googleAdId = SpilConfigManager.getInstance(context).getGoogleAdvertisingId();

        if(googleAdId != null)
            event.addData("googleAdvertisingId", googleAdId);

        // externalUserId is added only when user data exists and both provider and userId are
        // non-null, as a JSON object holding those two fields.
        if(UserDataManager.getInstance(context).getUserData() != null) {
            // Read user data info from UserDataManager and add it to the event
            String provider = UserDataManager.getInstance(context).getUserData().getProvider();
            String userId = UserDataManager.getInstance(context).getUserData().getUserID();
            if(provider != null && userId != null) {
                JSONObject eventData = new JSONObject();
                try {
                    eventData.put("provider", provider);
                    eventData.put("userId", userId);
                    event.addData("externalUserId", eventData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return event;
    }

    public void clearLog() {
        LoggingUtil.v("Called SpilSdkBase.clearLog()");
        LoggingUtil.clearLog();
    }

    public String getApplicationPackageName() {
        // A stored name takes priority. Otherwise the context's package name is stored and
        // returned, and with no context an empty string is returned and nothing is stored.
        if(getStorageUtil().getString("SpilApplicationPackageName", null) != null) {
            return getStorageUtil().getString("SpilApplicationPackageName", null);
        } else if(context == null){
            return "";
        } else {
            setApplicationPackageName(context.getPackageName());
            return context.getPackageName();
        }
    }

    public SpilEnvironment getEnvironment()
    {
        return ENVIRONMENT;
    }

    public Gson getGson()
    {
        return gson;
    }

    public String getLog() {
        LoggingUtil.v("Called SpilSdkBase.getLog()");
        return LoggingUtil.getLog();
    }

    public String getSpilToken()
    {
        // If storage holds no token, the cache stays null, so the next call reads storage again.
        if(spilToken != null)
        {
            return spilToken;
        }
        else
        {
            spilToken = storageUtil.getString("spilToken", null);
            return spilToken;
        }
    }

    public String getSpilUID() {
        LoggingUtil.v("Called SpilSdkBase.getSpilUID()");
        return UserIDGenerator.getSpilUserId(context);
    }

    public StorageUtil getStorageUtil()
    {
        // Recreates the StorageUtil lazily if the field is null, so callers can use this getter in
        // place of the field.
        if(storageUtil == null)
        {
            storageUtil = StorageUtil.getInstance(context);
            return storageUtil;
        }
        else
            return storageUtil;
    }

    public boolean isAppRunning() {
        LoggingUtil.v("Called SpilSdkBase.isAppRunning()");
        return this.isAppRunning;
    }

    // React to user response for runtime permission requests
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LoggingUtil.v("Called SpilSdkBase.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        // Passes the result straight to the PermissionBuilder singleton together with this
        // instance's context.
        PermissionBuilder.getInstance().onRequestPermissionResult(context, requestCode, permissions, grantResults);
    }

    public void processIAPPurchaseEvent(Event inputEvent, String skuId) {
        IAPUtil.processIapPurchaseEvent(context, inputEvent, skuId);
    }

    public void processResponseEvent(ResponseEvent responseEvent, final String listenerId) {
        LoggingUtil.v("Called SpilSdk.processResponseEvent(ResponseEvent responseEvent, final String listenerId)");
        EventActionListener listener = null;

        // A null id skips the lookup and leaves listener null, which sends the response down the
        // full-processing branch.
        if (listenerId != null)
            listener = actionListenerList.get(listenerId);

        if (responseEvent != null) {
            LoggingUtil.d("Event Received: " + responseEvent);
            // The first branch runs when there is no listener or the listener does not set
            // skipProcessing, and only there does processData apply the response. For example, a
            // listener with skipProcessing true only gets its callback. Both branches notify the
            // per-call and global listeners and then remove the entry.
            if ((listener != null && !listener.skipProcessing) || listener == null) {
                responseEvent.processData(context);

                if (listener != null) {
                    listener.onResponse(responseEvent);
                }

                if(globalEventActionListener != null) {
                    globalEventActionListener.onResponse(responseEvent);
                }

                actionListenerList.remove(listenerId);

            } else {

                listener.onResponse(responseEvent);

                if(globalEventActionListener != null) {
                    globalEventActionListener.onResponse(responseEvent);
                }

                actionListenerList.remove(listenerId);
            }
        }
    }

    public void sendDataToUnity(String function, String parameter)
    {
        LoggingUtil.v("Called SpilSdk.sendDataToUnity(String methodName, String data)");
        try
        {
            // Sends to the Unity game object named "SpilSDK", calling the given method name with
            // one string argument.
            UnityPlayer.UnitySendMessage("SpilSDK", function, parameter);
        }
        catch (java.lang.NoClassDefFoundError e)
        {
            // The error is caught because the Unity player classes are absent when the SDK runs
            // outside a Unity build.
            LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). " +
                          "This can happen by design and is not necessarily a problem.");
        }
    }

    public void setApplicationPackageName(String packageName) {
        getStorageUtil().putString("SpilApplicationPackageName", packageName);
    }

    public void setEnvironment(SpilEnvironment environment)
    {
        ENVIRONMENT = environment;
    }

    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(context, null);
    }

    public void setManualUUID(String uuid) {
        UserIDGenerator.manualUUIDGeneration(context, uuid);
    }

    public void setPluginInformation(String pluginName, String pluginVersion)
    {
        getStorageUtil().putString("pluginName", pluginName);
        getStorageUtil().putString("pluginVersion", pluginVersion);

    }

    public void setSpilToken(String spilToken)
    {
        this.spilToken = spilToken;

        // A null token removes the stored key, so after a restart getSpilToken also returns null.
        if(this.spilToken != null)
            storageUtil.putString("spilToken", spilToken);
        else
            storageUtil.remove("spilToken");
    }

    protected void startHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.startHeartbeatSession()");
        // The runnable posts itself again after each heartbeat. The first heartbeat comes 60
        // seconds after the start and then repeats every 60 seconds until stopHeartbeatSession
        // removes it.
        runnable = new Runnable() {
            @Override
            public void run() {
                HeartbeatEvent event = new HeartbeatEvent(context);
                event.setName("heartBeat");
                trackEvent(event, null);
                handler.postDelayed(this, 60000); // Run every 60s
            }
        };
        handler.postDelayed(runnable, 60000); // Run every 60s
    }

    protected void stopHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.stopHeartbeatSession()");
        handler.removeCallbacks(runnable);
    }

    public void trackEvent(final Event event) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event)");
        trackEvent(event, null);
    }

    /**
     * Synchronized on this instance, so concurrent callers enrich and enqueue events one at a
     * time.
     */
    public synchronized void trackEvent(final Event event, final EventActionListener actionListener) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event, final EventActionListener actionListener)");
        try {
            // Events reach the server only after privacyPolicyStatus2 is stored as true; otherwise
            // the event is logged and not sent, but the Firebase step below still runs.
            if (getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
                if (!DeviceUtil.isAlphaNumeric(event.getName())) {
                    LoggingUtil.e("Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!");
                } else {
                    LoggingUtil.d("Tracking event: " + event.toString());

                    // addDefaultParameters changes the given event and returns that same object.
                    Event completeEvent = addDefaultParameters(event);

                    // Add the job
                    DataSenderJob dataSenderJob = new DataSenderJob();
                    // The anonymous listener wraps the caller's listener, which may be null; that
                    // null is what processResponseEvent later looks up.
                    dataSenderJob.addJob(context, completeEvent, new EventActionListener() {
                        @Override
                        public void onResponse(ResponseEvent responseEvent) {
                            // Store the listener under a generated key
                            final String listenerKey = UUID.randomUUID().toString();

                            // Free up some memory
                            if (actionListenerList.size() > 100) {
                                // Above 100 entries, the 50 oldest are removed in insertion order;
                                // for example 101 entries drop to 51, and 52 after the put below.
                                int cleanCount = 50;
                                int count = 0;
                                Iterator keysIterator = actionListenerList.keySet().iterator();
                                while (keysIterator.hasNext() && count != cleanCount) {
                                    count++;
                                    keysIterator.next();
                                    keysIterator.remove();
                                }
                            }

                            // Keep Listener in memory
                            actionListenerList.put(listenerKey, actionListener);
                            processResponseEvent(responseEvent, listenerKey);
                        }
                    });
                }
            } else {
                LoggingUtil.e("Spil SDK not initialised! Event with name: " + event.getName() + " will not be sent!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Custom data is copied into a nested "customData" bundle. JSON null becomes the string
        // "null", booleans and strings are copied, numbers are read through getAsInt and stored as
        // ints, and arrays or objects are stored as their JSON text.
        try {
            Bundle firebaseEventBundle = new Bundle();
            Bundle firebaseCustomData = new Bundle();
            Iterator customDataIterator = event.customData.entrySet().iterator();
            while (customDataIterator.hasNext()) {
                Map.Entry<String, JsonElement> data = (Map.Entry) customDataIterator.next();
                if (data.getValue().isJsonNull()) {
                    firebaseCustomData.putString(data.getKey(), "null");
                }
                if (data.getValue().isJsonPrimitive()) {
                    if (data.getValue().getAsJsonPrimitive().isBoolean()) {
                        firebaseCustomData.putBoolean(data.getKey(), data.getValue().getAsJsonPrimitive().getAsBoolean());
                    }
                    if (data.getValue().getAsJsonPrimitive().isString()) {
                        firebaseCustomData.putString(data.getKey(), data.getValue().getAsJsonPrimitive().getAsString());
                    }
                    if (data.getValue().getAsJsonPrimitive().isNumber()) {
                        firebaseCustomData.putInt(data.getKey(), data.getValue().getAsJsonPrimitive().getAsInt());
                    }
                }
                if (data.getValue().isJsonArray() || data.getValue().isJsonObject()) {
                    firebaseCustomData.putString(data.getKey(), data.getValue().toString());
                }
            }
            firebaseEventBundle.putBundle("customData", firebaseCustomData);

            FirebaseAnalytics.getInstance(context).logEvent(event.getName(), firebaseEventBundle);
        } catch (Exception | java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
            LoggingUtil.e("Spil Firebase Module not included! If you want to use Firebase for Dynamic Link, Crash Reporting and Analytics please include the spilsdk-firebase dependency");
        }
    }

    public void trackEventQueued(final Event event, final EventActionListener listener) {
        try {
            // Heartbeats are never queued. Other events are marked queued and passed on as given,
            // with no default parameters added and no privacy check, unlike trackEvent.
            if (event instanceof HeartbeatEvent) {
                LoggingUtil.i("Event cancelled: " + event.toString());
            } else {
                // Set the queued flag to true!
                event.setQueued(true);
                // Add the job to the Queue
                DataSenderJob dataSenderJob = new DataSenderJob();
                dataSenderJob.addJob(context, event, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackSpecialEvent(String eventName, JSONObject data) {
        LoggingUtil.v("Called SpilSdkBase.trackSpecialEvent(String eventName, HashMap<String, String> parameters)");
        LoggingUtil.d("TrackSpecialEvent: " + eventName + " Data: " + data.toString());
        // Create event and add name
        Event event = new Event(context);
        event.setName(eventName);

        // Add both its custom and default data
        try {
            // Keys are read through names() by index, and each value is copied with its own type.
            // Any type not listed, such as JSONObject.NULL, is stored as the placeholder string
            // "INVALID PARAMETER TYPE".
            for (int i = 0; i < data.length(); i++) {
                String key = data.names().getString(i);
                if (data.get(key) instanceof String) {
                    event.addCustomData(key, data.getString(key));
                } else if (data.get(key) instanceof Integer) {
                    event.addCustomData(key, data.getInt(key));
                } else if (data.get(key) instanceof Boolean) {
                    event.addCustomData(key, data.getBoolean(key));
                } else if (data.get(key) instanceof Double) {
                    event.addCustomData(key, data.getDouble(key));
                } else if (data.get(key) instanceof Long) {
                    event.addCustomData(key, data.getLong(key));
                } else if (data.get(key) instanceof JSONObject) {
                    event.addCustomData(key, data.getJSONObject(key));
                } else if (data.get(key) instanceof JSONArray) {
                    event.addCustomData(key, data.getJSONArray(key));
                } else {
                    event.addCustomData(key, "INVALID PARAMETER TYPE");
                }
            }

            // If the event was the IAPPurchase event
            if(eventName.toLowerCase().trim().equals("iappurchased")) {
                IAPEvent iapEvent = new IAPEvent(context);
                iapEvent.setIAPPurchasedEvent();
                // The IAPEvent gets the same customData object as the event built above, not a
                // copy.
                iapEvent.customData = event.customData;

                // Check if it was an IAP event so we can process the data
                final String skuId = iapEvent.getCustomDataAsString("skuId");
                final String transactionId = iapEvent.getCustomDataAsString("transactionId");

                // Without both skuId and transactionId it is not an event that needs calculation.
                // Generally means it is a "test" item from google play
                if (skuId == null || transactionId == null) {
                    LoggingUtil.d("iappurchased detected in test mode");
                    trackEvent(iapEvent, new EventActionListener() {
                        @Override
                        public void onResponse(ResponseEvent responseEvent) {
                            sendDataToUnity("OnResponseReceived", responseEvent.toJSONString(false));
                        }
                    });
                } else {
                    LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + skuId + "\"");
                    processIAPPurchaseEvent(iapEvent, skuId);
                }
            } else if(eventName.toLowerCase().trim().equals("updateplayerdata")) {
                // Cast Json String to JSONObject...
                if (event.customData.has("wallet")) {
                    try {
                        JSONObject wallet = new JSONObject(event.getCustomDataAsString("wallet"));
                        event.customData.remove("wallet");
                        event.addCustomData("wallet", wallet);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (event.customData.has("inventory")) {
                    try {
                        JSONObject inventory = new JSONObject(event.getCustomDataAsString("inventory"));
                        event.customData.remove("inventory");
                        event.addCustomData("inventory", inventory);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // If tracking only mode is enabled -> set it as a boolean
                event.addCustomData("trackingOnly", event.getCustomDataAsBoolean("trackingOnly"));
                trackEvent(event, null);
            } else if(eventName.toLowerCase().trim().equals("requestrewardvideo")) {
                // The reward-video branch builds a new AdvertisementEvent and does not carry over
                // the supplied data.
                AdvertisementEvent advertisementEvent = new AdvertisementEvent(context);
                advertisementEvent.setRequestRewardVideo();
                trackEvent(advertisementEvent, null);
            } else {
                // Every other event is tracked with a listener that forwards the response to Unity
                // as a JSON string.
                trackEvent(event, new EventActionListener() {
                    @Override
                    public void onResponse(ResponseEvent responseEvent) {
                        sendDataToUnity("OnResponseReceived", responseEvent.toJSONString(false));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
