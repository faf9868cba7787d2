/*
 * Serves as a host activity for the AIR integration that asks for runtime permissions, either all
 * dangerous ones or a single one with its rationale text, chosen by the launching intent's extras.
 * The permission result is forwarded to the SDK singleton and the activity then finishes. A static
 * reference to the latest instance lets other code close it through closeActivity.
 */
package io.pelradex.sdk.utils.permissions.air;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;

import java.util.HashMap;

public class AIRPermissionActivity extends Activity {

    /**
     * Holds the most recently created instance; each onCreate overwrites it, and it is not cleared
     * on finish.
     */
    private static Activity activity;

    /**
     * Does nothing if no instance has been created yet.
     */
    public static void closeActivity() {
        if (activity != null)
            activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // With no extras, or with a "request" value other than "all" or "single", no permission is
        // requested and the activity stays open until it is closed by other means.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            String requestType = bundle.getString("request", null);

            if (requestType != null) {
                if (requestType.equals("all")) {
                    LoggingUtil.d("AIR: Requesting all permissions from Activity");
                    PermissionUtil.requestAllDangerousPermissions(this, true, true, true);
                } else if (requestType.equals("single")) {
                    LoggingUtil.d("AIR: Requesting single permission from AIR Activity");

                    String permission = bundle.getString("permission", null);
                    String rationale = bundle.getString("rationale", null);
                    // The deny text defaults to an empty string, while the permission and the
                    // rationale are required.
                    String denyRationale = bundle.getString("denyRationale", "");

                    if (permission != null && rationale != null) {
                        // Maps each permission name to its texts; here it holds just the one
                        // requested permission.
                        HashMap<String, PermissionUtil.PermissionRationaleTemp> rationaleMap = new HashMap<>();
                        PermissionUtil.PermissionRationaleTemp temp = new PermissionUtil.PermissionRationaleTemp();
                        temp.rationale = rationale;
                        temp.denyRationale = denyRationale;
                        rationaleMap.put(permission, temp);
                        PermissionUtil.requestPermissions(this, rationaleMap, true, true, true);
                    } else {
                        LoggingUtil.d("Something went wrong with requesting permission!");
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The SDK receives the request code and arrays exactly as the system delivered them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called AIRPermissionActivity.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Kill activity as we don't need it anymore
        finish();
    }

}
