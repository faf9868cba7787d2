/*
 * Builds, enriches, stores and sends analytics events, and hands server responses back to
 * listeners. trackEvent checks a stored privacy flag and the event name, then adds device, session
 * and user fields through addDefaultParameters. It then posts a NetworkJob on an SDK handler; the
 * job's callback registers the caller's listener under a fresh UUID and passes the response to
 * PelradexSDK.processResponseEvent. Events that are not reserved are also copied to Firebase
 * Analytics as Bundles built from their custom data. Events can be kept in numbered storage
 * buckets of JSON lists, with the bucket count held in a static field and mirrored in storage,
 * while a capped list of recently sent events is loaded at construction and written back by
 * saveRecentEvents. trackSpecialEvent turns a JSONObject into custom data and sends a few names to
 * their own event types.
 */
package io.pelradex.sdk.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.internal.AdvertisementEvent;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.device.DeviceUtil;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.LimitedSizeQueue;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; its constructor and methods go through PelradexSDK's storage and Gson,
 * so PelradexSDK must be usable before the first getInstance call.
 */
public class EventManager {
	
	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance; resetEventManager sets it back to null so the next getInstance builds a new one
	 * that reloads persisted state.
	 */
	private static volatile EventManager mInstance = null;
	
	// Lock for thread safety
	private static final Object lock = new Object(); 
	
	// Local application context
	private Context context;
	
	// Recently sent events, persisted between sessions
	private LimitedSizeQueue<Event> recentSentEvents;
	
	// In memory list persist IAP events for in-app validation
	private LimitedSizeQueue<Event> recentIAPEvents;

	/**
	 * Number of the highest persistence bucket in use, starting at 1. Being static, it keeps its
	 * value across resetEventManager until the next constructor reloads it from
	 * spilSDKPersistenceSize; addToPersistenceEventDataList raises it and
	 * clearPersistenceEventDataList lowers it, each writing the new value back to storage.
	 */
	private static int persistenceListBucketSize;
	
	/**
	 * Runs once per instance, from getInstance. It loads the persisted recent-sent list and the
	 * bucket count, while the IAP list always starts empty with capacity 50 and is not restored
	 * from storage.
	 */
	private EventManager(Context context) {
		// Whatever context getInstance first receives is kept for the life of the instance; later
		// getInstance calls with other contexts return this same instance.
		this.context = context;

		recentSentEvents = retrieveRecentEvents();
		persistenceListBucketSize = getPersistenceListSize();

		//Init new empty list
		recentIAPEvents = new LimitedSizeQueue<Event>(50);
	}

	/**
	 * Adds the common fields to the given event and returns that same object. Each call takes a
	 * new persistent id from getEventId, so calling it twice on one event gives it two ids.
	 * deviceId, googleAdvertisingId and androidId are added only when COPPA mode is off.
	 */
	@SuppressLint("HardwareIds")
	private Event addDefaultParameters(Event newEvent) {

		// Current Event Id
		newEvent.setEventId(EventManager.getInstance(context).getEventId());
		// The id comes through the singleton's getEventId, so every event draws from one
		// synchronized, persisted counter.
		newEvent.addData("id", newEvent.getEventId());

		// Current Event Time
		newEvent.addData("ts", newEvent.getTimestamp());

		// Device Unique ID
		if (!PelradexSDK.getInstance(context).isCoppaEnabled()){
			newEvent.addData("deviceId", UserIDGenerator.getUniqueDeviceId(context));
		}
		
		// User ID
		newEvent.addData("uid", UserIDGenerator.getPelradexUserId(context));
		
		// Push Notification ID
		newEvent.addData("gcmId", GCMUtils.getGCMID(context));
		
		// Locale
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From API 24 the first entry of the locale list is used; older versions fall back to
			// the single locale field, giving a form such as en_US.
			newEvent.addData("locale", context.getResources().getConfiguration().getLocales().get(0).toString());
		} else {
			newEvent.addData("locale", context.getResources().getConfiguration().locale.toString());
		}
		
		// App version
		newEvent.addData("appVersion", PelradexSDK.getInstance(context).appVersion);

		// API version
		newEvent.addData("apiVersion", 	"3.9.1");
		
		// Middleware Name
		String middlewareName = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginName", null);
		String middlewareVersion = PelradexSDK.getInstance(context).getStorageUtil().getString("pluginVersion", null);
		
		// Both plugin values must be stored for either to be sent; a name without a version is
		// dropped.
		if (middlewareName != null && middlewareVersion != null){
			newEvent.addData("pluginName", 		middlewareName);
			newEvent.addData("pluginVersion", 	middlewareVersion);
		}
		
		// OS Type
		newEvent.addData("os", 		"Android");
		
		// OS Version
		newEvent.addData("osVersion", 	android.os.Build.VERSION.RELEASE);
		
		// Model
		newEvent.addData("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
		
		// App package name
		newEvent.addData("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
		
		// Timezone Offset
		Calendar cal = Calendar.getInstance(TimeZone.getDefault()); 
		// Raw zone offset plus daylight saving offset, in milliseconds; dividing by 60000 gives
		// minutes. For example, a zone one hour ahead during summer time gives 3600000 + 3600000 =
		// 7200000 ms, sent as the string 120.
		int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		newEvent.addData("timezoneOffset", 	""+(offset/60000));
		
		// total time open for current app version
		newEvent.addData("tto", SessionUtil.getTotalTimeOpen(context));

        // session id
        newEvent.addData("sessionId", SessionUtil.getSessionId(context));

        // session duration
        newEvent.addData("sessionDuration", SessionUtil.getSessionDuration());

		// Passed to addData even when nothing is stored under the store key, in which case the
		// value is null.
		newEvent.addData("store", PelradexSDK.getInstance(context).getStorageUtil().getString("store", null));

		String googleAdvertisingId = PelradexConfigManager.getInstance(context).getGoogleAdvertisingId();
		if (googleAdvertisingId != null && !PelradexSDK.getInstance(context).isCoppaEnabled()){
			newEvent.addData("googleAdvertisingId", googleAdvertisingId);
		}

		try {
			if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
				// A NullPointerException while reading ANDROID_ID is swallowed, so the event still
				// goes out without this field.
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				newEvent.addData("androidId", androidId);
			}
		}
		catch (NullPointerException npe){

		}

		// Add external user data
		if (UserDataManager.getInstance(context).getUserData() != null) {
			String provider = UserDataManager.getInstance(context).getUserData().getProvider();
			String userId = UserDataManager.getInstance(context).getUserData().getUserID();

			// The externalUserId object is sent only when both provider and id are set; a
			// JSONException while building it is printed and the field is skipped.
			if (provider != null && userId != null) {
				try {
					JSONObject externalUserId = new JSONObject();
					externalUserId.put("provider", provider);
					externalUserId.put("userId", userId);
					newEvent.addData("externalUserId", externalUserId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		

		// Add external user id to all events if set
		try {
			// Each entry of PelradexSDK.externalIds becomes a {provider, id} object; an empty map
			// still sends an empty array.
			JSONArray externalIds = new JSONArray();
			for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
				JSONObject externalId = new JSONObject();
				externalId.put("provider", entry.getKey());
				externalId.put("id", entry.getValue());
				externalIds.put(externalId);
			}
			newEvent.addData("externalIds", externalIds);
		} catch (JSONException e) {

		}

		return newEvent;
	}

	/**
	 * Recursively turns a Gson tree into a Bundle for Firebase. Objects keep their keys, and
	 * arrays use key_0, key_1 and so on by position. Booleans stay booleans, numbers become longs
	 * (2.7 is stored as 2), strings shorter than 100 characters are kept and longer ones are left
	 * out, JSON null becomes the string null, and nested arrays or objects become child bundles.
	 */
	private Bundle getFirebaseBundleFromJson(final JsonElement json) {
		// Main bundle to convert the json object to
		Bundle bundle = new Bundle();

		// If the parameter json is a object iterate through it
		if (json.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				if (entry.getValue().isJsonNull())
					bundle.putString(entry.getKey(), "null");
				if (entry.getValue().isJsonPrimitive()) {
					if (entry.getValue().getAsJsonPrimitive().isBoolean())
						bundle.putBoolean(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsBoolean());
					else if (entry.getValue().getAsJsonPrimitive().isString() && entry.getValue().getAsJsonPrimitive().getAsString().length() < 100)
						bundle.putString(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsString());
					else if (entry.getValue().getAsJsonPrimitive().isNumber())
						bundle.putLong(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsLong());
				}
				// If the entry is an array or object, add it to the current
				// bundle as a nested bundle
				if (entry.getValue().isJsonArray() || entry.getValue().isJsonObject()) {
					// The recursion goes as deep as the JSON nesting.
					Bundle childBundle = getFirebaseBundleFromJson(entry.getValue());
					bundle.putBundle(entry.getKey(), childBundle);
				}
			}
		}
		// If the parameter json is a array iterate through it
		else if (json.isJsonArray()) {
			// index moves forward for every element, including long strings that are skipped, so
			// each key name keeps the element's position in the array.
			int index = 0;
			for (JsonElement element : json.getAsJsonArray()) {
				String key = "key_" + index;

				if (element.isJsonNull())
					bundle.putString(key, "null");
				if (element.isJsonPrimitive()) {
					if (element.getAsJsonPrimitive().isBoolean())
						bundle.putBoolean(key, element.getAsJsonPrimitive().getAsBoolean());
					else if (element.getAsJsonPrimitive().isString() && element.getAsJsonPrimitive().getAsString().length() < 100)
						bundle.putString(key, element.getAsJsonPrimitive().getAsString());
					else if (element.getAsJsonPrimitive().isNumber())
						bundle.putLong(key, element.getAsJsonPrimitive().getAsLong());
				}
				// If the element is an array or object, add it to the current
				// bundle as a nested bundle
				if (element.isJsonArray() || element.isJsonObject()) {
					bundle.putBundle(key, getFirebaseBundleFromJson(element));
				}
				index++;
			}
		}
		// A primitive or null passed at top level falls through both branches and yields an empty
		// bundle.
		return bundle;
	}
	
	/*
	 * Singleton instance of EventManager
	 */
	public static EventManager getInstance(Context context) {
		// The first check avoids locking once the instance exists; the second check, inside the
		// lock, stops two threads that both saw null from creating two instances.
		if (mInstance == null) {
			synchronized(lock) {
				if (mInstance == null) {
					mInstance = new EventManager(context);
				}
			}
		} 
		
		return mInstance;
	}

	/**
	 * Names of events the SDK sends itself; trackEvent skips the Firebase copy for these. Matching
	 * is exact and case-sensitive, so heartbeat does not match heartBeat.
	 */
	public static boolean isReservedEvent(Event event){
		String name = event.getName();

		return 	name.equals("advertisementInit") ||
				name.equals("requestRewardVideo") ||
				name.equals("requestInterstitial") ||
				name.equals("requestAssetBundles") ||
				name.equals("requestConfig") ||
				name.equals("requestGameData") ||
				name.equals("setCurrencyLimit") ||
				name.equals("setItemLimit") ||
				name.equals("heartBeat") ||
				name.equals("validateSubscription") ||
				name.equals("initializeSdk") ||
				name.equals("userChange") ||
				name.equals("requestMissionConfig") ||
				name.equals("updateUserMissionData") ||
				name.equals("requestMoreApps") ||
				name.equals("requestSplashscreen") ||
				name.equals("requestDailyBonus") ||
				name.equals("droppedSplashscreen") ||
				name.equals("requestPromotions") ||
				name.equals("showPromotionScreen") ||
				name.equals("boughtPromotion") ||
				name.equals("claimToken") ||
				name.equals("requestServerTime") ||
				name.equals("userLogin") ||
				name.equals("userLogout") ||
				name.equals("userPlayAsGuest") ||
				name.equals("requestTieredEvents") ||
				name.equals("updateTieredEventProgress") ||
				name.equals("claimTierReward") ||
				name.equals("showTieredEventProgress") ||
				name.equals("requestUserData") ||
				name.equals("mergeUserData") ||
				name.equals("requestOtherUsersGameState") ||
				name.equals("updateGameState") ||
				name.equals("updatePlayerData") ||
				name.equals("advertisementInitialized") ||
				name.equals("bannerAvailable") ||
				name.equals("bannerDidClick") ||
				name.equals("bannerDidDisplay") ||
				name.equals("bannerDidHide") ||
				name.equals("bannerRequested") ||
				name.equals("bannerNotAvailable") ||
				name.equals("bannerDidNotDisplay") ||
				name.equals("bannerDidMonetize") ||
				name.equals("interstitialAvailable") ||
				name.equals("interstitialDidClick") ||
				name.equals("interstitialDidDisplay") ||
				name.equals("interstitialRequested") ||
				name.equals("interstitialNotAvailable") ||
				name.equals("interstitialDidNotDisplay") ||
				name.equals("interstitialDidClose") ||
				name.equals("interstitialDidMonetize") ||
				name.equals("rewardedVideoAvailable") ||
				name.equals("rewardedVideoDidClick") ||
				name.equals("rewardedVideoDidDisplay") ||
				name.equals("rewardedVideoRequested") ||
				name.equals("rewardedVideoNotAvailable") ||
				name.equals("rewardedVideoDidNotDisplay") ||
				name.equals("rewardedVideoDidClose") ||
				name.equals("rewardedVideoDidDismiss") ||
				name.equals("rewardedVideoDidClickPlay") ||
				name.equals("rewardedVideoDidMonetize") ||
				name.equals("install") ||
				name.equals("update") ||
				name.equals("privacyChanged") ||
				name.equals("sessionStart") ||
				name.equals("sessionStop") ||
				name.equals("error");
	}
	

	// Retrieve recent events from persistent storage
	private LimitedSizeQueue<Event> retrieveRecentEvents() {
		// Capacity 100. The stored JSON list is read into Events with Gson; a missing key or
		// malformed JSON gives an empty list instead of an error.
		LimitedSizeQueue<Event> recentEvents = new LimitedSizeQueue<Event>(100);

		String eventListJSON = 	PelradexSDK.getInstance(context).getStorageUtil().getString("spilSDKRecentEventList", null);
		ArrayList<Event> recentList = new ArrayList<Event>();
		
		if (eventListJSON != null) {
			try {
				recentList = PelradexSDK.getInstance(context).getGson().fromJson(eventListJSON, new TypeToken<ArrayList<Event>>(){}.getType());
			} catch (JsonSyntaxException e) {
				recentList = new ArrayList<Event>();
			}
		} 

		// The loaded list replaces the queue's own backing list.
		recentEvents.list = recentList;
		
		return recentEvents;
	}
	
	// Adds the given event to the persistent list 
	public synchronized void addToPersistenceEventDataList(Event event) {
		// Appends to the current highest bucket. A bucket accepts new events while it holds at
		// most 50, so it can reach 51. After that, the full bucket is stored again unchanged, the
		// bucket number goes up by one and is saved, and the event starts a new single-element
		// bucket. For example, if bucket 1 holds 51 events, the event goes to bucket 2 and
		// spilSDKPersistenceSize becomes 2.
		ArrayList<Event> persistantEventList = getPersistenceEventsList(persistenceListBucketSize);

		if (persistantEventList.size() < 51) {
			persistantEventList.add(event);
			savePersistenceEventsList(persistantEventList, persistenceListBucketSize);
		} else {
			savePersistenceEventsList(persistantEventList, persistenceListBucketSize);
			persistenceListBucketSize++;
			// Saving the count lets a later constructor, through getPersistenceListSize, start
			// from the new bucket.
			PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);

			ArrayList<Event> list = new ArrayList<>();
			list.add(event);
			savePersistenceEventsList(list, persistenceListBucketSize);
		}
	}

	// Adds the given event to the recent sent events list
	public synchronized void addToRecentSentEvents(Event event) {
		// Adds to memory only; saveRecentEvents must run for the event to persist.
		getRecentSentEvents().add(event);
	}

	/**
	 * Empties the caller's in-memory list and deletes that bucket's storage key, then lowers the
	 * bucket count by one but never below 1. The count drops whatever index was cleared.
	 */
	public synchronized void clearPersistenceEventDataList(ArrayList<Event> list, int index){
		list.clear();
		PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + index);

		if (persistenceListBucketSize > 1) {
			persistenceListBucketSize--;
			PelradexSDK.getInstance(context).getStorageUtil().putInt("spilSDKPersistenceSize", persistenceListBucketSize);
		}
	}

	// Return next event id
	public synchronized long getEventId() {
		// Read, then increment, under the instance lock, so callers on this instance get distinct
		// ids. The first id returned is 0, after which the stored value is 1.
		long id = PelradexSDK.getInstance(context).getStorageUtil().getLong("eventId", 0);
		PelradexSDK.getInstance(context).getStorageUtil().putLong("eventId", id + 1);
		
		return id;
	}

	//Retrieve event list from persistence
	public synchronized ArrayList<Event> getPersistenceEventsList(int index) {
		try {
			// A missing key and malformed JSON both give an empty list. A java.lang.Error during
			// the read, such as OutOfMemoryError on a very large string, also deletes that
			// bucket's key, so the next read starts fresh.
			String eventListJSON = PelradexSDK.getInstance(context).getStorageUtil()	.getString("spilSDKPersistenceSpilEvents" + index, null);

			if (eventListJSON != null) {
				try {
					return PelradexSDK.getInstance(context).getGson().fromJson(eventListJSON, new TypeToken<ArrayList<Event>>(){}.getType());
				} catch (JsonSyntaxException e) {
					return new ArrayList<Event>();
				}
			}

			return new ArrayList<Event>();



		} catch (java.lang.Error e) {
			e.printStackTrace();
			ArrayList<Event> list = new ArrayList<>();
			PelradexSDK.getInstance(context).getStorageUtil().remove("spilSDKPersistenceSpilEvents" + index);
			return list;
		}

	}

	// Retrieve the number of persistence buckets
	public synchronized int getPersistenceListSize() {
		// Defaults to 1 when nothing is stored, so bucket numbers start at 1.
		return PelradexSDK.getInstance(context).getStorageUtil().getInt("spilSDKPersistenceSize", 1);
	}

	// Gets recent IAP events for IAP validation and duplicate checking
	public LimitedSizeQueue<Event> getRecentIAPEvents() {
		// Puts back an empty list if the queue's list was set to null, so callers can iterate it
		// without a null check.
		if (recentIAPEvents.list == null) {
			recentIAPEvents.list = new ArrayList<Event>();
		}
		return recentIAPEvents;
	}

	public synchronized LimitedSizeQueue<Event> getRecentSentEvents() {
		return recentSentEvents;
	}

	// Return next send id
	public long getSendId() {
		// Same read-then-increment scheme as getEventId, on its own sendId key and starting at 0;
		// this method is not synchronized.
		long id = PelradexSDK.getInstance(context).getStorageUtil().getLong("sendId", 0);
		PelradexSDK.getInstance(context).getStorageUtil().putLong("sendId", id + 1);
		
		return id;
	}

	/**
	 * Finds the listener stored under actionId in PelradexSDK.actionListenerList. Unless that
	 * listener sets skipProcessing, the response first updates local data through processData and
	 * then reaches the specific listener and the global one; with skipProcessing set, only the two
	 * listeners run. A null response does nothing and leaves the entry registered.
	 */
	public void processResponseEvent(ResponseEvent responseEvent, String actionId) {
		EventActionListener actionListener = null; // Action Listener which is called after this event is processed

		// Look up the listener registered for this action
		if (actionId != null) {
			actionListener = PelradexSDK.getInstance(context).actionListenerList.get(actionId);
		}

		if (responseEvent != null) {
			LoggingUtil.d("Event Received: " + responseEvent);

			// Reads as: no listener, or a listener that does not skip processing.
			if (actionListener != null && actionListener.skipProcessing == false || actionListener == null) {

				/*
				 * Update local saved data from response
				 */
				responseEvent.processData(context);

				/*
				 * Check if there is a pending listener for this response 
				 * if yes, execute the listener
				 */
				if (actionListener != null) {
					actionListener.onResponse(responseEvent);
				}

				/*
				 * Execute the global listener for this response
				 */
				if (PelradexSDK.getInstance(context).globalEventActionListener != null) {
					PelradexSDK.getInstance(context).globalEventActionListener.onResponse(responseEvent);
				}
			} else {
				actionListener.onResponse(responseEvent);

				/*
				 * Execute the global listener for this response
				 */
				if (PelradexSDK.getInstance(context).globalEventActionListener != null) {
					PelradexSDK.getInstance(context).globalEventActionListener.onResponse(responseEvent);
				}
			}
		
			// Removing the entry after dispatch means each actionId is served once.
			PelradexSDK.getInstance(context).actionListenerList.remove(actionId);
		}
	}
	
	/*
	 *  Reset Event Manager
	 */
	public void resetEventManager() {
		// Drops only the singleton reference; recent events not yet saved are not written, and the
		// static bucket count keeps its value until the next constructor reloads it.
		mInstance = null;
	}
	
	//Save the given list into the persistent storage
	public synchronized void savePersistenceEventsList(ArrayList<Event> list, int bucket) {
		try {
			String json = PelradexSDK.getInstance(context).getGson().toJson(list);
			PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + bucket, json);
		} catch (Error | Exception e) {
			e.printStackTrace();
			list.clear();
			String json = PelradexSDK.getInstance(context).getGson().toJson(list);
			PelradexSDK.getInstance(context).getStorageUtil().putString("spilSDKPersistenceSpilEvents" + bucket, json);
		}
	}

	// Save recent events to persistent storage
	public synchronized void saveRecentEvents() {
		// Only the backing list is serialized, not the capacity; retrieveRecentEvents rebuilds the
		// queue with capacity 100.
		PelradexSDK.getInstance(context).getStorageUtil().putString(
				"spilSDKRecentEventList", 
				PelradexSDK.getInstance(context).getGson().toJson(recentSentEvents.list));
	}
	
	// Sets the recent IAP events for IAP validation and duplicate checking
	public void setRecentIAPEvents(LimitedSizeQueue<Event> recentIAPEvents) {
		// Replaces the whole queue; a queue whose list is null is accepted because
		// getRecentIAPEvents recreates that list.
		this.recentIAPEvents = recentIAPEvents;
	}

	/**
	 * Works in two independent parts. The first sends to the backend only when
	 * privacyPolicyStatus2 is stored true and DeviceUtil.isAlphaNumeric accepts the name;
	 * otherwise it logs and does not send. The second copies events that are not reserved to
	 * Firebase when firebaseInitialised is set. It runs even when the first part refused to send,
	 * except when no handler exists, which returns early.
	 */
	public void trackEvent(final Event eventP, final EventActionListener actionListener) {
		try {
			// Validate event name - should only have a-zA-Z0-9, - and _ characters
			final Event event;

			if (!PelradexSDK.getInstance(context).getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
				String details = "Pelradex SDK not initialised! Event with name: " + eventP.getName() + " will not be sent!";
				LoggingUtil.e(details);
			} else if (!DeviceUtil.isAlphaNumeric(eventP.getName())) {
				String details = "Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!";
				LoggingUtil.e(details);
			} else {
				LoggingUtil.d("Tracking event: " + eventP.toString());

				// Add all default parameters to the event before commit
				event = addDefaultParameters(eventP);

				// handler is tried first and mainThreadHandler second; apart from the handler, the
				// two branches are identical.
				if (PelradexSDK.getInstance(context).handler != null) {
					PelradexSDK.getInstance(context).handler.post(new Runnable() {
						@Override
						public void run() {
							EventActionListener eventActionListener = new EventActionListener() {
								@Override
								public void onResponse(ResponseEvent responseEvent) {
									// A new UUID for each response is the key under which the
									// caller's listener is stored, so
									// PelradexSDK.processResponseEvent can look it up.
									final String actionId = UUID.randomUUID().toString();
									// Keeps the shared map bounded. Once it holds more than 100
									// entries, the first 50 in its iteration order are removed
									// before the new entry goes in; for example, 101 entries
									// become 51, then 52.
									if (PelradexSDK.getInstance(context).actionListenerList.size() > 100) {
										int count = 0;
										Iterator iterator = PelradexSDK.getInstance(context).actionListenerList.keySet().iterator();
										while (iterator.hasNext() && count != 50) {
											count++;
											iterator.next();
											iterator.remove();
										}
									}
									PelradexSDK.getInstance(context).actionListenerList.put(actionId, actionListener);
									PelradexSDK.getInstance(context).processResponseEvent(responseEvent, actionId);
								}
							};
							// NetworkJob gets this wrapper, not the caller's listener, so the
							// listener is registered only when a response reaches the wrapper.
							new NetworkJob().addJob(context, event, eventActionListener);
						}
					});
				} else if (PelradexSDK.getInstance(context).mainThreadHandler != null) {
					PelradexSDK.getInstance(context).mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							EventActionListener eventActionListener = new EventActionListener() {
								@Override
								public void onResponse(ResponseEvent responseEvent) {
									final String actionId = UUID.randomUUID().toString();
									if (PelradexSDK.getInstance(context).actionListenerList.size() > 100) {
										int count = 0;
										Iterator iterator = PelradexSDK.getInstance(context).actionListenerList.keySet().iterator();
										while (iterator.hasNext() && count != 50) {
											count++;
											iterator.next();
											iterator.remove();
										}
									}
									PelradexSDK.getInstance(context).actionListenerList.put(actionId, actionListener);
									PelradexSDK.getInstance(context).processResponseEvent(responseEvent, actionId);
								}
							};
							new NetworkJob().addJob(context, event, eventActionListener);
						}
					});
				} else {
					// Returning here also skips the Firebase part, so the event is not copied
					// there either.
					LoggingUtil.e("Error sending event due to sending thread not being present: " + event.getName());
					return;
				}
			}
		} catch (Exception e) {
			// Any exception from the checks or from addDefaultParameters is printed, and the
			// Firebase part still runs.
			e.printStackTrace();
		}

		try {
			// check if it is an reserved event and if firebase is enabled
			if (PelradexSDK.getInstance(context).firebaseInitialised && !isReservedEvent(eventP)) {
				Bundle bundle = new Bundle();
				for (Map.Entry<String, JsonElement> entry : eventP.customData.entrySet()) {
					if (entry.getValue().isJsonNull())
						bundle.putString(entry.getKey(), "null");
					if (entry.getValue().isJsonPrimitive()) {
						if (entry.getValue().getAsJsonPrimitive().isBoolean())
							bundle.putBoolean(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsBoolean());
						else if (entry.getValue().getAsJsonPrimitive().isString() && entry.getValue().getAsJsonPrimitive().getAsString().length() < 100)
							bundle.putString(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsString());
						else if (entry.getValue().getAsJsonPrimitive().isNumber())
							bundle.putLong(entry.getKey(), entry.getValue().getAsJsonPrimitive().getAsLong());
					}
					// && binds tighter than ||, so this reads as a non-empty array or any object;
					// an empty top-level array is left out instead of becoming an empty child
					// bundle.
					if (entry.getValue().isJsonArray() && entry.getValue().getAsJsonArray().size() > 0 || entry.getValue().isJsonObject()) {
						Bundle childBundle = getFirebaseBundleFromJson(entry.getValue());
						bundle.putBundle(entry.getKey(), childBundle);
					}
				}
				FirebaseAnalytics.getInstance(context).logEvent(eventP.getName(), bundle);
				LoggingUtil.d("PelradexSDK Firebase Event: ###" + eventP.getName() + "### With Params: " + eventP.customData.toString());
			}
		} catch (Exception | NoClassDefFoundError e) {
			e.printStackTrace();
			LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
		}
	}
	
	/**
	 * Passes the event straight to NetworkJob, marked as queued, with no privacy check, name check
	 * or default parameters. HeartbeatEvent instances are dropped with an info log.
	 */
	public void trackEventQueued(final Event event, final EventActionListener actionListener) {
		try{
			if(!(event instanceof HeartbeatEvent)){
				event.setQueued(true);
				new NetworkJob().addJob(context, event, actionListener);
			}else{
				LoggingUtil.i("Event cancelled: " + event.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies every top-level value of data into custom data according to its runtime type; other
	 * types, such as JSONObject.NULL, are stored as the text INVALID PARAMETER TYPE. The trimmed,
	 * lower-cased name then chooses a path: iappurchased, updateplayerdata, requestrewardvideo or
	 * the default.
	 */
	public void trackSpecialEvent(final String eventName, final JSONObject data, final EventActionListener eventActionListener){
		Event event = new Event(context);
		event.setName(eventName);

		try {
			for (int i = 0 ; i < data.length(); i++) {
				// With an empty object the loop never runs, so names() is not called.
				String keyName = data.names().getString(i);
				if(data.get(keyName) instanceof String){
					event.addCustomData(keyName, data.getString(keyName));
				} else if(data.get(keyName) instanceof Integer){
					event.addCustomData(keyName, data.getInt(keyName));
				} else if(data.get(keyName) instanceof Boolean){
					event.addCustomData(keyName, data.getBoolean(keyName));
				} else if(data.get(keyName) instanceof Double){
					event.addCustomData(keyName, data.getDouble(keyName));
				} else if(data.get(keyName) instanceof Long){
					event.addCustomData(keyName, data.getLong(keyName));
				} else if(data.get(keyName) instanceof JSONObject){
					event.addCustomData(keyName, data.getJSONObject(keyName));
				} else if(data.get(keyName) instanceof JSONArray){
					event.addCustomData(keyName, data.getJSONArray(keyName));
				} else {
					event.addCustomData(keyName, "INVALID PARAMETER TYPE");
				}
			}

			// Locale.ROOT makes the lower-casing independent of the device locale.
			if(eventName.toLowerCase(Locale.ROOT).trim().equals("iappurchased")){
				IAPEvent iAPEvent = new IAPEvent(context);
				iAPEvent.setIAPPurchasedEvent();
				// The IAP event shares the same customData object, not a copy.
				iAPEvent.customData = event.customData;

				// With both skuId and transactionId present, the purchase goes to
				// PelradexSDK.processIAPPurchaseEvent; otherwise the IAP event is sent directly
				// through trackEvent.
				if(iAPEvent.getCustomDataAsString("skuId") != null && iAPEvent.getCustomDataAsString("transactionId") != null){
					String sku = iAPEvent.getCustomDataAsString("skuId");
					LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + sku + "\"");

					PelradexSDK.getInstance(context).processIAPPurchaseEvent(iAPEvent, sku);
				} else {
					LoggingUtil.d("iappurchased detected in test mode");

					trackEvent(iAPEvent, new EventActionListener() {
						@Override
						public void onResponse(ResponseEvent responseEvent) {
							if(eventActionListener != null) {
								eventActionListener.onResponse(responseEvent);
							}

							// Each response is also forwarded through sendDataToUnity as
							// OnResponseReceived, after the caller's listener if one was given.
							PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", responseEvent.toJSONString(false));
						}
					});
				}
			} else if(eventName.toLowerCase().trim().equals("updateplayerdata")) {

				// wallet and inventory are read as text and parsed again, so they are sent as
				// nested objects. The old value is removed only after parsing succeeds, so text
				// that does not parse stays as it was.
				if(event.customData.has("wallet")) {
					JSONObject wallet;
					try {
						wallet = new JSONObject(event.getCustomDataAsString("wallet"));
						event.customData.remove("wallet");
						event.addCustomData("wallet", wallet);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if(event.customData.has("inventory")) {
					JSONObject inventory;
					try {
						inventory = new JSONObject(event.getCustomDataAsString("inventory"));
						event.customData.remove("inventory");
						event.addCustomData("inventory", inventory);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Re-adds trackingOnly with the value getCustomDataAsBoolean reads for it.
				event.addCustomData("trackingOnly", event.getCustomDataAsBoolean("trackingOnly"));
				trackEvent(event, eventActionListener);
			} else if(eventName.toLowerCase().trim().equals("requestrewardvideo")){
				// The request is built as a new AdvertisementEvent, so custom data copied from
				// data is not sent on this path.
				AdvertisementEvent rewardVideoEvent = new AdvertisementEvent(context);
				rewardVideoEvent.setRequestRewardVideo();
				trackEvent(rewardVideoEvent, eventActionListener);
			} else {
				// Default path: the response goes to the caller's listener, if any, and is then
				// forwarded through sendDataToUnity.
				trackEvent(event, new EventActionListener() {
					@Override
					public void onResponse(ResponseEvent responseEvent) {
						if(eventActionListener != null) {
							eventActionListener.onResponse(responseEvent);
						}

						PelradexSDK.getInstance(context).sendDataToUnity("OnResponseReceived", responseEvent.toJSONString(false));
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
