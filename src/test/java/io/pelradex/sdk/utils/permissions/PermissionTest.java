/*
 * Drives the SDK's dangerous-permission flow through the test Bridge. A request from Unity asks
 * Android for the camera with PermissionUtil.REQUEST_CODE, and a refusal is reported to Unity as a
 * PermissionResponse message and explained in a dialog. A second request after a refusal shows the
 * rationale first. Robolectric's ShadowActivity records each request, and the answer is fed in by
 * calling onRequestPermissionsResult. The same answer path is then checked for
 * AIRPermissionActivity, which requests on start, reports a grant and finishes.
 */
package io.pelradex.sdk.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.permissions.air.AIRPermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * The JSON array is one bridge call: the method name, then the permission, the rationale text
     * and the text shown after a refusal, matching how the assertions below use them.
     */
    private static final String REQUEST = "[\"requestDangerousPermission\", \"" + CAMERA + "\", \"The camera scans codes.\", \"Without the camera, type the code.\"]";

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void theAnswerToAPermissionRequestIsReportedAndARefusalExplained() throws Exception {
        // The bridge is built on the rule's temporary folder and the activity class, and the
        // finally block stops it even when an assertion fails.
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            ShadowActivity activity = shadowOf(bridge.activity);
            bridge.call(REQUEST);
            ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
            assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
            assertEquals(PermissionUtil.REQUEST_CODE, request.requestCode);

            // -1 is PackageManager.PERMISSION_DENIED, and the result arrays line up index by
            // index, so CAMERA counts as refused.
            bridge.call("[\"onRequestPermissionsResult\", " + PermissionUtil.REQUEST_CODE + ", [\"" + CAMERA + "\"], [-1]]");
            assertEquals("UnitySendMessage PelradexSDK PermissionResponse {\"permission\":\"" + CAMERA + "\",\"granted\":false}", last());
            assertEquals("Without the camera, type the code.", message());
            // -1 is DialogInterface.BUTTON_POSITIVE, so this presses the refusal dialog's positive
            // button before the next request.
            bridge.call("[\"clickDialog\", -1]");

            // Asked again after a refusal, the rationale comes first; its OK asks Android.
            shadowOf(bridge.activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
            bridge.call(REQUEST);
            assertEquals("The camera scans codes.", message());
            // assertSame proves that showing the rationale made no new request, because the
            // request recorded earlier is still the last one.
            assertSame(request, activity.getLastRequestedPermission());
            bridge.call("[\"clickDialog\", -1]");
            assertNotSame(request, activity.getLastRequestedPermission());
            assertArrayEquals(new String[]{CAMERA}, activity.getLastRequestedPermission().requestedPermissions);

            // An Adobe AIR game asks through AIRPermissionActivity, which hands the answer on and
            // closes; a granted permission has nothing to explain.
            Intent intent = new Intent(bridge.activity, AIRPermissionActivity.class)
                    .putExtra("request", "single").putExtra("permission", CAMERA).putExtra("rationale", "The camera scans codes.");
            // With the rationale flag off again, the AIR activity is expected to request straight
            // away instead of explaining first.
            shadowOf(bridge.activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
            // setup() takes the activity through create, start and resume, and by then it must
            // already have asked for the permission.
            AIRPermissionActivity air = Robolectric.buildActivity(AIRPermissionActivity.class, intent).setup().get();
            assertArrayEquals(new String[]{CAMERA}, shadowOf(air).getLastRequestedPermission().requestedPermissions);
            air.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[]{CAMERA}, new int[]{0});
            // Settling the bridge lets pending work run before last() reads the newest Unity
            // message.
            bridge.settle();
            assertEquals("UnitySendMessage PelradexSDK PermissionResponse {\"permission\":\"" + CAMERA + "\",\"granted\":true}", last());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(air.isFinishing());
        } finally {
            bridge.stop();
        }
    }

    /**
     * Reads the text in the standard message view of the most recently shown dialog.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The newest entry in UnityPlayer's recorded messages, compared whole in its "UnitySendMessage
     * object method payload" form.
     */
    private static String last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
