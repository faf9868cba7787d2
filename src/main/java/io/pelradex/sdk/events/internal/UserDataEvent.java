/*
 * Events for user data requests, merges and updates. On a network error, the handler reports once
 * through the user data callbacks, with behaviour chosen by the event name.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to respond when user data is requested during a no-internet connection.
 */
public class UserDataEvent extends Event {
	
	private static final String RequestUserData					= "requestUserData";
	private static final String RequestOtherUsersGameState 		= "requestOtherUsersGameState";
	private static final String MergeUserData 					= "mergeUserData";
	private static final String UpdateGameState 				= "updateGameState";
	private static final String UpdatePlayerData 				= "updatePlayerData";
	
	public UserDataEvent(Context context) {
		super(context);
	}
	
	/**
	 * requestUserData reports an error only while online; offline it reports nothing. A merge
	 * returns its data with the merge type as failed. The remaining names only set the handled
	 * flag.
	 */
	public void handleNetworkError(Context context) {
		if (!isNetworkErrorHandled()) {
			if (getName().equals(RequestUserData)) {
				
				// Report request user data error
				if (NetworkUtil.isInternetAvailable(context)) {
					PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UserDataServerError);
				}
			
			} else if (getName().equals(MergeUserData)) {
				try {
					JSONObject jsonObject;
					// Parses the custom data into a new JSONObject, so the removals below act on
					// that new object.
					jsonObject = new JSONObject(customData.toString());
					// Throws if mergeType is absent. The catch then skips the callback, but the
					// event is still marked handled.
					String mergeDataType = jsonObject.getString("mergeType");
					// Remove mergeType field before returning the JSON element
					jsonObject.remove("mergeType");
					// Removing a missing key does nothing, so data without deviceVersions passes
					// through unchanged.
					jsonObject.remove("deviceVersions");
					
					PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeFailed(jsonObject, mergeDataType);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			setNetworkErrorHandled(true);
		}
	}

	public void setMergeUserData() {
		setName(MergeUserData);
	}

	public void setRequestOtherUsersGameState() {
		setName(RequestOtherUsersGameState);
	}

	public void setRequestUserData() {
		setName(RequestUserData);
	}

	public void setUpdateGameState() {
		setName(UpdateGameState);
	}

	public void setUpdatePlayerData() {
		setName(UpdatePlayerData);
	}
}
