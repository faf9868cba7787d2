/*
 * Handles server-driven user id changes and game version status. processUidChange stores a pending
 * change in a static field and, 10 s later on the main thread, asks the game through
 * userIdChangeRequest. confirmUserIdChange applies that pending change, resets SDK data, tracks a
 * userChange event and then clears the field. Both paths share the field, so a confirmation only
 * has an effect between storing and clearing. initializeSdk only tracks an event named through
 * setInitializeSdk.
 */
package com.ixdanix.spilsdk.initialization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.internal.InitializeSdkEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.userid.UserIDGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializationManager {

    /**
     * Pending uid change from the latest response. It is null when none has arrived or after a
     * successful confirmation.
     */
    private static JSONObject uidChange;

    public static void confirmUserIdChange(Context context) {
        // With no stored change there is nothing to confirm, so calling this first is a no-op.
        if (uidChange == null) {
            return;
        }

        try {
            String targetUid = uidChange.getString("targetUid");
            // The old id is read before manualUUIDGeneration replaces it, so the tracked event can
            // report both the old and the new id.
            String currentId = SpilSdk.getInstance(context).getSpilUID();
            UserIDGenerator.manualUUIDGeneration(context, targetUid);
            SpilSdk.getInstance(context).resetData();

            // Tracking uid change event
            InitializeSdkEvent uidChangeEvent = new InitializeSdkEvent(context);
            uidChangeEvent.setUserChanged();
            uidChangeEvent.addCustomData("oldUid", currentId);
            uidChangeEvent.addCustomData("newUid", targetUid);
            SpilSdk.getInstance(context).trackEvent(uidChangeEvent, null);

            // The game is told the change is complete only after the new id is set, the data is
            // reset and the event is handed to trackEvent.
            SpilSdk.getInstance(context).getInitializationDataCallbacks().userIdChangeCompleted();

            // The field is cleared last, so a JSONException from a missing targetUid leaves the
            // change pending.
            uidChange = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initializeSdk(final Context context) {
        LoggingUtil.v("Called ConfigManager.requestConfig(Context context)");
        InitializeSdkEvent initializeSdkEvent = new InitializeSdkEvent(context);
        initializeSdkEvent.setInitializeSdk();

        SpilSdk.getInstance(context).trackEvent(initializeSdkEvent, null);
    }

    public static void processGameVersionStatus(Context context, JSONObject gameVersion) {
        // Without an "update" key no callback fires.
        if (gameVersion.has("update")) {
            try {
                String status = gameVersion.getString("update");

                SpilSdk.getInstance(context).getInitializationDataCallbacks().gameVersionStatus(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void processUidChange(final Context context, final JSONObject uidChange) {
        // The change is stored before the key check, so a change without targetUid is still
        // pending for confirmUserIdChange, but no request is scheduled for it.
        InitializationManager.uidChange = uidChange;

        if (InitializationManager.uidChange.has("targetUid")) {
            // The request callback fires on the main thread 10000 ms (10 s) later. It reads the
            // static field at that time, not the parameter, so a change stored in between is what
            // gets reported, and a change already confirmed in between is not requested again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (InitializationManager.uidChange == null) {
                        return;
                    }

                    try {
                        String targetUid = InitializationManager.uidChange.getString("targetUid");

                        SpilSdk.getInstance(context).getInitializationDataCallbacks().userIdChangeRequest(targetUid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 10000);
        }
    }
}
