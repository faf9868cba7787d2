/*
 * Checks the rules for buying bundles and opening gachas through one bridge from
 * VirtualGoods.start. A bundle is refused with nothing charged when any of its prices can't be
 * paid, even when only its second price is short. An unknown bundle is a BundleOperation error. A
 * gacha needs a box in the inventory and uses one box per draw. An unknown gacha is reported
 * through GameDataError.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundlesAndGachaRulesTest {

    @Test
    public void bundlesNeedTheirPriceAndGachasABoxAndUnknownOnesAreRefused() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            // The 49 coins are the balance that the two refusals below leave unchanged.
            bridge.call("[\"addCurrencyToWallet\", 1, 49, \"levelComplete\", \"map\", \"level 3\", \"tx-1\"]");
            assertEquals("NotEnoughCurrency", send(bridge, "[\"buyBundle\", 100, \"shop\", \"main shop\", \"starter pack\", \"tx-2\", null]", "UserDataError").get("name").getAsString());
            // A second price the player can't pay refuses the bundle with the first one not charged.
            assertEquals("NotEnoughCurrency", send(bridge, "[\"buyBundle\", 101, \"shop\", \"main shop\", \"gem pack\", \"tx-5\", null]", "UserDataError").get("name").getAsString());
            assertEquals(49, value(WalletTest.wallet(bridge), 1, "currentBalance"));
            assertEquals(0, InventoryTest.inventory(bridge).getAsJsonArray("items").size());
            assertEquals("BundleOperation", send(bridge, "[\"buyBundle\", 999, \"shop\", \"main shop\", \"starter pack\", \"tx-3\", null]", "UserDataError").get("name").getAsString());

            // A gacha is opened from a box the player holds, one box a draw.
            assertEquals("GachaOperation", send(bridge, "[\"openGacha\", 20, \"chestOpened\", \"inventory\", \"gem chest\", null]", "UserDataError").get("name").getAsString());
            bridge.call("[\"addItemToInventory\", 20, 1, \"levelComplete\", \"map\", \"level 3\", \"tx-4\"]");
            // This draw uses the only box, so the next draw is refused; the gem balance checked
            // after it is 3.
            bridge.call("[\"openGacha\", 20, \"chestOpened\", \"inventory\", \"gem chest\", null]");
            assertEquals("NotEnoughGachaBoxes", send(bridge, "[\"openGacha\", 20, \"chestOpened\", \"inventory\", \"gem chest\", null]", "UserDataError").get("name").getAsString());
            assertEquals(3, value(WalletTest.wallet(bridge), 2, "currentBalance"));
            // Id 10 names no gacha here, so opening it is reported as GachaNotFound through
            // GameDataError.
            assertEquals("GachaNotFound", send(bridge, "[\"openGacha\", 10, \"chestOpened\", \"inventory\", \"gem chest\", null]", "GameDataError").get("name").getAsString());
        } finally {
            bridge.stop();
        }
    }
}
