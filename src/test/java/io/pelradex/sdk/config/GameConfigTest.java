/*
 * Writes two backend answers into a temporary folder, one that enables the config feature at init
 * and one that holds a game config. It then drives a Bridge through init, privacy acceptance and a
 * config request. Whole-config and single-key reads are checked at three stages: before init,
 * after init with only the bundled defaults, and after the backend's config arrived. Each stage
 * expects a different empty value, so the order of the calls matters.
 */
package io.pelradex.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Game config: the config is the bundled defaultGameConfig.json until the game asks the backend for
 * its config; then it is the backend's, whole or by key. Without the config feature there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void givesTheBackendsConfigOnceRequested() throws Exception {
        Path folder = answers.getRoot().toPath();
        Files.writeString(folder.resolve("initializeSdk.json"), "{\"name\": \"initializeSdk\", \"type\": \"sdk\","
                + " \"action\": \"initialize\", \"data\": {\"features\": [{\"name\": \"config\", \"enabled\": true}]}}");
        Files.writeString(folder.resolve("requestConfig.json"), "{\"name\": \"requestConfig\", \"type\": \"gameConfig\","
                + " \"action\": \"request\", \"data\": {\"levels\": 40, \"welcomeText\": \"Welcome back!\", \"tutorial\": {\"steps\": 3}}}");
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            // Until the backend has enabled the feature there is no config.
            assertEquals("{}", bridge.call("[\"getConfigAll\"]"));
            // Before init a key read gives an empty string, while after init a missing key gives
            // null.
            assertEquals("", bridge.call("[\"getConfigValue\", \"levels\"]"));
            bridge.call("[\"init\", false, false]");
            bridge.call("[\"checkPrivacyPolicy\"]");
            // -1 is DialogInterface.BUTTON_POSITIVE, the button that accepts the privacy dialog
            // opened by the line before.
            bridge.call("[\"clickDialog\", -1]");

            // The bundled config first: it has no such key.
            assertEquals("{}", bridge.call("[\"getConfigAll\"]"));
            assertNull(bridge.call("[\"getConfigValue\", \"levels\"]"));

            bridge.call("[\"requestGameConfig\"]");
            // Recorded backend requests begin with the event name followed by a space, so this
            // prefix finds the config request.
            assertTrue(bridge.backend.requests.stream().anyMatch(r -> r.startsWith("requestConfig ")));
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK ConfigDataUpdated "));
            // The backend's config comes back compacted with no spaces, and a nested object is
            // returned as its JSON text.
            assertEquals("{\"levels\":40,\"welcomeText\":\"Welcome back!\",\"tutorial\":{\"steps\":3}}", bridge.call("[\"getConfigAll\"]"));
            assertEquals("40", bridge.call("[\"getConfigValue\", \"levels\"]"));
            assertEquals("Welcome back!", bridge.call("[\"getConfigValue\", \"welcomeText\"]"));
            assertEquals("{\"steps\":3}", bridge.call("[\"getConfigValue\", \"tutorial\"]"));
            assertNull(bridge.call("[\"getConfigValue\", \"noSuchKey\"]"));
        } finally {
            bridge.stop();
        }
    }
}
