/*
 * Three tests share the class. One drives a Bridge through init and privacy acceptance, then
 * tracks events online, with a rejected name, and offline. One builds an Event without an Android
 * context, and one parses a backend answer under a Turkish default locale. The first test depends
 * on order: the request count taken after the accepted names is the baseline for both the rejected
 * name and the offline events, and the queued events go out only after the saved network is
 * restored.
 */
package io.pelradex.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.events.response.IAPResponseEvent;
import io.pelradex.sdk.events.response.ResponseEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Events the game tracks reach the backend with their parameters and the backend's answer
 * goes back to Unity; events made while the device is offline are queued and sent by a job once
 * the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void tracksEventsAndSendsThoseMadeOfflineWhenTheNetworkIsBack() throws Exception {
        Path folder = answers.getRoot().toPath();
        Files.writeString(folder.resolve("initializeSdk.json"),
                "{\"name\": \"initializeSdk\", \"type\": \"sdk\", \"action\": \"initialize\", \"data\": {\"features\": []}}");
        Files.writeString(folder.resolve("levelComplete.json"),
                "{\"name\": \"levelComplete\", \"type\": \"event\", \"action\": \"track\", \"data\": {\"rank\": 12}}");
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            bridge.call("[\"init\", false, false]");
            bridge.call("[\"checkPrivacyPolicy\"]");
            bridge.call("[\"clickDialog\", -1]");

            bridge.call("[\"trackEvent\", \"levelComplete\", {\"level\": 3, \"score\": 1200}]");
            String sent = bridge.requests("levelComplete").get(0);
            // The request line is the assertion message so that a failure shows what was sent;
            // queued=0 marks an event sent live.
            assertTrue(sent, sent.contains("&customData={\"level\":3,\"score\":1200}&") && sent.contains("&queued=0"));
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK OnResponseReceived "
                    + "{\"name\":\"levelComplete\",\"action\":\"track\",\"type\":\"event\",\"data\":{\"rank\":12}}"));

            // No parameters make empty custom data; a name with other than a-z, A-Z, 0-9, - and _ is not sent.
            bridge.call("[\"trackEvent\", \"tutorial_done-1\", null]");
            assertTrue(bridge.requests("tutorial_done-1").get(0).contains("&customData={}&"));
            // This is the baseline after the two accepted events; the rejected name must not add a
            // request.
            int count = bridge.backend.requests.size();
            bridge.call("[\"trackEvent\", \"level complete!\", null]");
            assertEquals(count, bridge.backend.requests.size());

            // Offline: the events wait in the queue; the job sends them, flagged queued, once the network is back.
            ConnectivityManager connectivity = (ConnectivityManager) bridge.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network is saved so it can be put back, since setting null makes the
            // device look offline.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            bridge.call("[\"trackEvent\", \"shopOpened\", null]");
            bridge.call("[\"trackEvent\", \"shopClosed\", null]");
            assertEquals(count, bridge.backend.requests.size());
            // Both offline events must be held in storage for later sending.
            assertEquals(2, EventManager.getInstance(bridge.activity).getPersistenceEventsList(1).size());
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // The job runs on its own schedule, so the loop keeps calling settle until both queued
            // events reach the backend or 20 seconds pass; after a timeout the asserts below fail.
            long end = System.currentTimeMillis() + 20000;
            while (bridge.backend.requests.size() < count + 2 && System.currentTimeMillis() < end) {
                bridge.settle();
            }
            assertTrue(bridge.requests("shopOpened").get(0).contains("&queued=1"));
            assertTrue(bridge.requests("shopClosed").get(0).contains("&queued=1"));
            // Once the events have been sent, they are removed from storage.
            assertTrue(EventManager.getInstance(bridge.activity).getPersistenceEventsList(1).isEmpty());
        } finally {
            bridge.stop();
        }
    }

    @Test
    public void eventWithoutContextTakesJsonData() throws Exception {
        Event event = new Event();
        event.addCustomData("levels", new JSONArray("[1, 2]"));
        // Custom data keeps a JSONArray as a nested array, not as its string form.
        assertEquals("{\"levels\":[1,2]}", event.customData.toString());
    }

    @Test
    public void answerTypesMatchInATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(ResponseEvent.Build("{\"name\": \"iapPurchased\", \"type\": \"IAP\", \"action\": \"validate\"}") instanceof IAPResponseEvent);
        } finally {
            // The default locale is restored in finally so that later tests in the same JVM do not
            // run under Turkish.
            Locale.setDefault(locale);
        }
    }
}
