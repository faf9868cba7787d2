/*
 * Drives a game through its bridge and checks what the player would see at each step: a native
 * dialog shown and dismissed, then the app-rate prompt, which appears on the second call. Choosing
 * "Rate now" opens the store page and stops later prompts. Last, the help center opens in the
 * SDK's web view with its articles handed to the page.
 */
package io.pelradex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.web.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dialogs: a native dialog, the app-rate prompt once the game was played often enough (rating
 * opens the store page and ends the prompts), and the help center page in the SDK's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * DialogsRulesTest shares this call; with 2 and 0 as its last arguments, the prompt shows on
     * the second call.
     */
    static final String RATE = "[\"showAppRatePopup\", \"Enjoying the game?\", \"Tell others!\", \"Rate now\", \"Later\", 2, 0]";

    @Test
    public void dialogsAndHelpCenterShown() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"showNativeDialog\", \"Game saved\", \"Your progress is stored.\", \"OK\"]");
            assertEquals("{\"title\":\"Game saved\",\"message\":\"Your progress is stored.\",\"buttons\":[\"OK\"]}", game.call("[\"screen\"]"));
            game.call("[\"clickDialog\", -1]");
            assertEquals("{\"screen\":\"PelradexUnityActivity\"}", game.call("[\"screen\"]"));

            game.call(RATE);
            // The first call counts a play but shows nothing yet.
            assertEquals("{\"screen\":\"PelradexUnityActivity\"}", game.call("[\"screen\"]"));
            game.call(RATE);
            assertEquals("{\"title\":\"Enjoying the game?\",\"message\":\"Tell others!\",\"buttons\":[\"Rate now\",\"Later\"]}", game.call("[\"screen\"]"));
            game.call("[\"clickDialog\", -1]");
            // The positive button opens the store page for com.example.game in another app.
            assertEquals("market://details?id=com.example.game", game.bridge.opened.get(0).getDataString());
            // Two more calls would reach the count again, yet nothing shows once the player has
            // rated.
            game.call(RATE);
            game.call(RATE);
            assertEquals("{\"screen\":\"PelradexUnityActivity\"}", game.call("[\"screen\"]"));

            game.call("[\"showZendeskWebViewHelpCenter\", {\"url\": \"https://help.example.com/index.html\"}, [{\"id\": 1, \"title\": \"Restore purchases\"}]]");
            // The page is the given url followed by a fragment, so only its start is compared.
            assertTrue(game.call("[\"screen\"]").startsWith("{\"screen\":\"WebViewActivity\",\"page\":\"https://help.example.com/index.html#"));
            assertEquals("[{\"id\":1,\"title\":\"Restore purchases\"}]", WebViewActivity.getActivity().javascriptBridge.getEventData());
        } finally {
            game.bridge.stop();
        }
    }
}
