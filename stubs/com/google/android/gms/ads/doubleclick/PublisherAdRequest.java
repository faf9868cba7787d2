// Stand-in for Google Ad Manager's PublisherAdRequest: keeps what the builder was given.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real request, this one has no getters, so the targeting, test devices and
 * child-directed flag are only held.
 */
public final class PublisherAdRequest {

    private final Map<String, String> customTargeting;
    private final List<String> testDevices;
    private final boolean childDirected;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.testDevices = builder.testDevices;
        this.childDirected = builder.childDirected;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();
        private boolean childDirected;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
