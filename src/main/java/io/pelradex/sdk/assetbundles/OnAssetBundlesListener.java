package io.pelradex.sdk.assetbundles;

/**
 * Receives the asset bundle callbacks in place of Unity when passed to AssetBundlesCallbacks.
 */
public interface OnAssetBundlesListener {
    /**
     * Each report calls exactly one of these two methods.
     */
    void AssetBundlesAvailable();

    void AssetBundlesNotAvailable();
}
