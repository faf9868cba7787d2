package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import io.pelradex.sdk.ServicesGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of notifications: a message while the game runs (rewards at once, nothing shown), a
 * hidden one, a notification with no image, one the player dismisses, a store page no app opens,
 * and messages while notifications are off.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wraps one notification in a receivePush call. action is "show" or "hidden", and data is raw
     * JSON inserted as it stands.
     */
    private static String push(String action, String data) {
        return "[\"receivePush\", {\"name\": \"notification\", \"type\": \"notification\", \"action\": \"" + action + "\", \"data\": " + data + "}]";
    }

    @Test
    public void messagesShownOrNot() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            game.call("[\"enableNotifications\"]");
            // No onPause yet, so the game is in front. The rewards go to Unity at once, nothing is
            // shown, and the open is reported with didLaunchApp false.
            game.call(push("show", "{\"title\": \"Gift\", \"message\": \"5 gems\", \"uniqueNotificationID\": \"run-1\", \"notificationData\": {\"currencyId\": 2, \"amount\": 5}}"));
            assertEquals("[]", game.call("[\"notifications\"]"));
            assertEquals("{\"currencyId\":2,\"amount\":5}", ServicesGame.last("SendNotificationRewards"));
            assertTrue(game.requests("notificationOpened").get(0).contains("\"didLaunchApp\":false"));
            // A hidden message is still counted as received: run-1 and hidden-1 make two.
            game.call(push("hidden", "{\"uniqueNotificationID\": \"hidden-1\"}"));
            assertEquals(2, game.requests("notificationReceived").size());

            // A large-image notification without an image is shown with its text alone.
            game.call("[\"onPause\"]");
            // There is no image field here, only type largeImage.
            game.call(push("show", "{\"title\": \"New levels\", \"message\": \"Ten more!\", \"uniqueNotificationID\": \"bg-1\", \"type\": \"largeImage\","
                    + " \"action\": \"reward\", \"notificationData\": {\"currencyId\": 1, \"amount\": 10}}"));
            assertEquals("[{\"title\":\"New levels\",\"text\":\"Ten more!\"}]", game.call("[\"notifications\"]"));

            // Dismissed: its rewards still come when the game opens, but it wasn't opened.
            NotificationManager manager = (NotificationManager) game.bridge.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification just shown is the only one posted, so it sits at index 0.
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            // deleteIntent is what the system fires when the player swipes the notification away.
            shown.deleteIntent.send();
            game.bridge.settle();
            assertEquals(1, game.requests("notificationDismissed").size());
            // The rewards still arrive on resume, but notificationOpened stays at 1, the one from
            // run-1.
            game.call("[\"onResume\"]");
            assertEquals("{\"currencyId\":1,\"amount\":10}", ServicesGame.last("SendNotificationRewards"));
            assertEquals(1, game.requests("notificationOpened").size());

            // A store page no app on the device opens: the rewards beside it come once.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            game.call("[\"onPause\"]");
            game.call(push("show", "{\"title\": \"Try Racer\", \"message\": \"New game\", \"action\": \"crossPromotion\", \"destination\": \"com.example.racer\"}"));
            game.call(push("show", "{\"title\": \"Gift\", \"message\": \"3 gems\", \"action\": \"reward\", \"notificationData\": {\"currencyId\": 2, \"amount\": 3}}"));
            game.call("[\"onResume\"]");
            // A second pause and resume must not hand out the 3 gems again.
            game.call("[\"onPause\"]");
            game.call("[\"onResume\"]");
            assertEquals(1, ServicesGame.sent("SendNotificationRewards").stream().filter(r -> r.contains("\"amount\":3")).count());

            // Notifications off: nothing is shown, the message is still counted as received.
            game.call("[\"disableNotification\"]");
            game.call("[\"onPause\"]");
            game.call(push("show", "{\"title\": \"Sale\", \"message\": \"Gems half price\", \"uniqueNotificationID\": \"bg-2\", \"type\": \"normal\"}"));
            assertEquals("[]", game.call("[\"notifications\"]"));
            // Six received: run-1, hidden-1, bg-1, the two without ids, and bg-2, shown or not.
            assertEquals(6, game.requests("notificationReceived").size());
        } finally {
            game.bridge.stop();
        }
    }
}
