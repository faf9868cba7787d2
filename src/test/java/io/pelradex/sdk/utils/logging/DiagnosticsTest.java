/*
 * Uses one ServicesGame to read a feature version and the Firebase instance id, and to record a
 * game exception with its frames. It also records frame rates that go out with the heartbeat, then
 * reads and clears the log. The log is cleared before the exception, so the log read at the end
 * starts with the Crashlytics line.
 */
package io.pelradex.sdk.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Diagnostics: the version of a feature the backend answered for, the Firebase instance id, a game
 * exception recorded in Crashlytics, frame rates sent with the next heartbeat, and the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void diagnosticsRecordedAndRead() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            assertEquals("12", game.call("[\"getFeatureVersionId\", \"ads\"]"));
            String instanceId = game.call("[\"getFirebaseInstanceId\"]");
            // 36 characters of lowercase hex and dashes, and the second call must return the same
            // id.
            assertTrue(instanceId.matches("[0-9a-f-]{36}"));
            assertEquals(instanceId, game.call("[\"getFirebaseInstanceId\"]"));

            game.call("[\"clearLog\"]");
            game.call("[\"recordCustomException\", \"LevelLoader.cs\", \"boss prefab missing\","
                    + " [{\"class\": \"LevelLoader\", \"method\": \"LoadBoss\", \"file\": \"LevelLoader.cs\", \"line\": 42}]]");
            Throwable recorded = FirebaseCrashlytics.getInstance().recordedExceptions.get(0);
            // The recorded message joins the file and the message with " : ".
            assertEquals("LevelLoader.cs : boss prefab missing", recorded.getMessage());
            assertEquals(new StackTraceElement("LevelLoader", "LoadBoss", "LevelLoader.cs", 42), recorded.getStackTrace()[0]);

            game.call("[\"recordFPSValue\", 58.5]");
            game.call("[\"recordFPSValue\", 31.5]");
            game.call("[\"wait\", 60000]");
            String heartbeat = game.requests("heartBeat").get(0);
            // The values 58.5 and 31.5 give min 31.5, max 58.5 and average (58.5 + 31.5) / 2 = 45.
            // The check stops at 45, so 45 or 45.0 both match.
            assertTrue(heartbeat, heartbeat.contains("{\"name\":\"fps\",\"min\":31.5,\"max\":58.5,\"average\":45"));

            String log = game.call("[\"getLog\"]");
            assertTrue(log.startsWith("D/PelradexSDK: Firebase Crashlytics uploaded error: java.lang.Exception: LevelLoader.cs : boss prefab missing\n"));
            // The heartbeat request is logged too, which is why the clear below must remove it.
            assertTrue(log.contains("name=heartBeat"));
            game.call("[\"clearLog\"]");
            // After clearLog the heartbeat entry is gone.
            assertFalse(game.call("[\"getLog\"]").contains("heartBeat"));
        } finally {
            game.bridge.stop();
        }
    }
}
