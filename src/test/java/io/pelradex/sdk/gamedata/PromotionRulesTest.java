/*
 * Checks that unknown package and bundle ids have no promotion and that promotion 7 changes the
 * price and contents of bundle 100 for a single purchase. The wallet starts at 0 and is funded
 * through addCurrencyToWallet. PlayerDataUpdated payloads are read with VirtualGoods.send and
 * value, and the boughtPromotion request body is read from the recorded backend requests.
 */
package io.pelradex.sdk.gamedata;

import static io.pelradex.sdk.gamedata.VirtualGoods.request;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static io.pelradex.sdk.gamedata.VirtualGoods.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import io.pelradex.sdk.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {

    @Test
    public void aPromotionChangesItsBundleUntilItsPurchasesRunOutAndUnknownIdsHaveNone() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            // No promotions exist before requestPromotions is called, so the list is empty.
            assertEquals("[]", bridge.call("[\"getAllPromotions\"]"));
            bridge.call("[\"requestPromotions\"]");
            assertNull(bridge.call("[\"getPackage\", \"com.example.game.unknown\"]"));
            assertNull(bridge.call("[\"getPackagePromotion\", \"com.example.game.unknown\"]"));
            assertNull(bridge.call("[\"getBundlePromotion\", 999]"));

            // Promotion 7 sells bundle 100 for 30 coins instead of 50, with 2 gems more, once.
            bridge.call("[\"addCurrencyToWallet\", 1, 100, \"levelComplete\", \"map\", \"level 3\", \"tx-1\"]");
            // With the promotion, 100 - 30 leaves 70 coins and 0 + 2 gives 2 gems.
            JsonObject promoted = send(bridge, "[\"buyBundle\", 100, \"shop\", \"main shop\", \"starter pack\", \"tx-2\", null]", "PlayerDataUpdated");
            assertEquals(70, value(promoted.get("currencies"), 1, "currentBalance"));
            assertEquals(2, value(promoted.get("currencies"), 2, "currentBalance"));
            // The last boughtPromotion body reports one purchase of promotion 7, and the bundle
            // lookup below shows the same count.
            assertTrue(request(bridge, "boughtPromotion").contains("{\"promotionId\":7,\"amountPurchased\":1}"));
            assertTrue(bridge.call("[\"getBundlePromotion\", 100]").contains("\"amountPurchased\":1"));

            // Once its single purchase is used up the bundle is back at full price, so 70 - 50
            // leaves 20 coins.
            JsonObject plain = send(bridge, "[\"buyBundle\", 100, \"shop\", \"main shop\", \"starter pack\", \"tx-3\", null]", "PlayerDataUpdated");
            assertEquals(20, value(plain.get("currencies"), 1, "currentBalance"));
            // value gives -1 when there is no entry, so this payload's currencies hold no entry
            // for gems at all.
            assertEquals(-1, value(plain.get("currencies"), 2, "currentBalance"));
        } finally {
            bridge.stop();
        }
    }
}
