package io.pelradex.sdk.models.image;

/**
 * What a requested image belongs to, handed back with the image load result.
 */
public class ImageContext {
    public int id;
    public String imageType;
    public String imageUrl;

    /**
     * Handed back with the load result so the caller knows which image finished loading.
     */
    public ImageContext(int id, String imageType, String imageUrl) {
        this.id = id;
        this.imageType = imageType;
        this.imageUrl = imageUrl;
    }
}
