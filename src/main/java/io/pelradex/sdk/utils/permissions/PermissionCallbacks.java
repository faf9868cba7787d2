package io.pelradex.sdk.utils.permissions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each answer goes to the registered listener if present; otherwise it is forwarded to the Unity
 * object "PelradexSDK".
 */
public class PermissionCallbacks {

    private OnPermissionListener permissionListener;

    public PermissionCallbacks() {
        this.permissionListener = null;
    }

    public PermissionCallbacks(OnPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void permissionResponse(String permission, boolean granted) {
        if (permissionListener != null) {
            permissionListener.PermissionResponse(permission, granted);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("permission", permission);
                jsonObject.put("granted", granted);
                // Sends a string such as
                // {"permission":"android.permission.CAMERA","granted":false}.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PermissionResponse", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the PermissionListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
