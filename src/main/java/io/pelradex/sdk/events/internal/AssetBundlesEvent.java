/*
 * An event named requestAssetBundles that reports a failed request through the asset bundle
 * callbacks. When a network error is handled while the device is online, it reports the bundles as
 * unavailable. When offline, it reports them as available only if bundles are already stored.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.device.NetworkUtil;

/**
 * This class is used to respond when asset bundles are requested during a no-internet connection.
 */
public class AssetBundlesEvent extends Event {

	private static final String RequestAssetBundles = "requestAssetBundles";

	public AssetBundlesEvent(Context context) {
		super(context);
	}

	/**
	 * Runs its callback at most once per event; later calls see the handled flag and do nothing.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			if (NetworkUtil.isInternetAvailable(context)) {
				PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
			} else {
				// Check if there are any assetbundles stored
				if (!AssetBundlesManager.getInstance(context).getAssetBundles().isEmpty()) {
					PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesAvailable();
				} else {
					PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
				}
			}

			setNetworkErrorHandled(true);
		}
	}

	public void setRequestAssetBundles() {
		setName(RequestAssetBundles);
	}
}
