package io.pelradex.sdk.dailybonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the daily bonus: no page to show, no network, the page's own collect, a bonus
 * already collected and a reward of an unknown item.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadErrorsAndCollectAnswers() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            // Before any bonus is known the screen has no page: an error, and it closes.
            game.call("[\"showDailyBonus\"]");
            assertTrue(LiveOps.last("DailyBonusError").contains("\"name\":\"DailyBonusLoadError\""));
            // The failed load also closes the screen, which is reported once.
            assertEquals(1, LiveOps.sent("DailyBonusClosed").size());

            game.offline(true);
            // Offline, showing gives NotAvailable. Requesting adds a second DailyBonusError after
            // the load error above.
            game.call("[\"showDailyBonus\"]");
            assertEquals(1, LiveOps.sent("DailyBonusNotAvailable").size());
            game.call("[\"requestDailyBonus\"]");
            assertEquals(2, LiveOps.sent("DailyBonusError").size());
            game.offline(false);

            // The page tells the SDK what the player chose: a sword.
            game.call("[\"requestDailyBonus\"]");
            game.call("[\"showDailyBonus\"]");
            // A collect sent by the page is applied like one from the game. settle lets its work
            // finish before the inventory is read.
            LiveOps.page().onEventReceived("{\"name\": \"dailyBonus\", \"type\": \"overlay\", \"action\": \"collect\","
                    + " \"data\": {\"rewards\": [{\"type\": \"ITEM\", \"id\": 10, \"amount\": 1}]}}");
            game.bridge.settle();
            assertTrue(game.call("[\"getInventory\"]").contains("\"id\":10,\"name\":\"Sword\""));
            // Counts taken now, so the steps below can show that they add nothing.
            int updates = LiveOps.sent("PlayerDataUpdated").size();
            int requests = game.requests("requestDailyBonus").size();

            // Already collected: the answer brings no rewards, and nothing changes.
            game.answer("collectDailyBonus", "{\"name\": \"dailyBonus\", \"type\": \"overlay\", \"action\": \"collect\", \"data\": {}}");
            game.call("[\"collectDailyBonus\"]");
            assertEquals(updates, LiveOps.sent("PlayerDataUpdated").size());
            assertEquals(requests, game.requests("requestDailyBonus").size());

            game.answer("collectDailyBonus", "{\"name\": \"dailyBonus\", \"type\": \"overlay\", \"action\": \"collect\","
                    + " \"data\": {\"rewards\": [{\"type\": \"ITEM\", \"id\": 99, \"amount\": 1}]}}");
            game.call("[\"collectDailyBonus\"]");
            assertTrue(LiveOps.last("UserDataError").contains("\"name\":\"ItemNotFound\""));
            assertEquals(requests, game.requests("requestDailyBonus").size());
        } finally {
            game.bridge.stop();
        }
    }
}
