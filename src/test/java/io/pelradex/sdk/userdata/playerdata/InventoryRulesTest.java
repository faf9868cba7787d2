/*
 * Checks that a bridge refuses inventory changes outside its rules and reports each refusal as a
 * named error. The error is read from the UserDataError or GameDataError message that send
 * returns. One bridge carries the state through all steps: item 10 starts at 2 and gets a limit of
 * 4, and unique item 12 is created twice so that one copy is held and one is not. After refusals
 * the test reads the inventory back to show nothing changed.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.messages;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryRulesTest {

    @Test
    public void changesPastTheInventoryRulesAreRefused() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            bridge.call("[\"addItemToInventory\", 10, 2, \"levelComplete\", \"chest\", \"level 3\", \"tx-1\"]");

            // Not below zero, whether the player holds too few or none: refused, nothing changed.
            assertEquals("ItemAmountToLow", send(bridge, "[\"subtractItemFromInventory\", 10, 3, \"craft\", \"forge\", \"anvil\", \"tx-2\"]", "UserDataError").get("name").getAsString());
            // Item 11 was never added. messages collects every message the call produced, and
            // there must be exactly one, the error.
            List<String> none = messages(bridge, "[\"subtractItemFromInventory\", 11, 1, \"craft\", \"forge\", \"anvil\", \"tx-3\"]");
            assertTrue(none.size() == 1 && none.get(0).contains("ItemAmountToLow"));
            assertEquals(2, value(InventoryTest.inventory(bridge).get("items"), 10, "amount"));

            // Not above the limit: what goes past it is overflow.
            bridge.call("[\"setItemLimit\", 10, 4]");
            // 2 held plus 3 added is 5, one past the limit of 4. The amount stops at 4 and the
            // extra 1 is reported as overflow.
            JsonObject capped = send(bridge, "[\"addItemToInventory\", 10, 3, \"levelComplete\", \"chest\", \"level 4\", \"tx-4\"]", "PlayerDataUpdated");
            assertEquals(4, value(capped.get("items"), 10, "amount"));
            assertEquals(1, value(capped.get("items"), 10, "overflow"));

            // Items the game data does not know.
            assertEquals("ItemOperation", send(bridge, "[\"addItemToInventory\", 99, 1, \"levelComplete\", \"chest\", \"level 4\", \"tx-5\"]", "UserDataError").get("name").getAsString());
            assertEquals("ItemNotFound", send(bridge, "[\"setItemLimit\", 99, 4]", "GameDataError").get("name").getAsString());
            assertEquals("null", bridge.call("[\"createUniqueItem\", 99, null]"));

            // A unique item is held once; only a held one can be updated or removed.
            String blade = bridge.call("[\"createUniqueItem\", 12, null]");
            // A second instance of item 12 that is never added, so it stands for a unique item not
            // held.
            String other = bridge.call("[\"createUniqueItem\", 12, null]");
            bridge.call("[\"addUniqueItemToInventory\", " + blade + ", \"quest\", \"cave\", \"dragon\", \"tx-6\"]");
            assertEquals("UniqueItemAdd", send(bridge, "[\"addUniqueItemToInventory\", " + blade + ", \"quest\", \"cave\", \"dragon\", \"tx-7\"]", "UserDataError").get("name").getAsString());
            // toString keeps the JSON quotes, so the id can be pasted straight into the call
            // array. Creating an item with an id already held is refused.
            String held = JsonParser.parseString(blade).getAsJsonObject().get("uniqueId").toString();
            assertEquals("ItemOperation", send(bridge, "[\"createUniqueItem\", 12, " + held + "]", "UserDataError").get("name").getAsString());
            assertEquals("ItemOperation", send(bridge, "[\"updateUniqueItemFromInventory\", " + other + ", \"upgrade\", \"forge\", \"anvil\", \"tx-8\"]", "UserDataError").get("name").getAsString());
            assertEquals("ItemOperation", send(bridge, "[\"removeUniqueItemFromInventory\", " + other + ", \"sold\", \"market\", \"shop\", \"tx-9\"]", "UserDataError").get("name").getAsString());
            // Only the first copy was added, and none of the refused calls changed that, leaving a
            // single unique item.
            assertEquals(1, InventoryTest.inventory(bridge).getAsJsonArray("uniqueItems").size());
        } finally {
            bridge.stop();
        }
    }
}
