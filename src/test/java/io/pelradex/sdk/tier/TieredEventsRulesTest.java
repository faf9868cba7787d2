/*
 * Runs one game through the tiered event rules in order. Offline, requestTieredEvents reports the
 * events unavailable. Before any events are loaded, showing or updating progress for event 7 fails
 * with a named error and sends nothing. After loading, a wallet gain leaves a spend event's
 * progress alone, while a spend of the same currency reports it. New backend answers then bring a
 * collect event and a spend event, to show which wallet and inventory changes each one counts.
 */
package io.pelradex.sdk.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of tiered events: a request that can't be sent, an unknown event, and progress that a
 * "spend" event counts from spending only and any other event from gains only.
 */
@RunWith(RobolectricTestRunner.class)
public class TieredEventsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void offlineUnknownEventAndSpendProgress() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.offline(true);
            game.call("[\"requestTieredEvents\"]");
            assertEquals(1, LiveOps.sent("TieredEventsNotAvailable").size());
            game.offline(false);

            game.call("[\"showTieredEventProgress\", 7]");
            assertTrue(LiveOps.last("TieredEventsError").contains("\"name\":\"TieredEventShowProgressError\""));
            assertTrue(game.requests("showTieredEventProgress").isEmpty());
            // Without loaded events there is no progress to read, so the call returns the text
            // null.
            assertEquals("null", game.call("[\"getTieredEventProgress\", 7]"));
            // Calling the manager directly for event 7 and tier 71 before any events are loaded
            // gives an update error instead of a request.
            TieredEventsManager.getInstance(game.bridge.activity).updateTierProgress(7, 71, 2, "CURRENCY", 4);
            assertTrue(LiveOps.last("TieredEventsError").contains("\"name\":\"TieredEventUpdateProgressError\""));

            game.call("[\"requestTieredEvents\"]");
            game.answer("updateTieredEventProgress", "{\"name\": \"updateTieredEventProgress\", \"type\": \"tieredEvent\","
                    + " \"action\": \"update\", \"data\": {\"tieredEventId\": 7, \"currentTierId\": 72, \"completed\": false}}");
            // Adding 10 of currency 2 sends no progress, while spending 4 of it below does, with
            // tier Bronze and an amount of 4, so event 7 counts spending only.
            game.call("[\"addCurrencyToWallet\", 2, 10, \"shop\", \"purchase\", \"ref\", null]");
            assertTrue(game.requests("updateTieredEventProgress").isEmpty());
            game.call("[\"subtractCurrencyFromWallet\", 2, 4, \"shop\", \"ref\", \"spend\", null]");
            assertTrue(game.requests("updateTieredEventProgress").get(0).contains(
                    "\"entityId\":2,\"entityType\":\"CURRENCY\",\"entityAmount\":4,\"tierName\":\"Bronze\""));
            // The backend's answer to the update becomes the stored progress, so
            // getTieredEventProgress returns the same text the game was sent.
            assertEquals("{\"tieredEventId\":7,\"currentTierId\":72,\"completed\":false}", LiveOps.last("TieredEventUpdated"));
            assertEquals(LiveOps.last("TieredEventUpdated"), game.call("[\"getTieredEventProgress\", 7]"));

            // Any other event counts gains only, and a "spend" event counts the items used.
            game.answer("updateTieredEventProgress", null);
            // The request below loads event 8, a collect event on currency 1, and event 9, a spend
            // event on item 10.
            game.answer("requestTieredEvents", "{\"name\": \"requestTieredEvents\", \"type\": \"tieredEvent\", \"action\": \"request\", \"data\": {\"tieredEvents\": ["
                    + "{\"id\": 8, \"name\": \"Coin collector\", \"type\": \"collect\", \"endDate\": 1893456000000, \"tiers\": [{\"id\": 81, \"name\": \"Gold\", \"entityId\": 1, \"entityType\": \"CURRENCY\"}]},"
                    + " {\"id\": 9, \"name\": \"Sword breaker\", \"type\": \"spend\", \"endDate\": 1893456000000, \"tiers\": [{\"id\": 91, \"name\": \"Iron\", \"entityId\": 10, \"entityType\": \"ITEM\"}]}],"
                    + " \"progress\": [{\"tieredEventId\": 8, \"currentTierId\": 81, \"completed\": false}, {\"tieredEventId\": 9, \"currentTierId\": 91, \"completed\": false}]}}");
            game.call("[\"requestTieredEvents\"]");
            game.call("[\"addCurrencyToWallet\", 1, 10, \"shop\", \"purchase\", \"ref\", null]");
            game.call("[\"subtractCurrencyFromWallet\", 1, 4, \"shop\", \"ref\", \"spend\", null]");
            game.call("[\"addItemToInventory\", 10, 3, \"levelComplete\", \"chest\", \"level 3\", null]");
            game.call("[\"subtractItemFromInventory\", 10, 2, \"craft\", \"forge\", \"anvil\", null]");
            // Three requests in all: event 7's spend from before, the gain of 10 coins for event
            // 8, and the 2 swords used for event 9; the 4 coins spent and the 3 swords gained are
            // not counted.
            List<String> progress = game.requests("updateTieredEventProgress");
            assertEquals(3, progress.size());
            assertTrue(progress.get(1).contains("\"entityId\":1,\"entityType\":\"CURRENCY\",\"entityAmount\":10,"));
            assertTrue(progress.get(2).contains("\"entityId\":10,\"entityType\":\"ITEM\",\"entityAmount\":2,"));
        } finally {
            game.bridge.stop();
        }
    }
}
