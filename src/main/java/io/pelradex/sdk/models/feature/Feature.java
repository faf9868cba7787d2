package io.pelradex.sdk.models.feature;

/**
 * A feature of the SDK (such as "userData" or "ads") and whether the server has it enabled.
 */
public class Feature {
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    /**
     * True when the server has the named feature enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
