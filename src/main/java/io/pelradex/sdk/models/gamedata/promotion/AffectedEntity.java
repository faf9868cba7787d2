package io.pelradex.sdk.models.gamedata.promotion;

/**
 * What a promotion applies to: type "BUNDLE" with a bundle id, or "PACKAGE" with a package id.
 */
public class AffectedEntity {
    private String type;
    private int id;

    public String getType() {
        return type;
    }

    /**
     * A bundle id or a package id, depending on type.
     */
    public int getId() {
        return id;
    }
}
