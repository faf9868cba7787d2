/*
 * Drives one notification end to end through ServicesGame bridge calls. The device is registered
 * and notifications are enabled, then the game is paused so the push arrives in the background.
 * The test reads the shown notifications and the notificationReceived request, then resumes the
 * game. After resuming it checks the rewards sent to Unity, the notificationOpened request and the
 * emptied notification list.
 */
package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notifications: with the push token registered and notifications on, a message that arrives while the
 * game is in the background is shown with the custom_notification layout; opening the game hands
 * its rewards to Unity and takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pushShownAndRewardsGivenOnOpen() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            // Registered first so the notificationReceived request below can carry this token as
            // gcmId.
            game.call("[\"registerDevice\", \"fcm-registration-token-1\"]");
            game.call("[\"enableNotifications\"]");
            // Pausing first is what makes the push take the background path and be shown.
            game.call("[\"onPause\"]");
            // The inner type custom is what yields the custom_notification layout checked next.
            // Currency 1 and amount 50 come back unchanged as the rewards on resume.
            game.call("[\"receivePush\", {\"name\": \"notification\", \"type\": \"notification\", \"action\": \"show\", \"data\": {\"title\": \"Daily gift\","
                    + " \"message\": \"Come back for 50 coins!\", \"uniqueNotificationID\": \"push-1\", \"type\": \"custom\", \"color\": \"white\","
                    + " \"action\": \"reward\", \"notificationData\": {\"currencyId\": 1, \"amount\": 50}}}]");
            assertEquals("[{\"layout\":\"custom_notification\",\"title\":\"Daily gift\",\"text\":\"Come back for 50 coins!\"}]", game.call("[\"notifications\"]"));
            String received = game.requests("notificationReceived").get(0);
            // The request spells the key uniqueNotificationId, while the push itself used
            // uniqueNotificationID.
            assertTrue(received, received.contains("\"gcmId\":\"fcm-registration-token-1\"") && received.contains("\"uniqueNotificationId\":\"push-1\""));

            game.call("[\"onResume\"]");
            assertEquals("{\"currencyId\":1,\"amount\":50}", ServicesGame.last("SendNotificationRewards"));
            // didLaunchApp is true here because the game came back from the background with a
            // notification pending.
            assertTrue(game.requests("notificationOpened").get(0).contains("\"didLaunchApp\":true"));
            assertEquals("[]", game.call("[\"notifications\"]"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the bridge running into
            // the next test.
            game.bridge.stop();
        }
    }
}
