package com.ixdanix.spilsdk.events.internal;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.mission.MissionConfigurationManager;
import com.ixdanix.spilsdk.utils.device.NetworkUtil;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

public class MissionEvent extends Event {

    private static final String RequestMissionConfig = "requestMissionConfig";
    private static final String UpdateUserMissionData = "updateUserMissionData";

    /*	|------------------------------------------------------------------------
     *	| Constructors
     *	|------------------------------------------------------------------------
     */

    public MissionEvent(Context context) {
        super(context);
    }

    // Mission Event

    public void setRequestMissionConfig() {
        setName(RequestMissionConfig);
    }

    public void setUpdateUserMissionData() {
        setName(UpdateUserMissionData);
    }


    /**
     * Only RequestMissionConfig failures reach a callback. With internet up they count as a server
     * error. Offline, the cached configuration decides between available and not available.
     * UpdateUserMissionData failures are only marked handled.
     */
    @Override
    public void handleNetworkError(Context context) {
        // Make sure we don't double process network errors
        if (isNetworkErrorHandled()) {
            return;
        }

        if (getName().equals(RequestMissionConfig) && NetworkUtil.isInternetAvailable(context)) {
            SpilSdk.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.MissionConfigurationServerError);
        } else if (getName().equals(RequestMissionConfig) && !NetworkUtil.isInternetAvailable(context)){
            // The null check comes first so getMissions() is never called on a missing
            // configuration; an empty mission list counts as not available.
            if (MissionConfigurationManager.getInstance(context).getMissionConfiguration() == null || MissionConfigurationManager.getInstance(context).getMissionConfiguration().getMissions().isEmpty() ) {
                SpilSdk.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationNotAvailable();
            } else {
                SpilSdk.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable();
            }
        }

        // Set errors as handled
        setNetworkErrorHandled(true);
    }

}
