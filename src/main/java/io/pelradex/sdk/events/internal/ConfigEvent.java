package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * This class is used to respond when config is requested during a no-internet connection.
 */
public class ConfigEvent extends Event {
	
	private static final String RequestConfig			= "requestConfig";
	
	public ConfigEvent(Context context) {
		super(context);
	}
	
	/**
	 * This runs once per event. An online failure is reported as ConfigServerError. When offline,
	 * the game is still told configDataUpdated rather than given an error.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			// Check if there is internet connection
			if (NetworkUtil.isInternetAvailable(context)) {
				
				PelradexSDK.getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigServerError);
				
			} else {
				// Notify config has been updated
				PelradexSDK.getInstance(context).getConfigDataCallbacks().configDataUpdated();
			}
			
			setNetworkErrorHandled(true);
		}
	}

	public void setRequestConfig() {
		setName(RequestConfig);
	}
}
