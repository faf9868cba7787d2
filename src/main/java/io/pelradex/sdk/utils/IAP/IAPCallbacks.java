/*
 * Routes in-app purchase outcomes either to an OnIAPListener given at construction or, when none
 * was given, to Unity through UnityPlayer.UnitySendMessage aimed at the "PelradexSDK" game object.
 * Each method makes the same choice. A set listener receives the raw arguments. Otherwise the
 * arguments are packed into a JSON string, except in iapValid, which sends the bare skuId. JSON
 * and class-loading failures on the Unity path are logged rather than thrown.
 */
package io.pelradex.sdk.utils.IAP;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPCallbacks {

    /**
     * Null unless the one-argument constructor received a listener; a null value sends every
     * callback down the Unity path.
     */
    private OnIAPListener iapDataListener = null;

    /**
     * Leaves the listener null, so every callback goes to Unity.
     */
    public IAPCallbacks() {
    }

    public IAPCallbacks(OnIAPListener iapDataListener) {
        this.iapDataListener = iapDataListener;
    }

    /**
     * Package-private; IAPUtil.processValidateIAP calls it when the server reply has valid false,
     * and reason may then be null if the reply carried none.
     */
    void iapInvalid(String skuId, String reason) {
        if (iapDataListener != null) {
            iapDataListener.IAPInvalid(skuId, reason);
        } else {
            // Unity gets {"skuId", "message"} on the PelradexSDK object's IAPInvalid method. In an
            // app without the Unity player the call throws NoClassDefFoundError, which is only
            // logged.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("skuId", skuId);
                jsonObject.put("message", reason);
                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPInvalid", jsonObject.toString());
            } catch (JSONException | NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    /**
     * Public, unlike iapValid and iapInvalid; without a listener Unity receives {"skuId",
     * "campaignName"} on its IAPRequestPurchase method.
     */
    public void iapRequestPurchase(String skuId, String campaignName) {
        if (iapDataListener != null) {
            iapDataListener.IAPRequestPurchase(skuId, campaignName);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("skuId", skuId);
                jsonObject.put("campaignName", campaignName);
                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPRequestPurchase", jsonObject.toString());
            } catch (JSONException | NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    /**
     * The error code's id, name and message become three JSON fields. errorCode must not be null
     * on the Unity path, because the NullPointerException its getters would throw is not among the
     * caught types.
     */
    public void iapServerError(ErrorCodes errorCode) {
        if (iapDataListener != null) {
            iapDataListener.IAPServerError(errorCode);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", errorCode.getId());
                jsonObject.put("name", errorCode.getName());
                jsonObject.put("message", errorCode.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPServerError", jsonObject.toString());
            } catch (JSONException | NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    void iapValid(String skuId) {
        if (iapDataListener != null) {
            iapDataListener.IAPValid(skuId);
        } else {
            try {
                // The skuId is the whole message rather than JSON, so no JSONException can arise
                // and only NoClassDefFoundError is caught.
                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPValid", skuId);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }
}
