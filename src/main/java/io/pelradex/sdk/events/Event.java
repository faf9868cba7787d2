/*
 * Holds one SDK event as a name plus two Gson payload objects, data and customData, along with an
 * id, timestamp, queued flag, retry reason and the SDK token. Callers build an event with the
 * Context constructor and fill it with the overloaded add methods. The typed getters read values
 * back and turn a missing key or a failed conversion into a default value and a log line instead
 * of an exception. handleNetworkError is an empty hook that subclasses override, using the
 * isNetworkErrorHandled flag so each event reports a failure once.
 */
package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {
    public JsonObject customData;
    public JsonObject data;
    /**
     * Static, so setTAG changes the tag seen by every Event and subclass instance.
     */
    private static String TAG = "Event";
    private long eventId;
    /**
     * Used only to turn org.json values into Gson trees by reparsing their text; both constructors
     * set it.
     */
    private JsonParser jsonParser;
    /**
     * Set by the subclass overrides of handleNetworkError after reporting, so a second network
     * failure for the same event does not report again.
     */
    private boolean isNetworkErrorHandled = false;
    private String name;
    private boolean queued;
    private String retryReason;
    private String spilToken;
    private long timestamp;

    /**
     * Sets only the parser, so data, customData, spilToken and retryReason all start null. The add
     * methods create the payload objects on demand.
     */
    public Event() {
        jsonParser = new JsonParser();
    }

    /**
     * Stamps the creation time in milliseconds, starts unqueued with an empty retry reason so
     * hasRetryReason is false, and copies the token from the SDK singleton for this context.
     */
    public Event(Context context) {
        data = new JsonObject();
        customData = new JsonObject();
        timestamp = System.currentTimeMillis();
        queued = false;
        jsonParser = new JsonParser();
        retryReason = "";
        spilToken = PelradexSDK.getInstance(context).getPelradexToken();
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String TAG) {
        LoggingUtil.v("Called Event.setTAG(String TAG)");
        Event.TAG = TAG;
    }

    /**
     * Each addCustomData overload creates customData lazily, then stores the value under key and
     * replaces any earlier value for that key. Any exception is logged and swallowed, so a failed
     * add leaves at most a new empty object behind.
     */
    public void addCustomData(String key, double value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, int value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, long value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JsonArray value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.add(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JsonObject value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.add(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, String value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * Serialises the org.json array and parses the text back, so later changes to jsonArray do not
     * reach the stored copy; a null array throws inside the try and is only logged.
     */
    public void addCustomData(String key, JSONArray jsonArray) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            JsonArray value = (JsonArray) jsonParser.parse(jsonArray.toString());
            customData.add(key, value);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JSONObject jsonObject) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }

            JsonObject value = (JsonObject) jsonParser.parse(jsonObject.toString());
            customData.add(key, value);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, boolean value) {
        try {
            if (customData == null) {
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * addData overloads follow the same lazy-create, overwrite and log-on-failure rules but write
     * to data; with no int variant, addData(key, 5) widens to this long overload.
     */
    public void addData(String key, long value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, String value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, JSONArray jsonArray) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            JsonArray value = (JsonArray) jsonParser.parse(jsonArray.toString());
            data.add(key, value);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, JSONObject jsonObject) {
        try {
            if (data == null) {
                data = new JsonObject();
            }

            JsonObject value = (JsonObject) jsonParser.parse(jsonObject.toString());
            data.add(key, value);

        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, boolean value) {
        try {
            if (data == null) {
                data = new JsonObject();
            }
            data.addProperty(key, value);
        } catch (Exception e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    /**
     * Returns false when customData is null, the key is absent or the value cannot be read as a
     * boolean; a string value goes through Boolean.parseBoolean, so "true" gives true and "yes"
     * gives false.
     */
    public boolean getCustomDataAsBoolean(String key) {
        try {
            if (customData != null && customData.has(key)) {
                return customData.get(key).getAsBoolean();
            }
            return false;
        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns 0 both for a missing key and for a failed conversion, so a stored 0 and an absent
     * key look alike. Gson parses numeric strings, so "7" reads back as 7, and a stored 2.9 is
     * truncated to 2.
     */
    public int getCustomDataAsInt(String key) {
        try {
            if (customData != null && customData.has(key)) {
                return customData.get(key).getAsInt();
            }
            return 0;
        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns null when absent; numbers and booleans come back as text, for example 5 as "5",
     * while an object value throws and is turned into null.
     */
    public String getCustomDataAsString(String key) {
        try {
            if (customData != null && customData.has(key)) {
                return customData.get(key).getAsString();
            }
            return null;
        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
            return null;
        }
    }

    public String getData(String key) {
        try {
            if (data != null && data.has(key)) {
                return data.get(key).getAsString();
            }
            return null;
        } catch (Exception e) {
            LoggingUtil.e("error getting data " + e.getMessage());
            return null;
        }
    }

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getRetryReason() {
        return retryReason;
    }

    public String getSpilToken() {
        return spilToken;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Empty in the base class; AdvertisementEvent and MoreAppsEvent override it to tell the app an
     * ad is unavailable.
     */
    public void handleNetworkError(Context context) {

    }

    /**
     * True for any value other than the empty string, including null, which is what retryReason
     * holds after the no-arg constructor.
     */
    public boolean hasRetryReason() {
        return !"".equals(retryReason);
    }

    public boolean isNetworkErrorHandled() {
        return isNetworkErrorHandled;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkErrorHandled(boolean networkErrorHandled) {
        isNetworkErrorHandled = networkErrorHandled;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setRetryReason(String retryReason) {
        LoggingUtil.d("Event setRetryReason: "+retryReason);
        this.retryReason = retryReason;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The local shadows the field and stays an empty string when the field is null, so the
        // output ends with customData= rather than customData=null.
        String customData = "";
        if (this.customData != null) {
            customData = this.customData.toString();
        }
        // Locale.ENGLISH keeps the %d timestamp in ASCII digits whatever the device locale.
        return String.format(Locale.ENGLISH, "Event: name=%s, id=%s, queued=%b, ts=%d, retryReason=%s, customData=%s", name, eventId, queued, timestamp, retryReason, customData);
    }
}
