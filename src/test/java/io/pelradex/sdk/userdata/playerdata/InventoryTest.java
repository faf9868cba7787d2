/*
 * Runs in order the inventory calls a game makes through the bridge: adding and subtracting item
 * 10, setting its limit, creating, adding, updating and removing a unique item, resetting, and a
 * two-step transaction. Each step checks the PlayerDataUpdated payload, the request sent out or
 * the inventory read back. Later expectations depend on what earlier steps left. The inventory
 * helper is shared with InventoryRulesTest; unique reads the first unique item of an update.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.request;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    @Test
    public void theGameChangesTheInventoryThroughTheBridge() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            assertEquals(2, value(send(bridge, "[\"addItemToInventory\", 10, 2, \"levelComplete\", \"chest\", \"level 3\", \"tx-1\"]", "PlayerDataUpdated").get("items"), 10, "amount"));
            // 2 added, then 1 subtracted, leaves 1.
            assertEquals(1, value(send(bridge, "[\"subtractItemFromInventory\", 10, 1, \"craft\", \"forge\", \"anvil\", \"tx-2\"]", "PlayerDataUpdated").get("items"), 10, "amount"));
            bridge.call("[\"setItemLimit\", 10, 3]");
            // The limit goes out on its own request, naming the item as Sword alongside its id.
            assertTrue(request(bridge, "setItemLimit").contains("{\"id\":10,\"name\":\"Sword\",\"limit\":3}"));

            // A given uniqueId is kept as is. The returned JSON text is passed back whole in the
            // calls below.
            String blade = bridge.call("[\"createUniqueItem\", 12, \"blade-1\"]");
            assertEquals("blade-1", JsonParser.parseString(blade).getAsJsonObject().get("uniqueId").getAsString());
            assertEquals("CREATE", unique(send(bridge, "[\"addUniqueItemToInventory\", " + blade + ", \"quest\", \"cave\", \"dragon\", \"tx-3\"]", "PlayerDataUpdated")).get("status").getAsString());
            // The upgrade is made by text replacement, so it only works while the created item's
            // JSON holds exactly an empty uniqueProperties object. Otherwise the string stays
            // unchanged and the level check fails.
            String upgraded = blade.replace("\"uniqueProperties\":{}", "\"uniqueProperties\":{\"level\":2}");
            assertEquals(2, unique(send(bridge, "[\"updateUniqueItemFromInventory\", " + upgraded + ", \"upgrade\", \"forge\", \"anvil\", \"tx-4\"]", "PlayerDataUpdated"))
                    .getAsJsonObject("uniqueProperties").get("level").getAsInt());

            JsonObject inventory = inventory(bridge);
            assertEquals(1, value(inventory.get("items"), 10, "amount"));
            assertEquals(3, value(inventory.get("items"), 10, "limit"));
            assertEquals("blade-1", inventory.getAsJsonArray("uniqueItems").get(0).getAsJsonObject().get("uniqueId").getAsString());

            // Removal passes the original JSON of the item; the payload's status marks it as
            // removed.
            assertEquals("REMOVE", unique(send(bridge, "[\"removeUniqueItemFromInventory\", " + blade + ", \"sold\", \"market\", \"shop\", \"tx-5\"]", "PlayerDataUpdated")).get("status").getAsString());
            assertEquals("Reset", send(bridge, "[\"resetInventory\"]", "PlayerDataUpdated").get("reason").getAsString());
            inventory = inventory(bridge);
            // Reset leaves no items at all, not items at amount 0.
            assertEquals(0, inventory.getAsJsonArray("items").size());
            assertEquals(0, inventory.getAsJsonArray("uniqueItems").size());

            // Two changes before one send reach the backend added up.
            bridge.call("[\"processUserDataTransactions\", \"[{\\\"source\\\": \\\"Inventory\\\", \\\"type\\\": \\\"Item\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 11, \\\"amount\\\": 3},"
                    + " {\\\"source\\\": \\\"Inventory\\\", \\\"type\\\": \\\"Item\\\", \\\"operation\\\": \\\"Subtract\\\", \\\"entityId\\\": 11, \\\"amount\\\": 1}]\", \"craft\", \"forge\", \"anvil\", \"tx-6\"]");
            // Adding 3 and subtracting 1 of item 11 in one transaction reach the backend as one
            // entry with amount 2 and delta 2, not as two entries.
            assertTrue(request(bridge, "updatePlayerData").contains("\"id\":11,\"name\":\"Shield\",\"type\":0,\"amount\":2,\"delta\":2,"));
        } finally {
            bridge.stop();
        }
    }

    /**
     * Parses the getInventory reply. It is package-visible so InventoryRulesTest reads the
     * inventory the same way.
     */
    static JsonObject inventory(Bridge bridge) throws Exception {
        return JsonParser.parseString(bridge.call("[\"getInventory\"]")).getAsJsonObject();
    }

    /**
     * Takes the first unique item of an update payload. An empty uniqueItems array makes get(0)
     * throw.
     */
    private static JsonObject unique(JsonObject updated) {
        return updated.getAsJsonArray("uniqueItems").get(0).getAsJsonObject();
    }
}
