package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.assetbundles.AssetBundlesManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;

/**
 * This class is used to respond when asset bundles are requested during a no-internet connection.
 */
public class AssetBundlesEvent extends Event {

	private static final String RequestAssetBundles = "requestAssetBundles";

	public AssetBundlesEvent(Context context) {
		super(context);
	}

	/**
	 * This runs at most once per event. When online, the failure counts as a server error and the
	 * bundles are reported as not available. When offline, stored bundles are reported as
	 * available if any exist.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			if (DeviceUtil.isInternetAvailable(context)) {
				SpilSdk.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
			} else {
				// Check if there are any assetbundles stored
				if (!AssetBundlesManager.getInstance(context).getAssetBundles().isEmpty()) {
					SpilSdk.getInstance(context).getAssetBundlesCallbacks().assetBundlesAvailable();
				} else {
					SpilSdk.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
				}
			}

			setNetworkErrorHandled(true);
		}
	}

	public void setRequestAssetBundles() {
		setName(RequestAssetBundles);
	}
}
