/*
 * Drives one bridge through a bundle purchase and gacha openings. Each step is a JSON array call
 * naming a method and its arguments. After each, the test checks the PlayerDataUpdated payload,
 * the updatePlayerData request or the inventory read back. All calls share the wallet and
 * inventory of the one started bridge, so each step depends on the balances and items the earlier
 * ones left. The finally block stops the bridge even when an assertion fails.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.request;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundlesAndGachaTest {

    @Test
    public void theGameBuysABundleAndOpensAGachaThroughTheBridge() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            // Funds currency 1 with 60 so the bundle can be paid. The payload below then shows 10,
            // so the bundle took 50 of it.
            bridge.call("[\"addCurrencyToWallet\", 1, 60, \"levelComplete\", \"map\", \"level 3\", \"tx-1\"]");
            JsonObject bought = send(bridge, "[\"buyBundle\", 100, \"shop\", \"main shop\", \"starter pack\", \"tx-2\", null]", "PlayerDataUpdated");
            assertEquals(100, bought.get("bundleId").getAsInt());
            assertEquals(10, value(bought.get("currencies"), 1, "currentBalance"));
            assertEquals(1, value(bought.get("items"), 10, "amount"));
            assertTrue(request(bridge, "updatePlayerData").contains("\"bundle\":{\"id\":100"));

            // The chest must be held before it can be opened; its count goes from 1 to 0 at the
            // open.
            bridge.call("[\"addItemToInventory\", 20, 1, \"levelComplete\", \"map\", \"level 3\", \"tx-3\"]");
            JsonObject opened = send(bridge, "[\"openGacha\", 20, \"chestOpened\", \"inventory\", \"gem chest\", null]", "PlayerDataUpdated");
            assertEquals(20, opened.get("gachaId").getAsInt());
            assertEquals(3, value(opened.get("currencies"), 2, "currentBalance"));
            assertEquals(0, value(opened.get("items"), 20, "amount"));

            // Opened in a transaction with a later change, the update still names the box.
            bridge.call("[\"addItemToInventory\", 20, 1, \"levelComplete\", \"map\", \"level 4\", \"tx-4\"]");
            // The transaction list goes as one JSON string inside the call array, hence the
            // doubled escaping. The gacha entry names no operation or amount.
            JsonObject sequence = send(bridge, "[\"processUserDataTransactions\", \"[{\\\"source\\\": \\\"Inventory\\\", \\\"type\\\": \\\"Gacha\\\", \\\"entityId\\\": 20},"
                    + " {\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 1, \\\"amount\\\": 5}]\", \"chestOpened\", \"inventory\", \"gem chest\", \"tx-5\"]", "PlayerDataUpdated");
            assertEquals(20, sequence.get("gachaId").getAsInt());

            // A perk's weights hold for its own draw: the box keeps the weights of the game data.
            bridge.call("[\"addItemToInventory\", 20, 2, \"levelComplete\", \"map\", \"level 5\", \"tx-6\"]");
            // The last argument is the perk list, passed as a JSON string, giving currency 2 a
            // weight of 9 for this draw.
            bridge.call("[\"openGacha\", 20, \"chestOpened\", \"inventory\", \"gem chest\", \"[{\\\"gachaWeights\\\": [{\\\"type\\\": \\\"CURRENCY\\\", \\\"id\\\": 2, \\\"weight\\\": 9}]}]\"]");
            // The stored content of chest 20 still reads weight 1. Its amount of 3 for currency 2
            // matches the 3 that the first open put in the wallet.
            assertTrue(bridge.call("[\"getInventory\"]").contains("\"content\":[{\"type\":\"CURRENCY\",\"id\":2,\"amount\":3,\"weight\":1}]"));
        } finally {
            bridge.stop();
        }
    }
}
