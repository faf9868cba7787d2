package io.pelradex.sdk.utils.gcm;

import android.content.Context;

import io.pelradex.sdk.utils.storage.StorageUtil;

/**
 * Keeps the push registration token, which every event carries as "gcmId".
 */
public class GCMUtils {

    private static final String GCM_ID_KEY = "gcmId";

    public static String getGCMID(Context context) {
        // Null when no token has been stored.
        return StorageUtil.getInstance(context).getString(GCM_ID_KEY, null);
    }

    public static void storeGCM(Context context, String token) {
        // The new token replaces the previous one.
        StorageUtil.getInstance(context).putString(GCM_ID_KEY, token);
    }
}
