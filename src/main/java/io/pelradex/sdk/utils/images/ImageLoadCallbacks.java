/*
 * Sends the outcome of image loads and of preloading either to a Java listener or, when none was
 * given, to the Unity engine as JSON strings. The route is fixed when the instance is built,
 * because the listener can only be set through the constructor. When Unity classes are absent, the
 * Unity path only logs a verbose message.
 */
package io.pelradex.sdk.utils.images;

import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends image load results either to a registered listener or, when none is set, to the Unity
 * object "PelradexSDK" through UnitySendMessage.
 */
public class ImageLoadCallbacks {

    /**
     * A null value selects the Unity path in every method below.
     */
    private OnImageLoadListener imageLoadListener = null;

    /**
     * Builds an instance that always sends its results to Unity.
     */
    public ImageLoadCallbacks() {}

    public ImageLoadCallbacks(OnImageLoadListener listener) {
        this.imageLoadListener = listener;
    }

    /**
     * The Unity message looks like
     * {"imageContext":{"id","imageType","imageUrl"},"errorCode":{"id","name","message"}}, with the
     * fields read from the context and the error code.
     */
    public void imageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
        if(imageLoadListener != null) {
            imageLoadListener.ImageLoadFailed(imageContext, errorCode);
        } else { // Unity
            try {
                // org.json is used here, so JSONException must be caught along with the
                // missing-Unity error.
                JSONObject msgObj = new JSONObject();

                JSONObject contextJsonObj = new JSONObject();
                contextJsonObj.put("id", imageContext.id);
                contextJsonObj.put("imageType", imageContext.imageType);
                contextJsonObj.put("imageUrl", imageContext.imageUrl);

                msgObj.put("imageContext", contextJsonObj);

                JSONObject errorCodeJsonObj = new JSONObject();

                errorCodeJsonObj.put("id", errorCode.getId());
                errorCodeJsonObj.put("name", errorCode.getName());
                errorCodeJsonObj.put("message", errorCode.getMessage());

                msgObj.put("errorCode", errorCodeJsonObj);

                UnityPlayer.UnitySendMessage("PelradexSDK", "ImageLoadFailed", msgObj.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The Unity message holds localPath and the same imageContext object as the failure message,
     * but it is built with Gson.
     */
    public void imageLoadSuccess(String localPath, ImageContext imageContext) {
        if(imageLoadListener != null) {
            imageLoadListener.ImageLoadSuccess(localPath, imageContext);
        } else {
            // Gson's addProperty throws no checked exception, so only the missing-Unity error is
            // caught.
            try {
                JsonObject msgObj = new JsonObject();
                msgObj.addProperty("localPath", localPath);

                JsonObject contextJsonObj = new JsonObject();
                contextJsonObj.addProperty("id", imageContext.id);
                contextJsonObj.addProperty("imageType", imageContext.imageType);
                contextJsonObj.addProperty("imageUrl", imageContext.imageUrl);

                msgObj.add("imageContext", contextJsonObj);

                UnityPlayer.UnitySendMessage("PelradexSDK", "ImageLoadSuccess", msgObj.toString());
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void imagePreLoadingCompleted() {
        if(imageLoadListener != null) {
            imageLoadListener.ImagePreLoadingCompleted();
        } else {
            try {
                // Completion carries no data, so the Unity message is empty.
                UnityPlayer.UnitySendMessage("PelradexSDK", "ImagePreloadingCompleted", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ImageLoadListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
