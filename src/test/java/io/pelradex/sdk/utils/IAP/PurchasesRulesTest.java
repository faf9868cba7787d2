package io.pelradex.sdk.utils.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.ServicesGame;
import io.pelradex.sdk.utils.IAP.google.IabHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of purchases, with the billing stand-in owning nothing: a product the store doesn't
 * know, a purchase with no token to send, the same purchase reported twice, and a subscription
 * the backend finds invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void purchasesTheStoreOrBackendRefuse() throws Exception {
        // Set up before the ServicesGame is made, with the same billing setting as PurchasesTest.
        ServicesGame.earlierSession(PurchasesTest.BILLING_CONFIG);
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            // Unknown to the store: no price, so nothing is sent.
            game.call("[\"trackEvent\", \"iapPurchased\", {\"skuId\": \"com.example.game.unknown\", \"transactionId\": \"t-1\", \"token\": \"tok-1\"}]");
            // With no store price, no iapPurchased request is sent at all.
            assertEquals(0, game.requests("iapPurchased").size());

            // Known but not paid in the store, and a Play order id is no token.
            IabHelper.addTestProduct("com.example.game.gems_100", "{\"productId\": \"com.example.game.gems_100\", \"price\": \"$0.99\", \"price_currency_code\": \"USD\"}");
            // No "token" is given, and the GPA order id is not taken as one, so the event goes out
            // as iapPurchasedNoToken.
            game.call("[\"trackEvent\", \"iapPurchased\", {\"skuId\": \"com.example.game.gems_100\", \"transactionId\": \"GPA.1111-2222-3333-44444\"}]");
            assertEquals(1, game.requests("iapPurchasedNoToken").size());

            // With the game's token it goes out once; the same purchase again is marked a duplicate.
            String purchase = "[\"trackEvent\", \"iapPurchased\", {\"skuId\": \"com.example.game.gems_100\", \"transactionId\": \"t-2\", \"token\": \"tok-2\"}]";
            game.call(purchase);
            // The second identical call sends no second iapPurchased. It is counted once as
            // iapPurchasedDuplicate instead.
            game.call(purchase);
            assertEquals(1, game.requests("iapPurchased").size());
            // Worked: the store's "$0.99" goes out as localPrice "0.99", without the symbol.
            assertTrue(game.requests("iapPurchased").get(0).contains("\"localPrice\":\"0.99\""));
            assertEquals(1, game.requests("iapPurchasedDuplicate").size());

            // An invalid subscription is reported and asked about again next time.
            game.answer("validateSubscription", "{\"name\": \"validateSubscription\", \"type\": \"iap\", \"action\": \"validate\","
                    + " \"data\": {\"valid\": false, \"skuId\": \"com.example.game.vip_monthly\", \"reason\": \"expired\"}}");
            // An invalid answer is not kept: both calls reach the backend (2 requests) and each
            // sends IAPInvalid. A valid one is asked only once, as PurchasesTest shows.
            game.call("[\"validateSubscription\", \"com.example.game.vip_monthly\", \"monthly\", \"GPA.9-9\"]");
            game.call("[\"validateSubscription\", \"com.example.game.vip_monthly\", \"monthly\", \"GPA.9-9\"]");
            // The message is the backend's "reason", keyed by the sku.
            assertEquals("{\"skuId\":\"com.example.game.vip_monthly\",\"message\":\"expired\"}", ServicesGame.last("IAPInvalid"));
            assertEquals(2, ServicesGame.sent("IAPInvalid").size());
            assertEquals(2, game.requests("validateSubscription").size());
        } finally {
            game.bridge.stop();
        }
    }
}
