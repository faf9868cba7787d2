/*
 * Inflates the custom_notification layout and checks the four views a shown notification is filled
 * into. It also checks that the white and black title colour resources differ.
 */
package io.pelradex.sdk.pushnotifications;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.pelradex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationLayoutTest {

    @Test
    public void customNotificationLayoutHasTheViewsNotificationManagerFills() {
        Context context = RuntimeEnvironment.getApplication();
        // A null parent is enough here, since only the view tree is needed for the lookups.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_notification, null);

        assertTrue(layout.findViewById(R.id.notificationAppIconImage) instanceof ImageView);
        assertTrue(layout.findViewById(R.id.notificationTitle) instanceof TextView);
        assertTrue(layout.findViewById(R.id.notificationMessage) instanceof TextView);
        assertTrue(layout.findViewById(R.id.notificationImage) instanceof ImageView);
        // If the two colours were equal, choosing white or black for a title would change nothing
        // on screen.
        assertNotEquals(context.getResources().getColor(R.color.notification_title_white, null),
                context.getResources().getColor(R.color.notification_title_black, null));
    }
}
