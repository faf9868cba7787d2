/*
 * Uses one ServicesGame to send diagnostics calls that the SDK must reject or answer with a
 * default. It then checks Crashlytics, the log, a reply and the heartbeat request.
 */
package io.pelradex.sdk.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of diagnostics: a stack trace that is not a list of frames records nothing, a feature
 * the backend gave no version is 0, and a heartbeat without frame rates carries none.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void badTraceUnknownFeatureNoFrameRates() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"recordCustomException\", \"LevelLoader.cs\", \"boss prefab missing\", \"at LevelLoader.LoadBoss()\"]");
            // The first call passes the trace as a string, this one as frames without file and
            // line. Neither records anything in Crashlytics, and the log shows a JSONException
            // from the attempt.
            game.call("[\"recordCustomException\", \"LevelLoader.cs\", \"boss prefab missing\", [{\"class\": \"LevelLoader\", \"method\": \"LoadBoss\"}]]");
            assertEquals(0, FirebaseCrashlytics.getInstance().recordedExceptions.size());
            assertTrue(game.call("[\"getLog\"]").contains("E/PelradexSDK: Failed to record the custom exception in Firebase Crashlytics: org.json.JSONException"));

            // The reply is the text 0, not an empty or null value.
            assertEquals("0", game.call("[\"getFeatureVersionId\", \"tieredEvents\"]"));

            // Waiting 60000 ms lets a heartbeat go out. With no recordFPSValue call, it carries
            // the memory metric and no fps entry.
            game.call("[\"wait\", 60000]");
            String heartbeat = game.requests("heartBeat").get(0);
            assertTrue(heartbeat, heartbeat.contains("\"metrics\":[{\"name\":\"memory\"") && !heartbeat.contains("\"fps\""));
        } finally {
            game.bridge.stop();
        }
    }
}
