/*
 * Follows one tiered event from the default backend answers. requestTieredEvents makes the event
 * and its two tiers readable through getAllTieredEvents. showTieredEventProgress asks the backend
 * with the event's id and name, then opens the progress page. The page's claim of tier 71 is sent
 * to the backend, adds the reward to the wallet and is answered back into the page's script.
 * Closing the page is reported to the game, and the bridge is stopped in finally.
 */
package io.pelradex.sdk.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.LiveOps;
import io.pelradex.sdk.web.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tiered events through the bridge, the progress page and its tier claim.
 */
@RunWith(RobolectricTestRunner.class)
public class TieredEventsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tieredEventsAndTheProgressPage() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"requestTieredEvents\"]");
            assertEquals(1, LiveOps.sent("TieredEventsAvailable").size());
            JsonObject event = JsonParser.parseString(game.call("[\"getAllTieredEvents\"]")).getAsJsonArray().get(0).getAsJsonObject();
            assertEquals("Gem spender", event.get("name").getAsString());
            assertEquals(2, event.getAsJsonArray("tiers").size());
            assertEquals("{\"tieredEventId\":7,\"currentTierId\":71,\"completed\":false}", game.call("[\"getTieredEventProgress\", 7]"));

            // The backend's answer opens the progress page, whose claim of tier 71 brings 10 gems.
            game.call("[\"showTieredEventProgress\", 7]");
            assertTrue(game.requests("showTieredEventProgress").get(0).contains("{\"tieredEventId\":7,\"tieredEventName\":\"Gem spender\"}"));
            assertEquals(1, LiveOps.sent("TieredEventProgressOpen").size());
            // The claim is made from the page side, and settling lets it reach the backend and the
            // wallet before the checks.
            LiveOps.page().claimTierReward(7, 71);
            game.bridge.settle();
            assertTrue(game.requests("claimTierReward").get(0).contains("\"tierName\":\"Bronze\""));
            assertTrue(LiveOps.last("PlayerDataUpdated").contains("\"reason\":\"Tiered Reward From Client\""));
            assertEquals(10, LiveOps.balance(game.call("[\"getWallet\"]"), 2));
            // The page's WebView is the first child of the activity's layout; its last evaluated
            // script carries the claim's result back to the page.
            WebView web = (WebView) WebViewActivity.relativeLayout.getChildAt(0);
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("Spil.nativeMessage('claimTierReward', {\"tieredEventId\":7"));

            LiveOps.page().closeOverlay();
            game.bridge.settle();
            assertEquals(1, LiveOps.sent("TieredEventProgressClosed").size());
        } finally {
            game.bridge.stop();
        }
    }
}
