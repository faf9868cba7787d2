/*
 * Reads packages and promotions through the bridge after VirtualGoods.start has set up the SDK
 * with the shared virtual-goods answers. Packages are pushed to Unity on start and can be looked
 * up by package id. Promotions exist only after requestPromotions and can be found by promotion,
 * bundle or package. Showing a promotion sends a request to the backend and opens a web-view
 * screen with the URL from its answer.
 */
package io.pelradex.sdk.gamedata;

import static io.pelradex.sdk.gamedata.VirtualGoods.request;
import static io.pelradex.sdk.gamedata.VirtualGoods.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackagesAndPromotionsTest {

    @Test
    public void theGameReadsPackagesAndPromotionsThroughTheBridge() throws Exception {
        Bridge bridge = VirtualGoods.start();
        try {
            // The check compares exact strings, so key order and spacing in the answer must match
            // this text.
            String packages = "[{\"id\":1,\"packageId\":\"com.example.game.gems10\",\"properties\":{\"gems\":10}}]";
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK PackagesAvailable " + packages));
            assertEquals(packages, bridge.call("[\"getAllPackages\"]"));
            assertEquals(1, id(bridge.call("[\"getPackage\", \"com.example.game.gems10\"]")));

            // send returns null when this call produced no PromotionsAvailable message, so
            // assertNotNull shows the message came from this call.
            assertNotNull(send(bridge, "[\"requestPromotions\"]", "PromotionsAvailable"));
            assertEquals(7, JsonParser.parseString(bridge.call("[\"getAllPromotions\"]")).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt());
            assertEquals(7, id(bridge.call("[\"getBundlePromotion\", 100]")));
            assertEquals(7, id(bridge.call("[\"getPackagePromotion\", \"com.example.game.gems10\"]")));

            // The backend answers with the screen to show: a web view with the promotion's page.
            assertNotNull(send(bridge, "[\"showPromotionScreen\", 7]", "SplashScreenOpen"));
            assertTrue(request(bridge, "showPromotionScreen").contains("\"promotionId\":7"));
            // The first screen the bridge recorded carries the page address in its intent under
            // the extra webViewUrl.
            assertEquals("https://promotions.example.com/7", bridge.screens.get(0).getIntent().getStringExtra("webViewUrl"));
        } finally {
            bridge.stop();
        }
    }

    /**
     * Parses a JSON object and returns its "id" as an int; it throws when the text is not an
     * object.
     */
    static int id(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsInt();
    }
}
