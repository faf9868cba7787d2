package io.pelradex.sdk;

/**
 * The backend the events are sent to. NetworkApi posts each event to "https://" + (the config's
 * subDomain in production) + getURL() + application package name + "/" + event name.
 */
public enum PelradexEnvironment {
    /**
     * The URLs have no scheme and end with a slash, so the package name and event name are
     * appended directly.
     */
    PRODUCTION("production", "events.pelradex.io/v1/native-events/android/"),
    STAGING("staging", "events-staging.pelradex.io/v1/native-events/android/");

    private final String name;
    private final String url;

    PelradexEnvironment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return url;
    }
}
