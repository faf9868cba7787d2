/*
 * Turns a JSON response string into a ResponseEvent by copying the required name and the optional
 * type, action, message, data, ids, segments and serviceData, then rewraps the event in a subclass
 * chosen by its type. Storing ids also records each key's long value in FeaturesUtil as a feature
 * version id. The event can be written back as compact or indented JSON, as a readable key=value
 * string, or as a notification-shaped JSON string built from the eventData entry of responseData.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.util.Log;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEvent extends Event {
    private static String TAG = ResponseEvent.class.getSimpleName();

    public JSONObject ids;
    private String action;
    private String type;
    private String segments;
    private String serviceData;
    private String message;
    public JSONObject responseData;

    /**
     * All strings start empty and both JSON objects start empty, so the getters return null only
     * after a setter stores null.
     */
    public ResponseEvent() {
        super();
        this.responseData = new JSONObject();
        this.ids = new JSONObject();
        this.action = "";
        this.type = "";
        this.message = "";
        this.segments = "";
        this.serviceData = "";
    }

    /**
     * If the string is not valid JSON, event is still null and null is returned. An exception
     * after the event exists, such as a missing "name", is logged and the partly filled base event
     * is returned.
     */
    public static ResponseEvent Build(String response) {
        LoggingUtil.v("Called ResponseEvent.Build(String jsonString) : " + response);

        ResponseEvent event = null;
        try {
            JSONObject responseObj = new JSONObject(response);
            event = new ResponseEvent();
            // getString throws JSONException when the key is absent, so "name" is the only key a
            // response must have.
            event.setName(responseObj.getString("name"));

            if (responseObj.has("type")) {
                event.setType(responseObj.getString("type"));
            }

            if (responseObj.has("action")) {
                event.setAction(responseObj.getString("action"));
            }

            if (responseObj.has("message")) {
                event.setMessage(responseObj.getString("message"));
            }

            if (responseObj.has("data")) {
                event.responseData = responseObj.getJSONObject("data");
            }

            if (responseObj.has("ids")) {
                event.setIds(responseObj.getJSONObject("ids"));
            }

            if (responseObj.has("segments")) {
                event.setSegments(responseObj.getString("segments"));
            }

            if (responseObj.has("serviceData")) {
                event.setServiceData(responseObj.getString("serviceData"));
            }

            // Type defaults to "", which matches no case, so a response without a type stays a
            // plain ResponseEvent. Matching ignores case and surrounding spaces: " IAP " becomes
            // "iap" and yields an IAPResponseEvent. Each subclass is built from the parsed base
            // event.
            switch (event.getType().toLowerCase(Locale.ROOT).trim()) {
                case "sdk":
                    event = new InitializeSDKResponseEvent(event);
                    break;
                case "moreapps":
                    event = new MoreAppsResponseEvent(event);
                    break;
                case "playerdata":
                    event = new PlayerDataResponseEvent(event);
                    break;
                case "missions":
                    event = new MissionResponseEvent(event);
                    break;
                case "missiondata":
                    event = new MissionDataResponseEvent(event);
                    break;
                case "iap":
                    event = new IAPResponseEvent(event);
                    break;
                case "authentication":
                    event = new SocialLoginResponseEvent(event);
                    break;
                case "overlay":
                    event = new OverlayResponseEvent(event);
                    break;
                case "notification":
                    event = new NotificationResponseEvent(event);
                    break;
                case "advertisement":
                    event = new AdvertisementResponseEvent(event);
                    break;
                case "promotions":
                    event = new PromotionsResponseEvent(event);
                    break;
                case "tieredevent":
                    event = new TieredResponseEvent(event);
                    break;
                case "assetbundles":
                    event = new AssetBundlesResponseEvent(event);
                    break;
                case "gamestate":
                    event = new GameStateResponseEvent(event);
                    break;
                case "gameconfig":
                    event = new ConfigResponseEvent(event);
                    break;
                case "userdata":
                    event = new UserDataResponseEvent(event);
                    break;
                case "gamedata":
                    event = new GameDataResponseEvent(event);
                    break;
                case "reward":
                    event = new RewardResponseEvent(event);
                    break;
                case "serverdata":
                    event = new ServerDataResponseEvent(event);
                    break;
            }

        } catch (Exception e) {
            // A null response fails in the JSONObject constructor and also ends up here; the log
            // then shows "Null" in place of the value.
            String logmessage = "Error building response event: " + e.getMessage();
            logmessage += "\nFrom response value: " + ((response == null || response.isEmpty()) ? "Null" : response);

            LoggingUtil.e(logmessage);
        }

        return event;
    }

    /**
     * Stores value under key in responseData and replaces any entry with the same key; a
     * JSONException is only printed.
     */
    @Override
    public void addData(String key, JSONObject value) {
        try {
            this.responseData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAction() {
        return action;
    }

    public JSONObject getIds() {
        return ids;
    }

    public String getMessage() {
        return message;
    }

    public String getSegments() {
        return segments;
    }

    public String getServiceData() {
        return serviceData;
    }

    public String getType() {
        return type;
    }

    /**
     * Does nothing here; the subclasses chosen in Build may override it.
     */
    public void processData(Context context) {
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * ids is assigned before the empty check, so an empty object still replaces the previous one.
     * Each value is read as a long: {"shop": 3} calls setFeatureVersionId("shop", 3). A value that
     * cannot be read as a long throws, which skips the remaining keys.
     */
    public void setIds(JSONObject value) {
        this.ids = value;

        if (value.length() == 0) {
            return;
        }

        try {

            //run setFeatureIdMethod for each feature
            for (int i = 0; i < value.names().length(); i++) {
                //fill in features dictionary
                FeaturesUtil.setFeatureVersionId(value.names().getString(i), value.getLong(value.names().getString(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSegments(String segments) {
        this.segments = segments;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Writes only name, action, type and data; ids, segments, serviceData and message are left
     * out. When formated is true, toString(1) indents each nested level by one space. Any
     * exception gives "".
     */
    public String toJSONString(boolean formated) {
        LoggingUtil.v("Called ResponseEvent.toJSONString()");

        JSONObject json;
        try {
            json = new JSONObject();
            json.put("name", getName());
            json.put("action", getAction());
            json.put("type", getType());
            json.put("data", this.responseData);

            if (formated) {

                return json.toString(1);
            }

            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "cannot parse response event to json " + e.getMessage());
            return "";
        }
    }

    @Override
    public String toString() {
        LoggingUtil.v("Called ResponseEvent.toString()");
        return "name=" + getName() + "; action=" + getAction()
                + "; type=" + getType()
                + "; ids=" + getIds()
                + "; segments=" + getSegments()
                + "; serviceData=" + getServiceData()
                + "; data=" + this.responseData.toString();
    }

    /**
     * Android's JSONObject.get throws JSONException for a missing key, so without "eventData" the
     * catch runs and "" is returned. notifDataJson is never null, so data is always wrapped as
     * {"eventData":...}: name "n", action "a", type "notification" and eventData {"x":1} give
     * {"name":"n","action":"a","type":"notification","data":{"eventData":{"x":1}}}.
     */
    public String toStringNotification() {
        String notifDataJson = "";

        try {
            if (this.responseData.get("eventData") != null) {
                notifDataJson = this.responseData.get("eventData").toString();
            }

            return "{" + '"' + "name" + '"' + ":" + '"' + getName() + '"' + ","
                    + '"' + "action" + '"' + ":" + '"' + getAction() + '"' + ","
                    + '"' + "type" + '"' + ":" + '"' + getType() + '"' + ","
                    + '"' + "data" + '"' + ":" + (notifDataJson != null ? ("{" + '"' + "eventData" + '"' + ':' + notifDataJson) + "}" : "{}")
                    + "}";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
