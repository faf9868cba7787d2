package io.pelradex.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.ConfigEvent;
import io.pelradex.sdk.events.response.ConfigResponseEvent;
import io.pelradex.sdk.events.response.ResponseEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An event goes through NetworkApi and NetworkCall to the backend stand-in; the answer is taken
 * only when its Ph header is the one that belongs to it; an error status is a server error; a send that
 * fails is retried once at once.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Every config error reaches Unity as a message with this prefix. The error counts below
     * filter on it, so it must match exactly.
     */
    private static final String CONFIG_ERROR = "UnitySendMessage PelradexSDK ConfigError ";

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void takesSignedAnswersRefusesTamperedOnesAndRetriesAFailedSendOnce() throws Exception {
        // Each answer file is named after the event it answers. Both files are written before the
        // Bridge is built on this folder.
        Path folder = answers.getRoot().toPath();
        Files.writeString(folder.resolve("initializeSdk.json"), "{\"name\": \"initializeSdk\", \"type\": \"sdk\","
                + " \"action\": \"initialize\", \"data\": {\"features\": [{\"name\": \"config\", \"enabled\": true}]}}");
        Files.writeString(folder.resolve("requestConfig.json"), "{\"name\": \"requestConfig\", \"type\": \"gameConfig\","
                + " \"action\": \"request\", \"data\": {\"levels\": 40}}");
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            // The SDK is started and its dialog answered before any event goes out. -1 is
            // DialogInterface.BUTTON_POSITIVE.
            bridge.call("[\"init\", false, false]");
            bridge.call("[\"checkPrivacyPolicy\"]");
            bridge.call("[\"clickDialog\", -1]");

            AtomicReference<ResponseEvent> answer = new AtomicReference<>();
            send(bridge, new ConfigEvent(bridge.activity), answer);
            // A recorded request is the answer file's name, then the form body, which starts with
            // the event's name field.
            assertTrue(bridge.backend.requests.stream().anyMatch(r -> r.startsWith("requestConfig name=requestConfig&")));
            assertTrue(answer.get() instanceof ConfigResponseEvent);
            assertEquals(40, answer.get().responseData.getInt("levels"));

            // An answer whose Ph header belongs to another text is not taken; the game hears of a server error.
            bridge.backend.signAs = "{}";
            send(bridge, new ConfigEvent(bridge.activity), answer);
            assertNull(answer.get());
            // The newest message to Unity is the one this send produced.
            String error = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
            assertTrue(error, error.startsWith(CONFIG_ERROR) && error.contains("\"name\":\"ConfigServerError\""));

            // A server error with an empty body is a server error too.
            bridge.backend.failStatus = 500;
            // signAs is left at "{}" here. This answer fails on its status alone: 500 with an
            // empty body.
            send(bridge, new ConfigEvent(bridge.activity), answer);
            assertNull(answer.get());
            // Two errors so far: one for the refused answer and one for the 500.
            assertEquals(2, UnityPlayer.messages.stream().filter(m -> m.startsWith(CONFIG_ERROR)).count());

            // With the server down the send fails, is retried at once flagged queued, fails again and is dropped.
            bridge.backend.stop();
            ConfigEvent lost = new ConfigEvent(bridge.activity);
            send(bridge, lost, answer);
            // Queued is only set on the retry, so it shows the second attempt took place.
            assertTrue(lost.isQueued());
            assertEquals("http_0", lost.getRetryReason());
            // After the retry fails, nothing is kept in the persisted list, so the event is
            // dropped rather than saved for later.
            assertTrue(EventManager.getInstance(bridge.activity).getPersistenceEventsList(1).isEmpty());
            // The count rises from 2 to 3, though two attempts failed: one error per event, not
            // per attempt.
            assertEquals(3, UnityPlayer.messages.stream().filter(m -> m.startsWith(CONFIG_ERROR)).count());
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the bridge running into the
            // next test.
            bridge.stop();
        }
    }

    /**
     * Sends one event through NetworkJob and waits for it. The answer is cleared first, so a null
     * check can't pass on the previous send's answer. The checks after this call rely on settle()
     * having let the job and its callback run.
     */
    private static void send(Bridge bridge, ConfigEvent event, AtomicReference<ResponseEvent> answer) throws InterruptedException {
        event.setRequestConfig();
        answer.set(null);
        new NetworkJob().addJob(bridge.activity, event, new EventActionListener() {
            @Override
            public void onResponse(ResponseEvent responseEvent) {
                answer.set(responseEvent);
            }
        });
        bridge.settle();
    }
}
