/*
 * Checks that the wallet keeps each balance between zero and its limit and refuses a currency the
 * game data lacks. It uses one bridge funded with 40 of currency 1. Each refusal is read as a
 * named error from the message send returns, and the balance is read back to show it is unchanged.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    @Test
    public void balancesStayBetweenZeroAndTheLimitAndUnknownCurrenciesAreRefused() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            bridge.call("[\"addCurrencyToWallet\", 1, 40, \"levelComplete\", \"map\", \"level 3\", \"tx-1\"]");

            // Not below zero: the subtract is refused and the wallet keeps its balance.
            assertEquals("NotEnoughCurrency", send(bridge, "[\"subtractCurrencyFromWallet\", 1, 41, \"shop\", \"map\", \"shield\", \"tx-2\"]", "UserDataError").get("name").getAsString());
            assertEquals(40, value(WalletTest.wallet(bridge), 1, "currentBalance"));

            // Not above the limit: what goes past it is overflow.
            bridge.call("[\"setCurrencyLimit\", 1, 100]");
            // 40 plus 70 is 110. With the limit at 100 the balance stops at 100 and the extra 10
            // is overflow.
            JsonObject capped = send(bridge, "[\"addCurrencyToWallet\", 1, 70, \"levelComplete\", \"map\", \"level 4\", \"tx-3\"]", "PlayerDataUpdated");
            assertEquals(100, value(capped.get("currencies"), 1, "currentBalance"));
            assertEquals(10, value(capped.get("currencies"), 1, "overflow"));

            // A currency the game data does not know.
            assertEquals("CurrencyNotFound", send(bridge, "[\"addCurrencyToWallet\", 9, 1, \"levelComplete\", \"map\", \"level 4\", \"tx-4\"]", "UserDataError").get("name").getAsString());
            assertEquals("CurrencyNotFound", send(bridge, "[\"setCurrencyLimit\", 9, 100]", "GameDataError").get("name").getAsString());
        } finally {
            bridge.stop();
        }
    }
}
