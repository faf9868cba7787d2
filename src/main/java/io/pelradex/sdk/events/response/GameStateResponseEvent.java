package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Answers to updateGameState and requestOtherUsersGameState. "update" carries the user's game
 * states ({"gameStates":[...]}), "otherUsers" the provider and the game states of the users asked
 * for, keyed by user id; "dropped", "lockError" and "syncError" report that an update was not
 * taken.
 */
public class GameStateResponseEvent extends ResponseEvent {

    GameStateResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called GameStateResponseEvent.constructor(ResponseEvent responseEvent)");
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        // The message is copied because the dropped case hands it to processDroppedResponse.
        this.setMessage(responseEvent.getMessage());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for GameStateResponseEvent");
        // The action is lowercased and trimmed, so "LockError" matches. Unknown actions do
        // nothing.
        switch (getAction().toLowerCase().trim()) {
            case "update":
                // The whole response is passed as text, not a single field.
                UserDataManager.getInstance(context).getGameStateManager().processMyGameStateResponse(responseData.toString());
                break;
            case "otherusers":
                // A missing provider becomes an empty string, and missing gameStates becomes null.
                // Both are passed on as they are.
                UserDataManager.getInstance(context).getGameStateManager().processOtherUsersGameStateResponse(responseData.optString("provider"), responseData.optJSONObject("gameStates"));
                break;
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
