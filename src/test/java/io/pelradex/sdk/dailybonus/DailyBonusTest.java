/*
 * Runs the daily bonus end to end on a LiveOps game: it is requested, its config read, shown in
 * the web view page, collected and closed. The config read through the bridge must equal the event
 * data the page receives, so both are checked against one string. Collecting sends one backend
 * request and leads to a second daily bonus request.
 */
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
 * The daily bonus through the bridge, shown in the web view, collected and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dailyBonusShownCollectedAndClosed() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"requestDailyBonus\"]");
            assertEquals("assets", LiveOps.last("DailyBonusAvailable"));
            String config = "{\"type\":\"assets\",\"url\":\"https://pages.example.com/daily-bonus.html\"}";
            assertEquals(config, game.call("[\"getDailyBonusConfig\"]"));

            game.call("[\"showDailyBonus\"]");
            assertEquals(1, LiveOps.sent("DailyBonusOpen").size());
            assertEquals(config, LiveOps.page().getEventData());

            // 25 coins go to the wallet, the external reward to the game, and the next bonus is asked for.
            game.call("[\"collectDailyBonus\"]");
            assertEquals(1, game.requests("collectDailyBonus").size());
            assertTrue(LiveOps.last("PlayerDataUpdated").contains("\"reason\":\"Daily Bonus From Client\""));
            assertEquals(25, LiveOps.balance(game.call("[\"getWallet\"]"), 1));
            // The external reward goes to Unity as a JSON string nested inside the data field,
            // which is why the quotes are escaped twice.
            assertEquals("{\"data\":\"[{\\\"type\\\":\\\"EXTERNAL\\\",\\\"id\\\":900,\\\"amount\\\":1}]\"}", LiveOps.last("DailyBonusReward"));
            assertEquals(2, game.requests("requestDailyBonus").size());

            // Closing is done on the page object, and settle lets the queued work run before
            // DailyBonusClosed is counted.
            LiveOps.page().closeOverlay();
            game.bridge.settle();
            assertEquals(1, LiveOps.sent("DailyBonusClosed").size());
        } finally {
            game.bridge.stop();
        }
    }
}
