package io.pelradex.sdk.models.dailybonus;

/**
 * The daily bonus configuration: its type and the page that shows it.
 */
public class PelradexDailyBonus {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    /**
     * The page that shows a daily bonus of this type.
     */
    public String getUrl() {
        return url;
    }
}
