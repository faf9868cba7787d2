/*
 * Delivers a received deep link to the app, sending the URL and its parsed "payload" to the
 * OnDeepLinkListener given at construction if there is one. Otherwise it sends them as a JSON
 * string to the Unity object "PelradexSDK" through UnitySendMessage.
 */
package io.pelradex.sdk.google.dynamiclinks;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkCallbacks
{
    private OnDeepLinkListener deepLinkListener = null;

    public DeepLinkCallbacks(){}
    public DeepLinkCallbacks(OnDeepLinkListener deepLinkListener)
    {
        this.deepLinkListener = deepLinkListener;
    }

    /**
     * The payload query parameter, already URL-decoded by getQueryParameter, is parsed as JSON; if
     * that fails the payload is sent as null and the URL is still delivered.
     */
    public void deepLinkReceived(String deepLinkUrl)
    {
        Uri deepLink = Uri.parse(deepLinkUrl);
        String payload = deepLink.getQueryParameter("payload");

        JSONObject payloadJSON = null;

        if(payload != null) {
            try {
                payloadJSON = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonData = new JSONObject();

        try
        {
            jsonData.put("url", deepLinkUrl);
            // JSONObject.put with a null value removes the key, so when the payload is absent or
            // invalid the Unity message carries only "url".
            jsonData.put("payload", payloadJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A listener takes precedence, and Unity receives nothing when one is set.
        if(deepLinkListener != null)
        {
            deepLinkListener.onDeepLinkReceived(deepLinkUrl, payloadJSON);
        }
        else
        {
            try
            {
                UnityPlayer.UnitySendMessage("PelradexSDK", "DeepLinkReceived", jsonData.toString());
            }
            catch(NoClassDefFoundError e)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }

    }
}
