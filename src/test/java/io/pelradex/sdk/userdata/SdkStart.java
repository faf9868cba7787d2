package io.pelradex.sdk.userdata;


import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the SDK as a game does before it touches user data: the backend stand-in answering from
 * a folder with the init answers (all features on, a small game data) and the given ones, the
 * privacy policy accepted and init called.
 */
public final class SdkStart {

    /**
     * Only userData and virtualGoods are switched on; user data calls rest on both.
     */
    static final String INITIALIZE = "{\"name\": \"initializeSdk\", \"type\": \"sdk\", \"action\": \"initialize\", \"data\": {\"features\": ["
            + "{\"name\": \"userData\", \"enabled\": true}, {\"name\": \"virtualGoods\", \"enabled\": true}]}}";
    /**
     * Coins (id 1) start at 100 and Gems (id 2) at 5, and the Sword is item 10. Reset tests expect
     * Coins back at exactly 100.
     */
    static final String GAME_DATA = "{\"name\": \"requestGameData\", \"type\": \"gameData\", \"action\": \"request\", \"data\": {"
            + "\"currencies\": [{\"id\": 1, \"name\": \"Coins\", \"type\": 0, \"initialValue\": 100}, {\"id\": 2, \"name\": \"Gems\", \"type\": 1, \"initialValue\": 5}],"
            + "\"items\": [{\"id\": 10, \"name\": \"Sword\", \"type\": 0, \"initialValue\": 0}], \"bundles\": [], \"shop\": [], \"packages\": []}}";

    private SdkStart() {
    }

    /**
     * @param folder  an empty folder for the answers
     * @param answers event name, then its answer, for each answer beyond init
     */
    public static Bridge start(File folder, String... answers) throws Exception {
        // Each answer is a file named after its event plus ".json". The init answers must be in
        // place before startGame.
        Files.writeString(new File(folder, "initializeSdk.json").toPath(), INITIALIZE);
        Files.writeString(new File(folder, "requestGameData.json").toPath(), GAME_DATA);
        // The extra answers are written after the init files, so an answer named initializeSdk or
        // requestGameData replaces them.
        answer(folder, answers);

        // The backend reads its answers from this folder, so answers written later still take
        // effect.
        Bridge bridge = new Bridge(folder, PelradexUnityActivity.class);
        bridge.startGame();
        return bridge;
    }

    /**
     * Gives the backend stand-in these answers from now on: event name, then its answer.
     */
    public static void answer(File folder, String... answers) throws Exception {
        // Entries come in pairs. An odd count throws ArrayIndexOutOfBoundsException on the last
        // name. Writing a name again replaces its earlier answer.
        for (int i = 0; i < answers.length; i += 2) {
            Files.writeString(new File(folder, answers[i] + ".json").toPath(), answers[i + 1]);
        }
    }

    /**
     * The payload of the last UnitySendMessage to the given method, or null when none was sent.
     */
    public static String sent(String method) {
        List<String> payloads = sentAll(method);
        // The last payload is taken because earlier tests on the same SDK may have sent to the
        // same method.
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }

    /**
     * The payloads of the UnitySendMessage calls to the given method, in order.
     */
    public static List<String> sentAll(String method) {
        return Bridge.sent(method);
    }

    /**
     * The body of the last request the backend got for the given event, or null when none came.
     */
    public static String request(Bridge bridge, String event) {
        List<String> found = bridge.requests(event);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
