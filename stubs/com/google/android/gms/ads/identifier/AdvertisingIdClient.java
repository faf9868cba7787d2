// Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id, here a random
// id made once per process, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String advertisingId = UUID.randomUUID().toString();

    /**
     * Works on any thread here; Play services throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(advertisingId, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
