package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of dialogs: the app-rate prompt waits for its days as well as its plays, "later"
 * starts the count again, and help center data without a page opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void promptWaitsAndHelpCenterNeedsPage() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            String home = "{\"screen\":\"PelradexUnityActivity\"}";
            // Two plays, but not a day since the first.
            game.call("[\"showAppRatePopup\", \"Rate us\", \"Please\", \"Rate now\", \"Later\", 2, 1]");
            game.call("[\"showAppRatePopup\", \"Rate us\", \"Please\", \"Rate now\", \"Later\", 2, 1]");
            assertEquals(home, game.call("[\"screen\"]"));
            // RATE asks for 2 plays and no days, so with the plays counted so far the prompt
            // shows.
            game.call(DialogsTest.RATE);
            assertTrue(game.call("[\"screen\"]").startsWith("{\"title\":\"Enjoying the game?\""));

            // Later: two more plays from now on.
            game.call("[\"clickDialog\", -2]");
            game.call(DialogsTest.RATE);
            assertEquals(home, game.call("[\"screen\"]"));
            game.call(DialogsTest.RATE);
            assertTrue(game.call("[\"screen\"]").startsWith("{\"title\":\"Enjoying the game?\""));
            game.call("[\"clickDialog\", -2]");
            // "Later" only restarts the count; nothing is opened.
            assertTrue(game.bridge.opened.isEmpty());

            // Help center data with no "url" opens no screen.
            game.call("[\"showZendeskWebViewHelpCenter\", {\"title\": \"Help\"}, []]");
            assertEquals(home, game.call("[\"screen\"]"));
        } finally {
            game.bridge.stop();
        }
    }
}
