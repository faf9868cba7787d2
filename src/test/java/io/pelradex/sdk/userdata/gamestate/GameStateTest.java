/*
 * Tests game state against one SDK that folder() starts on first use and keeps in static fields,
 * so both tests share its stored states. The first test sets the private and public states, checks
 * that each is read back and sent to the backend, and loads another user's public state by
 * provider and user id. The second test has the backend answer with newer states and then with a
 * lock error. It also shows that user ids not given as a JSON array send no request.
 */
package io.pelradex.sdk.userdata.gamestate;

import static io.pelradex.sdk.userdata.SdkStart.answer;
import static io.pelradex.sdk.userdata.SdkStart.request;
import static io.pelradex.sdk.userdata.SdkStart.sent;
import static io.pelradex.sdk.userdata.SdkStart.sentAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.userdata.SdkStart;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Game state: the private and public game state and other users' game states through the bridge;
 * then the game states and errors the backend answers with. The tests share one started SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    private static File folder;
    private static Bridge bridge;

    private static File folder() throws Exception {
        if (bridge == null) {
            folder = Files.createTempDirectory("answers").toFile();
            bridge = SdkStart.start(folder);
        }
        return folder;
    }

    @Test
    public void keepsAndSendsGameStates() throws Exception {
        answer(folder(), "requestOtherUsersGameState", "{\"name\": \"requestOtherUsersGameState\", \"type\": \"gameState\", \"action\": \"otherUsers\", \"data\": {"
                + "\"provider\": \"facebook\", \"gameStates\": {\"fb-1001\": {\"access\": \"public\", \"data\": \"{\\\"trophies\\\":30}\"}}}}");
        // Deleting any updateGameState answer the other test may have written keeps the backend
        // from replacing the states set below.
        new File(folder, "updateGameState.json").delete();

        bridge.call("[\"setPrivateGameState\", \"{\\\"level\\\":3}\"]");
        assertEquals("{\"level\":3}", bridge.call("[\"getPrivateGameState\"]"));
        // The request carries the state as escaped text inside data, next to its access.
        assertTrue(request(bridge, "updateGameState").contains("\"access\":\"private\",\"data\":\"{\\\"level\\\":3}\""));

        bridge.call("[\"setPublicGameState\", \"{\\\"nickname\\\":\\\"Ann\\\"}\"]");
        assertEquals("{\"nickname\":\"Ann\"}", bridge.call("[\"getPublicGameState\"]"));
        // Setting the public state leaves the private one untouched.
        assertEquals("{\"level\":3}", bridge.call("[\"getPrivateGameState\"]"));

        // User ids go in as a JSON array inside a string, and the request sends them as userIds.
        bridge.call("[\"getOtherUsersGameState\", \"facebook\", \"[\\\"fb-1001\\\"]\"]");
        assertTrue(request(bridge, "requestOtherUsersGameState").contains("\"userIds\":[\"fb-1001\"]"));
        JSONObject loaded = new JSONObject(sent("OtherUsersGameStateLoaded"));
        assertEquals("facebook", loaded.getString("provider"));
        // The loaded states are keyed by user id, each with its access and its data text.
        assertEquals("{\"trophies\":30}", loaded.getJSONObject("data").getJSONObject("fb-1001").getString("data"));
    }

    @Test
    public void takesTheBackendsGameStatesAndErrors() throws Exception {
        answer(folder(), "updateGameState", "{\"name\": \"updateGameState\", \"type\": \"gameState\", \"action\": \"update\", \"data\": {\"gameStates\": ["
                + "{\"access\": \"private\", \"data\": \"{\\\"level\\\":8}\"}, {\"access\": \"public\", \"data\": \"{\\\"nickname\\\":\\\"Bo\\\"}\"},"
                + " {\"access\": \"friends\", \"data\": \"{}\"}]}}");

        // The backend holds newer states from another device: both are taken, an unknown access is not.
        UnityPlayer.messages.clear();
        // Of the three states in the answer, the private and public ones are taken and announced
        // in that order; the friends one is not.
        bridge.call("[\"setPrivateGameState\", \"{\\\"level\\\":4}\"]");
        assertEquals(Arrays.asList("private", "public"), sentAll("GameStateUpdated"));
        assertEquals("{\"level\":8}", bridge.call("[\"getPrivateGameState\"]"));
        assertEquals("{\"nickname\":\"Bo\"}", bridge.call("[\"getPublicGameState\"]"));

        answer(folder, "updateGameState", "{\"name\": \"updateGameState\", \"type\": \"gameState\", \"action\": \"lockError\", \"data\": {}}");
        bridge.call("[\"setPublicGameState\", \"{}\"]");
        // A lockError answer to the update reaches the game as UserDataLockError with an empty
        // payload.
        assertEquals("", sent("UserDataLockError"));

        // User ids that are no JSON array are not asked for.
        bridge.backend.requests.clear();
        bridge.call("[\"getOtherUsersGameState\", \"facebook\", \"fb-1001\"]");
        assertNull(request(bridge, "requestOtherUsersGameState"));
    }
}
