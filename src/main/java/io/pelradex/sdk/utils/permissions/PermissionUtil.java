package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks Android for dangerous permissions from the game's activity. The answers come back through
 * the activity's onRequestPermissionsResult to PermissionBuilder.
 */
public class PermissionUtil {

    /**
     * PermissionBuilder ignores answers that carry any other code. The code must stay
     * non-negative, because Activity.requestPermissions rejects negative codes.
     */
    public static final int REQUEST_CODE = 7391;

    /**
     * The texts for one permission: rationale is shown before asking again for a permission that
     * was refused before, denyRationale after it is refused.
     */
    public static class PermissionRationaleTemp {
        public String rationale;
        public String denyRationale;
    }

    /**
     * Asks for every dangerous permission in the app's manifest that is not granted yet.
     */
    public static void requestAllDangerousPermissions(Context context, boolean withRationale, boolean withDenyRationale, boolean withCallbacks) {
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // This is null when the manifest requests no permissions.
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                        // Only the base level is compared. The mask strips extra flag bits, which
                        // would make a plain equality test miss a dangerous permission.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            // The texts stay empty, so this request never shows a rationale or
                            // deny text, whatever the flags say.
                            permissions.put(permission, new PermissionRationaleTemp());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A permission this device does not know is skipped, and the rest are
                        // still checked.
                        LoggingUtil.d("Unknown permission in the manifest: " + permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // After this failure the map is empty, and the request below ends without asking.
            e.printStackTrace();
        }

        requestPermissions(context, permissions, withRationale, withDenyRationale, withCallbacks);
    }

    /**
     * @param permissions       The permissions to ask for, with their texts
     * @param withRationale     Show the rationale before asking, when Android says the user should see one
     * @param withDenyRationale Show the deny rationale when a permission is refused
     * @param withCallbacks     Report each answer to the game through PermissionCallbacks
     */
    public static void requestPermissions(Context context, HashMap<String, PermissionRationaleTemp> permissions, boolean withRationale, boolean withDenyRationale, boolean withCallbacks) {
        LoggingUtil.v("Called PermissionUtil.requestPermissions(Context context, HashMap<String, PermissionRationaleTemp> permissions, boolean withRationale, boolean withDenyRationale, boolean withCallbacks)");

        // Before Android 6 every permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (!(context instanceof Activity)) {
            LoggingUtil.e("Permissions can only be requested from an Activity!");
            return;
        }

        final Activity activity = (Activity) context;

        // Final because the dialog's click listener captures it.
        final ArrayList<String> toRequest = new ArrayList<>();
        StringBuilder rationales = new StringBuilder();
        for (Map.Entry<String, PermissionRationaleTemp> entry : permissions.entrySet()) {
            // Permissions that are already granted are neither asked for nor explained.
            if (activity.checkSelfPermission(entry.getKey()) == PackageManager.PERMISSION_GRANTED)
                continue;

            toRequest.add(entry.getKey());

            String rationale = entry.getValue().rationale;
            // Android answers true only after an earlier refusal without "don't ask again", so a
            // first request goes straight to the system prompt.
            if (withRationale && rationale != null && !rationale.isEmpty() && activity.shouldShowRequestPermissionRationale(entry.getKey())) {
                // Rationales follow HashMap order, which is unspecified, and are separated by a
                // blank line.
                rationales.append(rationales.length() > 0 ? "\n\n" : "").append(rationale);
            }
        }

        if (toRequest.isEmpty()) {
            LoggingUtil.d("All requested permissions are already granted.");
            // Returning here leaves the previous request in PermissionBuilder untouched.
            return;
        }

        // This is stored before asking, so the answer finds this request's texts and flags. The
        // whole map is stored, granted entries included.
        PermissionBuilder.getInstance().setRequest(permissions, withDenyRationale, withCallbacks);

        if (rationales.length() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationales.toString())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            activity.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
