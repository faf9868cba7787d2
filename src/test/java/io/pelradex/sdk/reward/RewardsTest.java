/*
 * Sends a reward deep link through onNewIntent and claims its token. The link's reward and payload
 * are percent-encoded JSON. The test checks that they reach the game decoded, together with the
 * token and a deepLinkClicked request. The claim is then checked through its request, the
 * PlayerDataUpdated message, the wallet and the RewardTokenClaimed message.
 */
package io.pelradex.sdk.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A deep link with a reward token reaches the game through onNewIntent, and the game
 * claims the token.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deepLinkTokenClaimed() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            // Decoded, reward is [{"id":2,"type":"CURRENCY","amount":3}] and payload is
            // {"level":4}.
            String link = "examplegame://open?token=T-1234&reward=%5B%7B%22id%22%3A2%2C%22type%22%3A%22CURRENCY%22%2C%22amount%22%3A3%7D%5D"
                    + "&payload=%7B%22level%22%3A4%7D";
            game.call("[\"onNewIntent\", \"" + link + "\"]");
            // The rewards appear as decoded JSON, with rewardType deeplink added beside the token.
            assertEquals("{\"token\":\"T-1234\",\"rewards\":[{\"id\":2,\"type\":\"CURRENCY\",\"amount\":3}],\"rewardType\":\"deeplink\"}",
                    LiveOps.last("RewardTokenReceived"));
            assertTrue(LiveOps.last("DeepLinkReceived").contains("\"payload\":{\"level\":4}"));
            assertTrue(game.requests("deepLinkClicked").get(0).contains("\"deepLink\":\"examplegame://open?token=T-1234"));

            game.call("[\"claimToken\", \"T-1234\", \"deeplink\"]");
            // The claim carries the link's token and rewardType as customData.
            assertTrue(game.requests("claimToken").get(0).contains("customData={\"rewardType\":\"deeplink\",\"token\":\"T-1234\"}"));
            assertTrue(LiveOps.last("PlayerDataUpdated").contains("\"reason\":\"Deeplink From Client\""));
            // Currency id 2 ends at 3, the amount the link's reward named.
            assertEquals(3, LiveOps.balance(game.call("[\"getWallet\"]"), 2));
            // The claimed rewards asserted here differ from the ones inside the link.
            assertEquals("{\"rewards\":[{\"type\":\"EXTERNAL\",\"id\":500,\"amount\":1}],\"rewardType\":\"deeplink\"}",
                    LiveOps.last("RewardTokenClaimed"));
        } finally {
            game.bridge.stop();
        }
    }
}
