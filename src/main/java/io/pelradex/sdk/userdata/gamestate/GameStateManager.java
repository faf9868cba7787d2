package io.pelradex.sdk.userdata.gamestate;

import android.content.Context;

import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's private and public game state, free-form data the game stores in the user
 * data. Both go to the server as {"gameStates":[{"access":"private","data":...}]}, the form the
 * server sends them back in.
 */
public class GameStateManager {

    private Context context;

    public GameStateManager(Context context) {
        this.context = context;
    }

    public void setPrivateGameState(String data, String transactionId) {
        setGameState(UserDataManager.PrivateGameStateAccess, data, transactionId);
    }

    public void setPublicGameState(String data, String transactionId) {
        setGameState(UserDataManager.PublicGameStateAccess, data, transactionId);
    }

    /**
     * Stores the state with a new version of this device's user data and sends it to the server.
     */
    private void setGameState(String access, String data, String transactionId) {
        // With the feature off, nothing is stored, sent or reported.
        if (!FeaturesUtil.isFeatureEnabled(UserDataManager.FEATURE_NAME)) return;

        UserData userData = UserDataManager.getInstance(context).getUserData();

        // Without loaded user data, LoadFailed is reported and the state is neither stored nor
        // sent.
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        // The new state replaces the whole previous state of that access rather than merging into
        // it.
        GameState gameState = new GameState(access);
        gameState.setData(data);

        // Any access other than private is stored as the public state.
        if (access.equals(UserDataManager.PrivateGameStateAccess)) {
            userData.setPrivateGameState(gameState);
        } else {
            userData.setPublicGameState(gameState);
        }

        // The version and meta are raised before the data is stored and before the event is built.
        // The event reads the device versions from this user data, so it carries the raised
        // versions.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        // The state is stored before the event is built, so a JSON error below leaves it stored
        // locally but not sent.
        UserDataManager.getInstance(context).updateUserData(userData);

        try {
            JSONObject gameStateJson = new JSONObject();
            gameStateJson.put(UserDataManager.GameStateAccess, access);
            // The data goes as a JSON string value even when it holds JSON text. A null data
            // removes the key, so no "data" is sent.
            gameStateJson.put(UserDataManager.Data, data);

            JSONArray gameStates = new JSONArray();
            gameStates.put(gameStateJson);

            JSONObject gameStatesJson = new JSONObject();
            gameStatesJson.put(UserDataManager.GameStates, gameStates);

            UserDataEvent event = new UserDataEvent(context);
            event.setUpdateGameState();
            event.addCustomData(UserDataManager.GameState, gameStatesJson);
            // With COPPA enabled, an empty object is sent in place of the device versions.
            event.addCustomData(UserDataManager.DeviceVersions, !PelradexSDK.getInstance(context).isCoppaEnabled() ? UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()) : new JsonObject());
            // The transaction id is only added when one is given.
            if (transactionId != null) {
                event.addCustomData("transactionId", transactionId);
            }

            PelradexSDK.getInstance(context).trackEvent(event, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPrivateGameState() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Null when no user data is loaded or no private state is set.
        return userData != null && userData.getPrivateGameState() != null ? userData.getPrivateGameState().getData() : null;
    }

    public String getPublicGameState() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Null when no user data is loaded or no public state is set.
        return userData != null && userData.getPublicGameState() != null ? userData.getPublicGameState().getData() : null;
    }

    /**
     * Asks for the public game states of other users; the answer arrives through
     * processOtherUsersGameStateResponse.
     *
     * @param provider The provider of the user ids
     * @param userIdsJsonArray The user ids as a JSON array
     */
    public void requestOtherUsersGameState(String provider, String userIdsJsonArray) {
        if (!FeaturesUtil.isFeatureEnabled(UserDataManager.FEATURE_NAME)) return;

        UserDataEvent event = new UserDataEvent(context);
        event.setRequestOtherUsersGameState();
        event.addCustomData("provider", provider);

        try {
            // The ids are sent as a parsed array. Null or text that is not a JSON array is logged
            // and nothing is sent.
            event.addCustomData("userIds", new JSONArray(userIdsJsonArray));
        } catch (JSONException | NullPointerException e) {
            LoggingUtil.e("Could not request other users game state, the user ids are not a JSON array: " + userIdsJsonArray);
            return;
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Takes the user's own game states from the server ({"gameStates":[...]}) into the user data.
     * Each state taken is reported to the game by its access, "private" or "public".
     */
    public void processMyGameStateResponse(String gameState) {
        // A null answer is ignored without reporting an error.
        if (gameState == null) return;

        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        try {
            // The answer must hold a "gameStates" array, as in
            // {"gameStates":[{"access":"public","data":"..."}]}.
            JSONArray gameStates = new JSONObject(gameState).getJSONArray(UserDataManager.GameStates);

            for (int i = 0; i < gameStates.length(); i++) {
                GameState gameStateObj = PelradexSDK.getInstance(context).getGson().fromJson(gameStates.getJSONObject(i).toString(), GameState.class);

                // States whose access is neither private nor public are ignored.
                if (UserDataManager.PrivateGameStateAccess.equals(gameStateObj.getAccess())) {
                    userData.setPrivateGameState(gameStateObj);
                } else if (UserDataManager.PublicGameStateAccess.equals(gameStateObj.getAccess())) {
                    userData.setPublicGameState(gameStateObj);
                } else {
                    continue;
                }

                // The data is stored before the callback, so the game reads the taken state when
                // it is told.
                UserDataManager.getInstance(context).updateUserData(userData);
                // There is one callback per state taken, so an answer with both accesses reports
                // twice.
                PelradexSDK.getInstance(context).getUserDataCallbacks().gameStateUpdated(gameStateObj.getAccess());
            }
        } catch (JSONException e) {
            // A JSON error stops the loop. States taken before it stay stored and reported.
            e.printStackTrace();
        }
    }

    /**
     * Hands the game states of other users to the game, keyed by their user id.
     *
     * @param provider The provider the user ids belong to
     * @param gameStates The game states as the server sent them
     */
    public void processOtherUsersGameStateResponse(String provider, JSONObject gameStates) {
        // The answer is passed on as received, keyed by user id, with no feature check.
        PelradexSDK.getInstance(context).getUserDataCallbacks().otherUsersGameStateLoaded(provider, gameStates);
    }
}
