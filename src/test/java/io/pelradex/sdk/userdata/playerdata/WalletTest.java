/*
 * Takes the wallet through add, subtract, limit and reset calls on one bridge. After each call it
 * checks the PlayerDataUpdated payload, the request sent to the backend or the wallet read back.
 * Balances carry from step to step, so each expected number follows from the ones before.
 */
package io.pelradex.sdk.userdata.playerdata;

import static io.pelradex.sdk.gamedata.VirtualGoods.request;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.gamedata.VirtualGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void theGameChangesTheWalletThroughTheBridge() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            // The first add starts from 0, so balance and delta are both 80.
            JsonObject added = send(bridge, "[\"addCurrencyToWallet\", 1, 80, \"levelComplete\", \"map\", \"level 3\", \"tx-1\"]", "PlayerDataUpdated");
            assertEquals(80, value(added.get("currencies"), 1, "currentBalance"));
            assertEquals(80, value(added.get("currencies"), 1, "delta"));

            // 80 less 30 is 50. The request records the change as delta -30, along with the reason
            // and transaction id given in the call.
            JsonObject spent = send(bridge, "[\"subtractCurrencyFromWallet\", 1, 30, \"shop\", \"map\", \"shield\", \"tx-2\"]", "PlayerDataUpdated");
            assertEquals(50, value(spent.get("currencies"), 1, "currentBalance"));
            String sent = request(bridge, "updatePlayerData");
            assertTrue(sent.contains("\"currentBalance\":50,\"delta\":-30") && sent.contains("\"reason\":\"shop\"") && sent.contains("\"transactionId\":\"tx-2\""));

            bridge.call("[\"setCurrencyLimit\", 1, 120]");
            assertTrue(request(bridge, "setCurrencyLimit").contains("{\"id\":1,\"name\":\"Coins\",\"limit\":120}"));
            JsonElement wallet = wallet(bridge);
            // Setting the limit to 120 leaves the balance of 50 as it was.
            assertEquals(50, value(wallet, 1, "currentBalance"));
            assertEquals(120, value(wallet, 1, "limit"));

            assertEquals("Reset", send(bridge, "[\"resetWallet\"]", "PlayerDataUpdated").get("reason").getAsString());
            wallet = wallet(bridge);
            // Reset does not empty the wallet: currency 1 goes to 100 and currency 2 to 5.
            assertEquals(100, value(wallet, 1, "currentBalance"));
            assertEquals(5, value(wallet, 2, "currentBalance"));
        } finally {
            bridge.stop();
        }
    }

    /**
     * Returns the currencies element of the getWallet reply. It is package-visible so
     * WalletRulesTest reads balances the same way.
     */
    static JsonElement wallet(Bridge bridge) throws Exception {
        return JsonParser.parseString(bridge.call("[\"getWallet\"]")).getAsJsonObject().get("currencies");
    }
}
