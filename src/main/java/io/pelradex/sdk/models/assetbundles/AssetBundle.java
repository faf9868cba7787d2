package io.pelradex.sdk.models.assetbundles;

/**
 * An asset bundle the game can download: its name and where to get it.
 */
public class AssetBundle {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    /**
     * Where the bundle with this name is downloaded from.
     */
    public String getUrl() {
        return url;
    }
}
