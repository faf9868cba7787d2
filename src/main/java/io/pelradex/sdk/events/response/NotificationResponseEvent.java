package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * A push message (GCMListenerService builds it from the message's JSON). Action "show" carries a
 * notification to show (title, message, uniqueNotificationID, imageUrl, type, color, and an action
 * with its notificationData or destination); action "hidden" is only tracked as received.
 */
public class NotificationResponseEvent extends ResponseEvent {

    /**
     * No parsing happens here. The data is copied as received.
     */
    NotificationResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called NotificationResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for NotificationResponseEvent");
        // The action is lowercased and trimmed. Actions other than show and hidden are ignored.
        switch (getAction().toLowerCase().trim()) {
            case "show":
                // Both cases pass the raw JSON object, and NotificationManager reads the fields
                // itself.
                NotificationManager.processNotificationForShowing(context, responseData);
                break;
            case "hidden":
                NotificationManager.processNotificationForHidden(context, responseData);
                break;
        }
    }
}
