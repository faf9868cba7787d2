/*
 * Wraps a generic response to the "initialize" action. On construction it pulls the optional
 * uidChange and gameVersion objects out of the response and copies name, type, action and data
 * from the source event. processData later hands each captured object to InitializationManager.
 */
package com.ixdanix.spilsdk.events.response;

import android.content.Context;

import com.ixdanix.spilsdk.initialization.InitializationManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

public class InitializeSdkResponseEvent extends ResponseEvent {
    /*	|------------------------------------------------------------------------
	 *	| Variables
	 *	|------------------------------------------------------------------------
	 */

    JSONObject uidChange, gameVersion;

    /*	|------------------------------------------------------------------------
	 *	| Constructors
	 *	|------------------------------------------------------------------------
	 */

    InitializeSdkResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called InitializeSdkResponseEvent.InitializeSdkResponseEvent(ResponseEvent responseEvent)");

        // Any exception, such as a non-object value under either key, is printed. Fields set
        // before the failure keep their values, and name, type, action and data are then not
        // copied.
        try {
            // Quickly parse config response data and store as JSON objects to be processed later
            if (responseEvent.responseData != null &&
                    responseEvent.getAction().equals("initialize")) {
                // Both keys are optional, and a missing key leaves its field null. The pull only
                // happens when the action is exactly "initialize", so for other actions both
                // fields stay null.
                if (responseEvent.responseData.has("uidChange")) {
                    uidChange = responseEvent.responseData.getJSONObject("uidChange");
                }
                if (responseEvent.responseData.has("gameVersion")) {
                    gameVersion = responseEvent.responseData.getJSONObject("gameVersion");
                }
            }

            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*	|------------------------------------------------------------------------
     *	| Getters
     *	|------------------------------------------------------------------------
     */

    public JSONObject getGameVersion() { return gameVersion; }
    public JSONObject getUidChange() { return uidChange; }

    /*	|------------------------------------------------------------------------
	 *	| Data processing
	 *	|------------------------------------------------------------------------
	 */

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");

        // The uid change is handed over before the game version status. Each call happens only for
        // a field that was captured in the constructor, so a response with neither key does
        // nothing here.
        if (uidChange != null) {
            InitializationManager.processUidChange(context, uidChange);
        }
        if (gameVersion != null) {
            InitializationManager.processGameVersionStatus(context, gameVersion);
        }
    }
}
