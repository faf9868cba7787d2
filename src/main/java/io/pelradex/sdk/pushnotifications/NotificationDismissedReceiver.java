package io.pelradex.sdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.notification.PelradexNotification;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Receives the delete intent of a shown push notification. The stored entry with that
 * notification id is marked dismissed, so processing it later skips the opened event and the store
 * page but still hands over its rewards.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so a stored notification with id 0 would then be marked
        // dismissed.
        int notificationId = intent.getIntExtra("creationId", 0);
        String uniqueNotificationID = intent.getStringExtra("uniqueNotificationID");

        LoggingUtil.d("Notification dismissed with id: " + notificationId);

        String json = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
        // When nothing is stored, no list is written and only the event below can be sent.
        if (json != null) {
            Type type = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            ArrayList<PelradexNotification> notifications = PelradexSDK.getInstance(context).getGson().fromJson(json, type);

            // Every entry with this id is marked, not only the first one.
            for (PelradexNotification notification : notifications) {
                if (notification.id == notificationId) {
                    notification.dismissed = true;
                }
            }

            PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(notifications));
        }

        // The dismissed event needs the unique id. Without it, only the stored flag changes.
        if (uniqueNotificationID != null) {
            NotificationManager.sendNotificationEvent(context, uniqueNotificationID, "notificationDismissed", false, "remote");
        }
    }
}
