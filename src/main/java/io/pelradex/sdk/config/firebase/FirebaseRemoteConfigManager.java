/*
 * A thin static wrapper around the default FirebaseRemoteConfig instance. It fetches remote
 * values, activates them and notifies the SDK's config callbacks. It also reads typed values by
 * key and sets in-app defaults from a JSON string. The fetch and defaults methods print Firebase
 * errors and missing Firebase classes instead of throwing; the getters catch nothing.
 */
package io.pelradex.sdk.config.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfigManager {

    public static void fetchFirebaseRemoteConfig(final Context context, long cacheExpiration) {
        try {
            // Only exactly 0 is replaced. For example, 0 becomes 43200 (12 hours), while a
            // caller's 60 is passed on unchanged.
            if (cacheExpiration == 0) {
                cacheExpiration = 43200; // 12 hours in seconds
            }
            FirebaseRemoteConfig.getInstance().fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    try {
                        // Fetched values reach the getters only after activateFetched, and the SDK
                        // callback fires after that activation. On failure only the exception is
                        // logged and no callback fires.
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            PelradexSDK.getInstance(context).getConfigDataCallbacks().firebaseRemoteConfigUpdated();
                        } else {
                            if (task.getException() != null) {
                                LoggingUtil.d(task.getException().toString());
                            }
                        }
                    } catch (RuntimeExecutionException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches read the same key from the default instance. customNamespace, including the
     * literal string "null", does not change the result.
     */
    public static boolean getBoolean(String key, String customNamespace) {
        if(customNamespace != null && !customNamespace.equals("null")) {
            return FirebaseRemoteConfig.getInstance().getBoolean(key);
        } else {
            return FirebaseRemoteConfig.getInstance().getBoolean(key);
        }
    }

    /**
     * As in getBoolean, the namespace argument has no effect on the value read.
     */
    public static double getDouble(String key, String customNamespace) {
        if(customNamespace != null && !customNamespace.equals("null")) {
            return FirebaseRemoteConfig.getInstance().getDouble(key);
        } else {
            return FirebaseRemoteConfig.getInstance().getDouble(key);
        }
    }

    /**
     * As in getBoolean, both branches are identical.
     */
    public static long getLong(String key, String customNamespace) {
        if(customNamespace != null && !customNamespace.equals("null")) {
            return FirebaseRemoteConfig.getInstance().getLong(key);
        } else {
            return FirebaseRemoteConfig.getInstance().getLong(key);
        }
    }

    /**
     * As in getBoolean, both branches are identical.
     */
    public static String getString(String key, String customNamespace) {
        if(customNamespace != null && !customNamespace.equals("null")) {
            return FirebaseRemoteConfig.getInstance().getString(key);
        } else {
            return FirebaseRemoteConfig.getInstance().getString(key);
        }
    }

    public static void setDefaultParameterValues(String defaultValuesString) {
        try {
            // Malformed input throws JSONException here, before any defaults are set.
            JSONObject defaultsObject = new JSONObject(defaultValuesString);
            Map<String, Object> defaults = new HashMap<>();

            // The loop walks the names() array by index and reads each value by key. An empty
            // object runs no iterations and sets an empty map. For example, {"a":1,"b":{"x":true}}
            // gives a→1 and b→"{\"x\":true}", so a nested object is stored as its JSON text, while
            // other values, arrays included, pass through as they are.
            for (int i = 0; i < defaultsObject.length(); i++) {
                String key = defaultsObject.names().getString(i);

                defaults.put(key, defaultsObject.get(key) instanceof JSONObject ?
                        defaultsObject.getJSONObject(key).toString() :
                        defaultsObject.get(key));
            }

            // setDefaultsAsync returns a Task that is not awaited, so the defaults may not be in
            // place when this method returns.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        } catch (NoClassDefFoundError | JSONException e) {
            e.printStackTrace();
        }
    }
}
