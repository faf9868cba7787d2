/*
 * Sets Firebase Remote Config defaults of five JSON kinds through a ServicesGame, fetches, and
 * reads each value back with its typed getter. Every getter returns its value as a string, so
 * doubles, longs and booleans are compared as text.
 */
package io.pelradex.sdk.config.firebase;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote config: the game's defaults for Firebase Remote Config, a fetch reported to Unity, and each kind
 * of value read back as text.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void defaultsFetchedAndRead() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"setFirebaseRemoteConfigDefaults\", {\"showTutorial\": true, \"coinMultiplier\": 1.5, \"maxLives\": 5,"
                    + " \"welcomeText\": \"Hello!\", \"shop\": {\"discount\": 10}}]");
            // Exactly one FirebaseRemoteConfigUpdated message must follow this fetch.
            game.call("[\"requestFirebaseRemoteConfig\", 0]");
            assertEquals(1, ServicesGame.sent("FirebaseRemoteConfigUpdated").size());
            // The last argument is the game's fallback; each fallback here differs from the
            // default, so a match proves the default was used.
            assertEquals("true", game.call("[\"getBooleanFirebaseRemoteConfig\", \"showTutorial\", \"false\"]"));
            assertEquals("1.5", game.call("[\"getDoubleFirebaseRemoteConfig\", \"coinMultiplier\", \"1.0\"]"));
            assertEquals("5", game.call("[\"getLongFirebaseRemoteConfig\", \"maxLives\", \"3\"]"));
            assertEquals("Hello!", game.call("[\"getStringFirebaseRemoteConfig\", \"welcomeText\", \"\"]"));
            // An object is kept as its JSON text.
            assertEquals("{\"discount\":10}", game.call("[\"getStringFirebaseRemoteConfig\", \"shop\", \"\"]"));
        } finally {
            game.bridge.stop();
        }
    }
}
