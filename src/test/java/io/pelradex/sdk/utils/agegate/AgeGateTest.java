/*
 * Drives the age gate through the bridge. The dialog is cancelled, then answered with text that is
 * not a number, then with an age, and the status sent to Unity is checked after each. The age
 * answered once is kept, so a later gate is decided without a dialog. last() reads the most recent
 * message recorded by UnityPlayer.
 */
package io.pelradex.sdk.utils.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void theAgeIsAskedOnceAndCheckedAgainstTheLimit() throws Exception {
        // The bridge gets a temporary folder of its own, which the rule deletes after the test.
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            // Dismissed unanswered: not passed, no age, and asked again next time.
            bridge.call("[\"checkAgeGate\", false, 16]");
            ShadowDialog.getLatestDialog().cancel();
            // settle lets the cancel's result arrive before the last message is read. With no age
            // stored, the status reports -1.
            bridge.settle();
            assertEquals("UnitySendMessage PelradexSDK AgeGateStatus {\"ageGatePassed\":false,\"age\":-1}", last());

            // No number: the question comes again. 12 is under the limit of 16.
            bridge.call("[\"checkAgeGate\", false, 16]");
            Dialog first = ShadowDialog.getLatestDialog();
            bridge.call("[\"typeDialog\", \"twelve\"]");
            // -1 is the dialog's positive button. The text twelve is not a number, so a new dialog
            // replaces the first.
            bridge.call("[\"clickDialog\", -1]");
            assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
            bridge.call("[\"typeDialog\", \"12\"]");
            bridge.call("[\"clickDialog\", -1]");
            // 12 is below the limit of 16, so the gate fails but the age is still reported.
            assertEquals("UnitySendMessage PelradexSDK AgeGateStatus {\"ageGatePassed\":false,\"age\":12}", last());

            // The age is kept: a gate of 12 passes without asking.
            bridge.call("[\"checkAgeGate\", true, 12]");
            // The latest dialog is still the one answered earlier, now closed, so no new one was
            // shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("UnitySendMessage PelradexSDK AgeGateStatus {\"ageGatePassed\":true,\"age\":12}", last());
        } finally {
            bridge.stop();
        }
    }

    /**
     * Fails with an index error if no message has been sent yet.
     */
    private static String last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
