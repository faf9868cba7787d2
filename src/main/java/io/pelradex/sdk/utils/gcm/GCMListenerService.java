/*
 * Receives Firebase Cloud Messaging pushes, parses the JSON in their data payload into a
 * ResponseEvent and passes it to the SDK singleton for processing. It also passes each new
 * registration token to GCMUtils for storage.
 */
package io.pelradex.sdk.utils.gcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

public class GCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("Handling incoming notification");
        try {
            // A push without a data map is only logged.
            if (!message.getData().isEmpty()) {
                // The payload must carry a "message" key whose value is a JSON object string; a
                // missing or non-JSON value throws and is caught below.
                JSONObject gcmMessageObj = new JSONObject(message.getData().get("message"));
                ResponseEvent event = ResponseEvent.Build(gcmMessageObj.toString());
                PelradexSDK.getInstance(this).processResponseEvent(event, null);
            } else {
                LoggingUtil.e("no message found in message");
            }

        } catch (Exception e) {
            // Any failure only prints the stack trace, so a bad push is dropped without reaching
            // the SDK.
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LoggingUtil.i("Received GCM Registration Token: " + token);
        GCMUtils.storeGCM(this, token);
    }
}
