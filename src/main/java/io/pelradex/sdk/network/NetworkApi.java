/*
 * Sends one Event to the backend as a form-encoded body and reports the result. sendEvent wraps
 * the blocking NetworkCall.makeNetworkCall in an Observable that emits the response once and
 * completes, or signals the error. dataSenderObserver is the consumer for it: on a response it
 * records the event among recent sent events, builds a ResponseEvent and hands it to the action
 * listener; on completion it counts down the optional latch and clears the context. getApiUrl and
 * getEventPayload build the target and the body from the SDK environment, config and storage.
 * Because the context is nulled on completion, one instance serves a single send.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class NetworkApi {

    private Context context;
    private Event event;
    private EventActionListener actionListener;
    /**
     * Optional; when set, it is counted down only in onComplete, so a thread waiting on it is not
     * released when the send errors.
     */
    private CountDownLatch countDownLatch;

    NetworkApi(Context context, Event event, EventActionListener actionListener) {
        this.context = context;
        this.event = event;
        this.actionListener = actionListener;
    }

    private static String URLEncode(String encode) throws UnsupportedEncodingException {
        return URLEncoder.encode(encode, "UTF-8");
    }

    /**
     * Only the name, timestamp and queued flag are copied into a fresh Event; the data and custom
     * data are not kept in the recent list.
     */
    void addToRecentEvents() {
        Event recentEvent = new Event(context);
        recentEvent.setName(event.getName());
        recentEvent.setTimestamp(event.getTimestamp());
        recentEvent.setQueued(event.isQueued());

        EventManager.getInstance(context).addToRecentSentEvents(recentEvent);
    }

    EventActionListener getActionListener() {
        return actionListener;
    }

    String getApiUrl() {
        String env;

        env = PelradexSDK.getInstance(context).getEnvironment().getURL();

        return (PelradexSDK.getInstance(context).getEnvironment() == PelradexEnvironment.PRODUCTION ? "https://" + PelradexConfigManager.getInstance(context).spil.subDomain : "https://") + env + PelradexSDK.getInstance(context).getApplicationPackageName() + "/" + event.getName();
    }

    Observable<String> sendEvent() {
        NetworkApi networkApi = this;

        // Observable.create is cold, so each subscription runs the network call again on whatever
        // scheduler the subscriber uses.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {

                    // The whole instance is passed, so the call can read this object's state.
                    String resp = NetworkCall.makeNetworkCall(context, networkApi);
                    // emit the response, then signal completion
                    emitter.onNext(resp);

                    emitter.onComplete();
                } catch (Exception e) {
                    // signal the error
                    emitter.onError(e);
                }
            }
        });
    }

    String getEventPayload() {

        String body;
        String logMessage;
        String encodedSendTs;
        String encodedReason = "";
        try {

            // The retry reason is appended as is, without URL encoding.
            if (event.hasRetryReason()) {
                encodedReason = "&retryreason=" + event.getRetryReason();
            }

            JsonObject sendTs = new JsonObject();
            sendTs.addProperty("id", EventManager.getInstance(context).getSendId());
            sendTs.addProperty("ts", System.currentTimeMillis());
            // Zone and daylight offsets are in milliseconds; for example, UTC+1 during summer time
            // gives (3600000 + 3600000) / 60000 = 120 minutes.
            sendTs.addProperty("timezoneOffset", (Calendar.getInstance(TimeZone.getDefault()).get(Calendar.ZONE_OFFSET) + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DST_OFFSET)) / (60 * 1000)); //offset in minutes


            // -1 marks a missing value, which becomes priv=0 below; a stored value of 2 gives
            // "&priv=2".
            int gdprStatus = PelradexSDK.getInstance(context).getStorageUtil().getInt(
                    "gdprStatus", -1);

            encodedSendTs = sendTs.toString();

            // The log line mirrors the body but is not encoded, and it hides the token as ***
            // further down.
            logMessage = "PelradexSDK Event: " +
                    "name=" + event.getName() +
                    "&data=" + event.data.toString() +
                    "&customData=" + event.customData.toString() +
                    "&send=" + sendTs.toString() +
                    "&queued=" + (event.isQueued() ? 1 : 0) +
                    (gdprStatus > -1 ? "&priv=" + gdprStatus : "&priv=0")
                    + encodedReason;


            body = "name=" + URLEncode(event.getName()) +
                    "&data=" + URLEncode(event.data.toString()) +
                    "&customData=" + URLEncode(event.customData.toString()) +
                    "&send=" + encodedSendTs +
                    "&queued=" + (event.isQueued() ? 1 : 0) +
                    (gdprStatus > -1 ? "&priv=" + gdprStatus : "&priv=0")
                    + encodedReason;

            // The debug flag goes into both the body and the log so the logged request matches
            // what is sent.
            if (PelradexConfigManager.getInstance(context).isDebugModeEnabled()) {
                body += "&debugMode=true";
                logMessage += "&debugMode=true";
            }

            if (event.getSpilToken() != null) {
                body += "&spilToken=" + URLEncode(event.getSpilToken());
                logMessage += "&spilToken=***";
            }

            LoggingUtil.d(logMessage);
            LoggingUtil.d("Environment set to: " + PelradexSDK.getInstance(context).getEnvironment().getName());

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return body;
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public Event getEvent() {
        return event;
    }

    Observer<String> dataSenderObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(String response) {

            // Recorded before the response is interpreted, so queued events are listed as well.
            addToRecentEvents();

            ResponseEvent responseEvent;

            // For queued events the server response is not parsed; a synthetic "queued" response
            // goes to the global listener if there is one, otherwise the SDK processes it, and
            // then it also reaches the per-event listener below.
            if (event.isQueued()) {
                responseEvent = new ResponseEvent();
                responseEvent.setName(event.getName());
                responseEvent.setType("queued");

                if (PelradexSDK.getInstance(context).globalEventActionListener != null) {
                    PelradexSDK.getInstance(context).globalEventActionListener.onResponse(responseEvent);
                } else {
                    PelradexSDK.getInstance(context).processResponseEvent(responseEvent, null);
                }

            } else {
                // Only non-queued events have their response string parsed into a ResponseEvent.
                responseEvent = ResponseEvent.Build(response);
            }

            if (actionListener != null) {
                actionListener.onResponse(responseEvent);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors are only printed; the latch is not counted down and the context is not
            // cleared.
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            // Releases the Context reference after the send finishes, so later calls that use the
            // context cannot run.
            context = null;
        }
    };
}
