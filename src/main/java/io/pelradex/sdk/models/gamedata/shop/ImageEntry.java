package io.pelradex.sdk.models.gamedata.shop;

/**
 * An image of a shop tab or entry.
 */
public class ImageEntry {
    /**
     * Used by both tabs and entries; it holds only the image url.
     */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
