/*
 * Wraps a mission data response. It copies name, type, action, message and data from the source
 * event and passes the response to UserDataManager based on its action.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class MissionDataResponseEvent extends ResponseEvent {

    /*	|------------------------------------------------------------------------
     *	| Constructors
     *	|------------------------------------------------------------------------
     */

    MissionDataResponseEvent(ResponseEvent responseEvent) {
        // A failure in any copy step is printed, and the steps after it are skipped.
        try {
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MissionDataResponseEvent");
        // The action is lower-cased and trimmed, so " LockError " matches "lockerror". Any other
        // action does nothing, and only "dropped" passes the message on.
        switch(getAction().toLowerCase().trim()) {
            case "dropped":
                UserDataManager.getInstance(context).processDroppedResponse(getMessage());
                break;
            case "lockerror":
                UserDataManager.getInstance(context).processLockError();
                break;
            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();
                break;
        }
    }
}
