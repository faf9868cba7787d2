package io.pelradex.sdk.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start: the game starts the SDK through the bridge; the backend hears of it once the player has
 * accepted the privacy policy, and gets a heartbeat each minute while the game runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndInitTest {

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void startsAfterThePrivacyPolicyAndBeatsWhileTheGameRuns() throws Exception {
        // The Bridge answers initializeSdk from this file. Its virtualGoods feature is what makes
        // the SDK send requestGameData, checked further down.
        Files.writeString(answers.getRoot().toPath().resolve("initializeSdk.json"),
                "{\"name\": \"initializeSdk\", \"type\": \"sdk\", \"action\": \"initialize\","
                        + " \"data\": {\"features\": [{\"name\": \"virtualGoods\", \"enabled\": true}]}}");
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            bridge.call("[\"setApplicationPackageName\", \"com.example.game\"]");
            bridge.call("[\"setPluginInformation\", \"Unity\", \"2022.3\"]");
            bridge.call("[\"setStagingEnvironment\"]");
            bridge.call("[\"init\", true, false, {\"store\": \"Amazon\"}]");
            // This event is tracked before consent, so it must not reach the backend yet.
            bridge.call("[\"trackEvent\", \"levelComplete\", null]");
            // Nothing leaves the device before the player has accepted the privacy policy.
            assertTrue(bridge.backend.requests.isEmpty());

            bridge.call("[\"checkPrivacyPolicy\"]");
            // -1 is Android's DialogInterface.BUTTON_POSITIVE. Clicking it accepts the privacy
            // policy, and only then do the init request and the queued work go out.
            bridge.call("[\"clickDialog\", -1]");
            String init = bridge.requests("initializeSdk").get(0);
            assertTrue(init, init.contains("\"packageName\":\"com.example.game\"")
                    && init.contains("\"pluginName\":\"Unity\",\"pluginVersion\":\"2022.3\"")
                    && init.contains("\"store\":\"Amazon\"") && init.endsWith("&debugMode=true"));
            // The features of its answer start the feature requests.
            assertEquals(1, bridge.requests("requestGameData").size());

            // A heartbeat each minute while the game runs, in the session of the init.
            runFor(bridge, Duration.ofSeconds(61));
            // 61 seconds passes one one-minute mark, which gives exactly one beat.
            List<String> beats = bridge.requests("heartBeat");
            assertEquals(1, beats.size());
            // A heartbeat must use the session opened by init, not start a new one.
            assertEquals(sessionId(init), sessionId(beats.get(0)));

            // None while paused or stopped.
            bridge.call("[\"onPause\"]");
            bridge.call("[\"onStop\"]");
            // If the timer kept running while paused, six minutes would add six beats. The count
            // must stay at 1.
            runFor(bridge, Duration.ofMinutes(6));
            assertEquals(1, bridge.requests("heartBeat").size());
            bridge.call("[\"onStart\"]");
            bridge.call("[\"onResume\"]");
            runFor(bridge, Duration.ofSeconds(61));
            beats = bridge.requests("heartBeat");
            // Only the 61 seconds after resuming count, which adds one beat.
            assertEquals(2, beats.size());
            bridge.call("[\"onBackPressed\"]");
            assertTrue(bridge.activity.isFinishing());

            // The next start picks the backend that the game chose last.
            PelradexUnityActivity next = Robolectric.buildActivity(PelradexUnityActivity.class).setup().get();
            assertEquals(PelradexEnvironment.STAGING, PelradexSDK.getInstance(next).getEnvironment());
            next.setProductionEnvironment();
            // The production choice must also last into the next activity.
            next = Robolectric.buildActivity(PelradexUnityActivity.class).setup().get();
            assertEquals(PelradexEnvironment.PRODUCTION, PelradexSDK.getInstance(next).getEnvironment());
        } finally {
            bridge.stop();
        }
    }


    /**
     * Returns the first sessionId in the request. The test fails when the request has none.
     */
    private static String sessionId(String request) {
        Matcher matcher = Pattern.compile("\"sessionId\":\"([^\"]+)\"").matcher(request);
        assertTrue(request, matcher.find());
        return matcher.group(1);
    }

    /** Lets the given time pass on the device's clock, then lets the SDK finish what it started. */
    private static void runFor(Bridge bridge, Duration time) throws InterruptedException {
        // Advancing the main looper clock runs the timers that fall due in that span. settle comes
        // after, so whatever they started is recorded before the test reads the requests.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        bridge.settle();
    }
}
