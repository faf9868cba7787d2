/*
 * A game data request or limit event that, on a network error, reports once through the game data
 * callbacks. It reports either a server error or the game data already stored.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;

/**
 * This class is used to respond when game data is requested during a no-internet connection.
 */
public class GameDataEvent extends Event {
	
	private static final String RequestGameData			= "requestGameData";
	private static final String SetCurrencyLimit 		= "setCurrencyLimit";
	private static final String SetItemLimit	 		= "setItemLimit";
	
	public GameDataEvent(Context context) {
		super(context);
	}
	
	/**
	 * Only requestGameData while online is reported as an error. Offline, or with setCurrencyLimit
	 * or setItemLimit, the stored game data JSON is reported instead. Example: setItemLimit online
	 * gives gameDataAvailable.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			// Check if there is internet connection
			if (getName().equals(RequestGameData) && NetworkUtil.isInternetAvailable(context)) {
				
				PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GameDataServerError);
				
			} else {
				PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable(PelradexGameDataManager.getInstance(context).getGameDataJSON());
			}
			
			// Set after the callback so repeated calls report nothing more.
			setNetworkErrorHandled(true);
		}
	}

	public void setRequestGameData() {
		setName(RequestGameData);
	}

	public void setSetCurrencyLimit() {
		setName(SetCurrencyLimit);
	}

	public void setSetItemLimit() {
		setName(SetItemLimit);
	}
}
