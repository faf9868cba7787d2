package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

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
			if (DeviceUtil.isInternetAvailable(context)) {
				
				SpilSdk.getInstance(context).getConfigDataCallbacks().configError(ErrorCodes.ConfigServerError);
				
			} else {
				// Notify config has been updated
				SpilSdk.getInstance(context).getConfigDataCallbacks().configDataUpdated();
			}
			
			setNetworkErrorHandled(true);
		}
	}

	public void setRequestConfig() {
		setName(RequestConfig);
	}
}
