/*
 * An internal event for mission configuration requests and user mission data updates, named by its
 * two setters. When a config request hits a network error, it reports to the mission configuration
 * callbacks based on connectivity. With internet it reports a server error; without it, it reports
 * the stored configuration or its absence. Update events, and errors already handled, are only
 * marked handled.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;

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


    @Override
    public void handleNetworkError(Context context) {
        // Make sure we don't double process network errors
        if (isNetworkErrorHandled()) {
            return;
        }

        // With internet available the failure counts as a server error. An updateUserMissionData
        // event matches neither branch and is only marked handled below.
        if (getName().equals(RequestMissionConfig) && NetworkUtil.isInternetAvailable(context)) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.MissionConfigurationServerError);
        } else if (getName().equals(RequestMissionConfig) && !NetworkUtil.isInternetAvailable(context)){
            // The stored configuration decides; an empty mission list counts as not available.
            if (MissionConfigurationManager.getInstance(context).getMissionsConfiguration(null).isEmpty()) {
                PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationNotAvailable();
            } else {
                // The stored containers and missions are each serialised with the SDK's Gson and
                // passed as two JSON strings, containers first.
                PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable(PelradexSDK.getInstance(context).getGson().toJson(MissionConfigurationManager.getInstance(context).getContainersConfiguration()), PelradexSDK.getInstance(context).getGson().toJson(MissionConfigurationManager.getInstance(context).getMissionsConfiguration(null)));
            }
        }

        // Set errors as handled
        setNetworkErrorHandled(true);
    }

}
