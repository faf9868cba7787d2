package io.pelradex.sdk.utils.userid;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.UUID;

/**
 * The SDK's user id and device id: each is a random UUID made on first use and kept in storage, so
 * it stays the same across starts. The user id can be replaced (manualUUIDGeneration); the device
 * id never changes.
 */
public class UserIDGenerator {

    private static final String USER_ID_KEY = "pelradexUserId";
    private static final String DEVICE_ID_KEY = "pelradexDeviceId";

    /**
     * Synchronized so that two first callers cannot each store a different new id.
     */
    public static synchronized String getPelradexUserId(Context context) {
        return getOrCreate(context, USER_ID_KEY);
    }

    public static synchronized String getUniqueDeviceId(Context context) {
        return getOrCreate(context, DEVICE_ID_KEY);
    }

    /**
     * Replaces the user id with the given one, or with a new random one when uuid is null.
     */
    public static synchronized void manualUUIDGeneration(Context context, String uuid) {
        // Only null makes a random id; any other string, empty included, is stored as given.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        LoggingUtil.d("Pelradex user id set to: " + uuid);
        StorageUtil.getInstance(context).putString(USER_ID_KEY, uuid);
    }

    /**
     * Returns null when the Firebase class is absent at runtime (NoClassDefFoundError) or the call
     * throws.
     */
    public static String getFirebaseInstanceId() {
        try {
            return FirebaseInstanceId.getInstance().getId();
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
            return null;
        }
    }

    /**
     * Not synchronized itself; it relies on its synchronized callers for the read-then-write.
     */
    private static String getOrCreate(Context context, String key) {
        StorageUtil storageUtil = StorageUtil.getInstance(context);
        String id = storageUtil.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            storageUtil.putString(key, id);
        }
        return id;
    }
}
