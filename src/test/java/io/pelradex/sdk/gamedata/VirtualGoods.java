package io.pelradex.sdk.gamedata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK as a game does before it uses its virtual goods: the backend stand-in answers from
 * src/test/resources/virtualgoods (virtual goods and user data on; coins 1 and gems 2, the sword 10,
 * the unique blade 12, the gem chest 20 giving 3 gems, bundle 100 for 50 coins giving a sword,
 * bundle 101 for 10 coins and 5 gems giving a shield, package 1; promotion 7 on both), init is
 * called and the privacy policy accepted. The wallet starts at 0: no user data comes from the
 * backend.
 */
public final class VirtualGoods {

    private VirtualGoods() {
    }

    public static Bridge start() throws Exception {
        // A relative path is resolved against the working directory. The tests must therefore run
        // from the module root.
        Bridge bridge = new Bridge(new File("src/test/resources/virtualgoods"), PelradexUnityActivity.class);
        bridge.startGame();
        return bridge;
    }

    /** Calls a bridge method and returns the UnitySendMessage lines it made. */
    public static List<String> messages(Bridge bridge, String call) throws Exception {
        // UnityPlayer.messages keeps every line from every call. The size before the call marks
        // where this call's lines begin.
        int before = UnityPlayer.messages.size();
        bridge.call(call);
        // subList is only a view of the shared list, which later calls keep growing. The copy
        // keeps the result fixed.
        return new ArrayList<>(UnityPlayer.messages.subList(before, UnityPlayer.messages.size()));
    }

    /** Calls a bridge method and returns what it sent to Unity's method, or null when it sent nothing. */
    public static JsonObject send(Bridge bridge, String call, String method) throws Exception {
        String prefix = "UnitySendMessage PelradexSDK " + method + " ";
        for (String message : messages(bridge, call)) {
            if (message.startsWith(prefix)) {
                String payload = message.substring(prefix.length());
                // An empty payload becomes an empty object instead of a parse failure. Only the
                // first line for the method is returned.
                return payload.isEmpty() ? new JsonObject() : JsonParser.parseString(payload).getAsJsonObject();
            }
        }
        return null;
    }

    /** The body of the last request the backend got for the event, or null. */
    public static String request(Bridge bridge, String event) {
        List<String> found = bridge.requests(event);
        // An event can be sent several times in one test, and the newest request is the one to
        // check.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** A number of the entry with this id in a JSON array of currencies or items; -1 without one. */
    public static int value(JsonElement list, int id, String field) {
        // The cast throws unless list is a JSON array. When several entries share an id, only the
        // first one counts.
        for (JsonElement entry : (JsonArray) list) {
            if (entry.getAsJsonObject().get("id").getAsInt() == id) {
                return entry.getAsJsonObject().get(field).getAsInt();
            }
        }
        return -1;
    }
}
