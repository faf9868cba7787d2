package io.pelradex.sdk.utils.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.ServicesGame;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.Purchase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases: a subscription validated by the backend (once, then answered at once), and a purchase
 * the game reports, priced from the billing stand-in, with the store's purchase token, and
 * validated by the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /** The game's Google Play billing setting; the billing stand-in takes any. */
    static final String BILLING_CONFIG = "{\"androidSdkConfig\": {\"googleServices\": {\"IAPKey\": \"billing-stand-in\"}}}";

    /**
     * A new folder for each test, so no stored state passes from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void subscriptionValidatedAndPurchaseTracked() throws Exception {
        ServicesGame.earlierSession(BILLING_CONFIG);
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"validateSubscription\", \"com.example.game.vip_monthly\", \"monthly\", \"GPA.1234-5678-9012-34567\"]");
            // No answer is set with game.answer before this call, and the subscription still comes
            // back valid.
            assertEquals("com.example.game.vip_monthly", ServicesGame.last("IAPValid"));
            game.call("[\"validateSubscription\", \"com.example.game.vip_monthly\", \"monthly\", \"GPA.1234-5678-9012-34567\"]");
            assertEquals(2, ServicesGame.sent("IAPValid").size());
            // Worked: two calls send two IAPValid but make one backend request; the second is
            // answered from the first valid result.
            assertEquals(1, game.requests("validateSubscription").size());

            // The test's own purchase in the store: its price and token go with the event.
            IabHelper.addTestProduct("com.example.game.gems_100", "{\"productId\": \"com.example.game.gems_100\", \"price\": \"€1,99\", \"price_currency_code\": \"EUR\"}");
            // The token comes from this store purchase; the event itself carries none.
            IabHelper.addTestPurchase(new Purchase("com.example.game.gems_100", "store-token-1"));
            game.answer("iapPurchased", "{\"name\": \"iapPurchased\", \"type\": \"iap\", \"action\": \"validate\","
                    + " \"data\": {\"valid\": true, \"skuId\": \"com.example.game.gems_100\"}}");
            // The event's own localPrice "2" is replaced by the store's price.
            game.call("[\"trackEvent\", \"iapPurchased\", {\"skuId\": \"com.example.game.gems_100\", \"transactionId\": \"GPA.3344-5566-7788-99001\", \"localPrice\": \"2\"}]");
            String request = game.requests("iapPurchased").get(0);
            // Worked: "€1,99" goes out as rawPrice unchanged, as localPrice "1,99" (symbol gone,
            // comma kept), and with currency EUR from price_currency_code.
            assertTrue(request, request.contains("\"localPrice\":\"1,99\"") && request.contains("\"localCurrency\":\"EUR\"")
                    && request.contains("\"rawPrice\":\"€1,99\"") && request.contains("\"token\":\"store-token-1\""));
            assertEquals("com.example.game.gems_100", ServicesGame.last("IAPValid"));
        } finally {
            game.bridge.stop();
        }
    }
}
