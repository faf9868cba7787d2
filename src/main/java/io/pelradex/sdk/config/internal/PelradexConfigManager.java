package io.pelradex.sdk.config.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonSyntaxException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Singleton holding the SDK's own settings, read once from the "androidSdkConfig" entry of the
 * game config (the bundled defaultGameConfig.json until a server config is stored), for example
 * {"spil":{"subDomain":"...","gzipCompression":true,"compressionThreshold":1024,"debugMode":false,
 * "privacyPolicies":[...]},"googleServices":{"IAPKey":"..."}}. Missing entries keep the defaults
 * below.
 */
public class PelradexConfigManager {

    /**
     * Fixed at the first getInstance call. That call's context is the one used to read the config
     * and to look up the advertising id.
     */
    private static volatile PelradexConfigManager mInstance = null;
    private static final Object lock = new Object();

    public Settings spil = new Settings();
    public GoogleServices googleServices = new GoogleServices();

    /**
     * Volatile because the background thread writes it and other threads read it.
     */
    private volatile String googleAdvertisingId;

    /**
     * Network and privacy settings of the SDK.
     */
    public static class Settings {
        /**
         * Prefixed to the environment's host in production.
         */
        public String subDomain = "";
        /**
         * Off by default, so compressionThreshold matters only when the config turns compression
         * on.
         */
        public boolean gzipCompression = false;
        /**
         * Payloads longer than this many bytes are gzipped when gzipCompression is on.
         */
        public int compressionThreshold = 0;
        public boolean debugMode = false;
        public ArrayList<PrivacyPolicy> privacyPolicies = new ArrayList<>();

        /**
         * The privacy policy with locale "en", or null when the config has none.
         */
        public PrivacyPolicy getDefaultEnglishPrivacyPolicy() {
            // When several policies have locale "en", the first one wins.
            for (PrivacyPolicy privacyPolicy : privacyPolicies) {
                if ("en".equals(privacyPolicy.locale)) {
                    return privacyPolicy;
                }
            }
            return null;
        }
    }

    public static class GoogleServices {
        /**
         * The Google Play licence key used to set up in-app billing.
         */
        public String IAPKey;
    }

    /**
     * The shape of the "androidSdkConfig" entry.
     */
    private static class SdkConfig {
        Settings spil;
        GoogleServices googleServices;
    }

    private PelradexConfigManager(final Context context) {
        String json = ConfigManager.getConfigValue("androidSdkConfig", context);

        // A missing or empty entry keeps all the defaults.
        if (json != null && !json.isEmpty()) {
            try {
                SdkConfig sdkConfig = PelradexSDK.getInstance(context).getGson().fromJson(json, SdkConfig.class);
                // Gson returns null for a JSON null and leaves a section null when its key is
                // absent. Both cases keep that section's default.
                if (sdkConfig != null && sdkConfig.spil != null) {
                    spil = sdkConfig.spil;
                }
                if (sdkConfig != null && sdkConfig.googleServices != null) {
                    googleServices = sdkConfig.googleServices;
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is thrown before any assignment, so both sections keep their
                // defaults.
                LoggingUtil.w("Could not read androidSdkConfig from the game config: " + e.getMessage());
            }
        }

        // The advertising id can't be read on the main thread, so it is fetched in the background
        // and stays null until then, or when the user limits ad tracking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!info.isLimitAdTrackingEnabled()) {
                        googleAdvertisingId = info.getId();
                    }
                } catch (Exception | NoClassDefFoundError e) {
                    // NoClassDefFoundError covers builds without the Play services ads classes.
                    // Any failure leaves the id null.
                    LoggingUtil.d("Could not get the Google advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    public static PelradexConfigManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexConfigManager(context);
                }
            }
        }
        return mInstance;
    }

    public boolean isDebugModeEnabled() {
        return spil.debugMode;
    }

    /**
     * May be null before the background lookup ends, when ad tracking is limited, or when the
     * lookup failed.
     */
    public String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }
}
