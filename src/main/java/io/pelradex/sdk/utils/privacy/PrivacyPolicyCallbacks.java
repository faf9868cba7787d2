package io.pelradex.sdk.utils.privacy;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The privacy policy status goes to the registered listener if present; otherwise it is forwarded
 * to the Unity object "PelradexSDK".
 */
public class PrivacyPolicyCallbacks {

    private OnPrivacyPolicyListener privacyPolicyListener;

    public PrivacyPolicyCallbacks() {
        this.privacyPolicyListener = null;
    }

    public PrivacyPolicyCallbacks(OnPrivacyPolicyListener privacyPolicyListener) {
        this.privacyPolicyListener = privacyPolicyListener;
    }

    public void privacyPolicyStatus(boolean accepted) {
        // A registered listener takes the status instead of Unity; the two never both receive it.
        if (privacyPolicyListener != null) {
            privacyPolicyListener.PrivacyPolicyStatus(accepted);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accepted", accepted);
                // Sends a string such as {"accepted":true}.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PrivacyPolicyStatus", jsonObject.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the PrivacyPolicyListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
