package io.pelradex.sdk.config.firebase;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of remote config: defaults that are not a JSON object change nothing, later defaults
 * replace earlier ones, an empty object is taken, and a key without a value reads as the empty
 * value whatever the game passes as its default.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultsKeptReplacedOrMissing() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"setFirebaseRemoteConfigDefaults\", {\"maxLives\": 5}]");
            // Defaults that are a string rather than an object are ignored, so maxLives stays 5.
            game.call("[\"setFirebaseRemoteConfigDefaults\", \"maxLives=7\"]");
            // The game's own default "3" is not used while a default for the key exists.
            assertEquals("5", game.call("[\"getLongFirebaseRemoteConfig\", \"maxLives\", \"3\"]"));
            game.call("[\"setFirebaseRemoteConfigDefaults\", {\"maxLives\": 8}]");
            // A later object replaces the earlier one.
            assertEquals("8", game.call("[\"getLongFirebaseRemoteConfig\", \"maxLives\", \"3\"]"));
            // An empty object is taken as no defaults.
            game.call("[\"setFirebaseRemoteConfigDefaults\", {}]");

            // After {}, no key has a value, so each getter gives its type's empty value (false, 0,
            // "") and never the default passed in.
            assertEquals("false", game.call("[\"getBooleanFirebaseRemoteConfig\", \"unknown\", \"true\"]"));
            assertEquals("0", game.call("[\"getLongFirebaseRemoteConfig\", \"unknown\", \"3\"]"));
            assertEquals("", game.call("[\"getStringFirebaseRemoteConfig\", \"unknown\", \"none\"]"));
        } finally {
            game.bridge.stop();
        }
    }
}
