/*
 * Holds the rationale texts and flags of the latest permission request, then turns Android's
 * result into one combined deny dialog and a callback for each permission. setRequest has to run
 * before the result arrives, because the result handler reads the stored map and flags. Both
 * methods lock the singleton, so a result is handled against one whole request.
 */
package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;

/**
 * Keeps the permission request that PermissionUtil sent and handles Android's answer: shows the
 * deny rationales of the refused permissions and reports each answer to the game.
 */
public class PermissionBuilder {

    private static volatile PermissionBuilder mInstance = null;

    /**
     * Keyed by permission name; it gives the texts for that permission. Permissions missing from
     * the map get no rationale.
     */
    private HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions = new HashMap<>();
    private boolean withDenyRationale;
    private boolean withCallbacks;

    public static PermissionBuilder getInstance() {
        if (mInstance == null) {
            synchronized (PermissionBuilder.class) {
                if (mInstance == null) {
                    mInstance = new PermissionBuilder();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the previous request completely, so a second request made before the first answer
     * overwrites the first one's texts and flags.
     */
    synchronized void setRequest(HashMap<String, PermissionUtil.PermissionRationaleTemp> permissions, boolean withDenyRationale, boolean withCallbacks) {
        this.permissions = permissions;
        this.withDenyRationale = withDenyRationale;
        this.withCallbacks = withCallbacks;
    }

    public synchronized void onRequestPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes belong to other requests and are ignored.
        if (requestCode != PermissionUtil.REQUEST_CODE)
            return;

        StringBuilder denyRationales = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            // The permissions and grantResults arrays run in parallel, so index i pairs each name
            // with its answer.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            LoggingUtil.d("Permission " + permissions[i] + (granted ? " granted" : " denied"));

            PermissionUtil.PermissionRationaleTemp texts = this.permissions.get(permissions[i]);
            if (!granted && withDenyRationale && texts != null && texts.denyRationale != null && !texts.denyRationale.isEmpty()) {
                // Rationales are joined with a blank line, so two refusals with texts A and B show
                // as "A\n\nB" in one dialog.
                denyRationales.append(denyRationales.length() > 0 ? "\n\n" : "").append(texts.denyRationale);
            }

            if (withCallbacks) {
                // Called for every permission in the result, granted or not, whenever callbacks
                // were asked for.
                getPermissionCallbacks(context).permissionResponse(permissions[i], granted);
            }
        }

        // AlertDialog needs a live Activity window, so a non-Activity context, or an Activity that
        // is finishing, gets no dialog, and the rationales are dropped.
        if (denyRationales.length() > 0 && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setMessage(denyRationales.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private PermissionCallbacks getPermissionCallbacks(Context context) {
        InitializationOptions options = PelradexSDK.getInstance(context).getInitializationOptions();
        if (options != null && options.getPermissionCallbacks() != null)
            return options.getPermissionCallbacks();

        // Used when no initialization options or no permission callbacks were configured.
        return new PermissionCallbacks();
    }
}
