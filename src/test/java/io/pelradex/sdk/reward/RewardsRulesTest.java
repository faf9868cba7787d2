package io.pelradex.sdk.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of rewards: a claim the backend refuses, which links reach the game, and their values.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusedClaim() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            // The backend answers the claim with an error inside data, not with an error status.
            game.answer("claimToken", "{\"name\": \"claimToken\", \"type\": \"reward\", \"action\": \"claim\","
                    + " \"data\": {\"rewardType\": \"deeplink\", \"error\": \"Token already claimed\"}}");
            game.call("[\"claimToken\", \"T-1234\", \"deeplink\"]");
            // Unity gets the backend's text as the message of error id 23. No wallet update and no
            // claim message go out.
            assertEquals("{\"rewardType\":\"deeplink\",\"error\":{\"id\":23,\"name\":\"RewardServerError\",\"message\":\"Token already claimed\"}}",
                    LiveOps.last("RewardTokenClaimFailed"));
            assertNull(LiveOps.last("PlayerDataUpdated"));
            assertNull(LiveOps.last("RewardTokenClaimed"));

            // A web link is not the game's; the same link twice is handled once; an attribution
            // link is only tracked.
            game.call("[\"onNewIntent\", \"https://www.example.com/open?token=T-1\"]");
            // A web link sends no deepLinkClicked.
            assertTrue(game.requests("deepLinkClicked").isEmpty());
            game.call("[\"onNewIntent\", \"examplegame://open?splashscreen=promo\"]");
            // The same link a second time. Still one DeepLinkReceived and one deepLinkClicked.
            game.call("[\"onNewIntent\", \"examplegame://open?splashscreen=promo\"]");
            assertEquals(1, LiveOps.sent("DeepLinkReceived").size());
            assertEquals(1, game.requests("deepLinkClicked").size());
            // The splashscreen parameter turns into a splash screen request for that location.
            assertTrue(game.requests("requestSplashscreen").get(0).contains("customData={\"location\":\"promo\"}"));
            // An attribution link only produces an attribution request. DeepLinkReceived stays at
            // 1 and no reward token goes to Unity.
            game.call("[\"onNewIntent\", \"examplegame://open?type=attribution&campaign=spring\"]");
            assertTrue(game.requests("attribution").get(0).contains("\"campaign\":\"spring\""));
            assertEquals(1, LiveOps.sent("DeepLinkReceived").size());
            assertTrue(LiveOps.sent("RewardTokenReceived").isEmpty());

            // A plus sign and a percent sign in a link's reward and payload reach the game as sent.
            game.call("[\"onNewIntent\", \"examplegame://open?token=T-2&reward=%5B%7B%22id%22%3A%22gem%2B%22%7D%5D&payload=%7B%22note%22%3A%22100%25%22%7D\"]");
            // Decoded once: gem%2B becomes "gem+" and 100%25 becomes "100%". A second, form-style
            // decode would turn the + into a space.
            assertTrue(LiveOps.last("RewardTokenReceived").contains("\"externalId\":\"gem+\""));
            assertTrue(LiveOps.last("DeepLinkReceived").contains("\"payload\":{\"note\":\"100%\"}"));
        } finally {
            game.bridge.stop();
        }
    }
}
