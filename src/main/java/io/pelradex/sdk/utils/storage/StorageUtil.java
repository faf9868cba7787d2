package io.pelradex.sdk.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, kept across sessions in the app's SharedPreferences.
 */
public class StorageUtil {

    private static final String PREFERENCES_NAME = "PelradexSDK";

    private static volatile StorageUtil mInstance = null;
    private static final Object lock = new Object();

    private final SharedPreferences preferences;

    private StorageUtil(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: volatile on mInstance makes the built object visible to threads that
     * skip the lock. Only the first caller's context is used; later ones are ignored.
     */
    public static StorageUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new StorageUtil(context);
                }
            }
        }
        return mInstance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the getters see the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
