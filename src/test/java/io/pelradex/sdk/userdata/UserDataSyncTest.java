/*
 * Tests user data sync against one SDK that folder() starts on first use and keeps in static
 * fields. Each test rewrites only the backend answers it needs and inherits whatever data the
 * tests run before it left. The first test covers a full pass: loading user data, a server update,
 * local transactions, a reset, each dialog with its button, and a merge. The other tests cover a
 * merge conflict's data and buttons, a malformed merge payload, a currency changed twice in one
 * transaction, and failed transactions and server errors. balance reads one currency's balance out
 * of a wallet's JSON.
 */
package io.pelradex.sdk.userdata;

import static io.pelradex.sdk.userdata.SdkStart.answer;
import static io.pelradex.sdk.userdata.SdkStart.request;
import static io.pelradex.sdk.userdata.SdkStart.sent;
import static io.pelradex.sdk.userdata.SdkStart.sentAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * User data sync through the bridge, with the backend stand-in holding the player's data;
 * then the merge choices and the errors the sync rests on. The tests share one started SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataSyncTest {

    /**
     * The backend's stored user data holds 250 coins (id 1), 2 swords (id 10) and a private state
     * of level 7; tests splice it into requestUserData answers, some with text replaced.
     */
    private static final String USER_DATA = "\"playerData\": {\"wallet\": {\"currencies\": [{\"id\": 1, \"currentBalance\": 250, \"delta\": 0}], \"offset\": 3},"
            + " \"inventory\": {\"items\": [{\"id\": 10, \"amount\": 2, \"delta\": 0}], \"uniqueItems\": [], \"offset\": 2}},"
            + " \"gameState\": {\"gameStates\": [{\"access\": \"private\", \"data\": \"{\\\"level\\\":7}\"}]},"
            + " \"missionData\": {\"containerProgress\": [], \"missionProgress\": []}, \"metaData\": {\"serverTime\": 1700000000000}";

    /** The data a game hands to mergeUserData: what the player chose, as the merge conflict gave it. */
    private static final String MERGE_DATA = "{\\\"playerData\\\": {\\\"wallet\\\": {\\\"currencies\\\": [{\\\"id\\\": 1, \\\"type\\\": 0, \\\"currentBalance\\\": 400, \\\"delta\\\": 0}]},"
            + " \\\"inventory\\\": {\\\"items\\\": [], \\\"uniqueItems\\\": []}}, \\\"gameState\\\": {\\\"gameStates\\\": [{\\\"access\\\": \\\"private\\\", \\\"data\\\": \\\"{}\\\"}]},"
            + " \\\"missionData\\\": {\\\"containerProgress\\\": [], \\\"missionProgress\\\": []}}";

    /**
     * Both fields stay null until the first folder() call and are then shared by every test in the
     * class.
     */
    private static File folder;
    private static Bridge bridge;

    /**
     * Starts the SDK on the first call only, with just the init answers; later calls return the
     * same folder so tests can add their own answers.
     */
    private static File folder() throws Exception {
        if (bridge == null) {
            folder = Files.createTempDirectory("answers").toFile();
            bridge = SdkStart.start(folder);
        }
        return folder;
    }

    @Test
    public void syncsUserDataThroughTheBridge() throws Exception {
        // Each answer is written to a file named after its event, so these replace any earlier
        // answers for the same events.
        answer(folder(),
                "requestUserData", "{\"name\": \"requestUserData\", \"type\": \"userData\", \"action\": \"request\", \"data\": {" + USER_DATA + "}}",
                "updatePlayerData", "{\"name\": \"updatePlayerData\", \"type\": \"playerData\", \"action\": \"update\", \"data\": {"
                        + "\"wallet\": {\"currencies\": [{\"id\": 2, \"currentBalance\": 9, \"delta\": 0}], \"offset\": 4}}}",
                "mergeUserData", "{\"name\": \"mergeUserData\", \"type\": \"userData\", \"action\": \"merge\", \"data\": {\"deviceVersions\": {\"tablet\": 4}}}");

        bridge.call("[\"requestUserData\"]");
        // UserDataAvailable carries the wallet as a string of JSON, so it is parsed a second time
        // to read the coin balance of 250.
        assertEquals(250, balance(new JSONObject(sent("UserDataAvailable")).getString("wallet"), 1));
        assertEquals("{\"level\":7}", bridge.call("[\"getPrivateGameState\"]"));

        // The update answer holds 9 gems with offset 4, and the wallet takes them on.
        bridge.call("[\"updatePlayerData\"]");
        assertTrue(request(bridge, "updatePlayerData") != null);
        assertEquals(9, balance(bridge.call("[\"getWallet\"]"), 2));

        // Adds 30 coins and uses 1 sword in one call: 250 + 30 = 280 coins and 2 - 1 = 1 sword,
        // sent in PlayerDataUpdated with reason Shop.
        bridge.call("[\"processUserDataTransactions\", \"[{\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 1, \\\"amount\\\": 30},"
                + " {\\\"source\\\": \\\"Inventory\\\", \\\"type\\\": \\\"Item\\\", \\\"operation\\\": \\\"Subtract\\\", \\\"entityId\\\": 10, \\\"amount\\\": 1}]\","
                + " \"Shop\", \"ref-1\", \"Level reward\", \"tx-1\"]");
        JSONObject updated = new JSONObject(sent("PlayerDataUpdated"));
        assertEquals("Shop", updated.getString("reason"));
        assertEquals(280, balance(updated.getString("wallet"), 1));
        assertEquals(1, updated.getJSONArray("items").getJSONObject(0).getInt("amount"));

        // Clearing the sent messages makes the reset's update the first one, so its reason can be
        // read at index 0.
        UnityPlayer.messages.clear();
        bridge.call("[\"resetPlayerData\"]");
        assertEquals("Reset", new JSONObject(sentAll("PlayerDataUpdated").get(0)).getString("reason"));
        // The reset brings coins back to the game data's initial value of 100.
        assertEquals(100, balance(bridge.call("[\"getWallet\"]"), 1));

        bridge.call("[\"showMergeConflictDialog\", \"Two saves\", \"Which one?\", \"This device\", \"Other device\", \"Both\"]");
        // -1 is the positive button, labelled This device here, and it hands local to the game.
        bridge.call("[\"clickDialog\", -1]");
        assertEquals("local", sent("UserDataHandleMerge"));
        // A remote merge takes the chosen data in: 400 coins and an empty private state.
        bridge.call("[\"mergeUserData\", \"" + MERGE_DATA + "\", \"remote\"]");
        assertEquals(400, balance(new JSONObject(sent("UserDataMergeSuccessful")).getString("wallet"), 1));
        assertEquals("{}", bridge.call("[\"getPrivateGameState\"]"));

        // Retrying a failed merge sends the same data again with its merge type.
        bridge.call("[\"showMergeFailedDialog\", \"Merge failed\", \"Try again?\", \"Retry\", \"" + MERGE_DATA + "\", \"local\"]");
        bridge.call("[\"clickDialog\", -1]");
        assertTrue(request(bridge, "mergeUserData").contains("\"mergeType\":\"local\""));

        // With the recorded requests cleared, the requestUserData checked below can only come from
        // the sync error dialog's button.
        bridge.backend.requests.clear();
        bridge.call("[\"showSyncErrorDialog\", \"Out of sync\", \"Sync again?\", \"Sync\"]");
        bridge.call("[\"clickDialog\", -1]");
        assertTrue(request(bridge, "requestUserData") != null);

        bridge.call("[\"showUnauthorizedDialog\", \"Logged out\", \"Log in again?\", \"Log in\", \"Play as guest\"]");
        bridge.call("[\"clickDialog\", -1]");
        // The login button sends RequestLogin with an empty payload.
        assertEquals("", sent("RequestLogin"));

        // resetData also brings coins back to 100.
        bridge.call("[\"resetData\"]");
        assertEquals(100, balance(bridge.call("[\"getWallet\"]"), 1));
    }

    @Test
    public void mergeConflictGoesToThePlayersChoice() throws Exception {
        // The mergeConflict action, with remote coins set to 999 and a device version, makes
        // requestUserData send UserDataMergeConflict with both sides.
        answer(folder(),
                "requestUserData", "{\"name\": \"requestUserData\", \"type\": \"userData\", \"action\": \"mergeConflict\", \"data\": {"
                        + USER_DATA.replace("250", "999") + ", \"deviceVersions\": {\"tablet\": 6}}}");

        bridge.call("[\"requestUserData\"]");
        JSONObject conflict = new JSONObject(sent("UserDataMergeConflict"));
        JSONObject remoteCoins = conflict.getJSONObject("remoteData").getJSONObject("playerData").getJSONObject("wallet").getJSONArray("currencies").getJSONObject(0);
        assertEquals(999, remoteCoins.getInt("currentBalance"));
        // The remote currency comes with its name, Coins, which only the game data holds, since
        // the answer gives just id and balance.
        assertEquals("Coins", remoteCoins.getString("name"));
        assertTrue(conflict.getJSONObject("localData").has("playerData"));

        // Each button hands its choice to the game; without a merge label there is no merge button.
        bridge.call("[\"showMergeConflictDialog\", \"Two saves\", \"Which one?\", \"This device\", \"Other device\", \"Both\"]");
        // -2 is the negative button, Other device, which gives remote; -3 below is the neutral
        // one, which gives merge.
        bridge.call("[\"clickDialog\", -2]");
        assertEquals("remote", sent("UserDataHandleMerge"));
        bridge.call("[\"showMergeConflictDialog\", \"Two saves\", \"Which one?\", \"This device\", \"Other device\", \"Both\"]");
        bridge.call("[\"clickDialog\", -3]");
        assertEquals("merge", sent("UserDataHandleMerge"));
        // An empty merge label hides the neutral button; the dialog is dismissed by hand because
        // no button is clicked.
        bridge.call("[\"showMergeConflictDialog\", \"Two saves\", \"Which one?\", \"This device\", \"Other device\", \"\"]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.dismiss();

        // Keeping the local data sends the merge but leaves this device's data as it is.
        String wallet = bridge.call("[\"getWallet\"]");
        bridge.call("[\"mergeUserData\", \"" + MERGE_DATA + "\", \"local\"]");
        assertEquals(wallet, bridge.call("[\"getWallet\"]"));
        assertTrue(request(bridge, "mergeUserData").contains("\"mergeType\":\"local\""));
    }

    @Test
    public void mergeConflictPassesOnACurrencyTheGameDataLacks() throws Exception {
        // A second remote currency, id 9, is missing from the game data but still reaches the
        // game, together with the game state and mission data.
        answer(folder(),
                "requestUserData", "{\"name\": \"requestUserData\", \"type\": \"userData\", \"action\": \"mergeConflict\", \"data\": {"
                        + USER_DATA.replace("250, \"delta\": 0}", "250, \"delta\": 0}, {\"id\": 9, \"currentBalance\": 4, \"delta\": 0}") + ", \"deviceVersions\": {\"tablet\": 6}}}");

        bridge.call("[\"requestUserData\"]");
        JSONObject remote = new JSONObject(sent("UserDataMergeConflict")).getJSONObject("remoteData");
        assertEquals(2, remote.getJSONObject("playerData").getJSONObject("wallet").getJSONArray("currencies").length());
        assertTrue(remote.has("gameState") && remote.has("missionData"));
    }

    @Test
    public void aMergePayloadMissingAPartChangesNothingAndReachesTheGameAsAnError() throws Exception {
        folder();
        String wallet = bridge.call("[\"getWallet\"]");
        bridge.backend.requests.clear();
        // Renaming gameStates to states leaves the payload without a part the merge needs, which
        // gives error 19, no wallet change and no request.
        bridge.call("[\"mergeUserData\", \"" + MERGE_DATA.replace("gameStates", "states") + "\", \"remote\"]");
        assertEquals(19, new JSONObject(sent("UserDataError")).getInt("id"));
        assertEquals(wallet, bridge.call("[\"getWallet\"]"));
        assertNull(request(bridge, "mergeUserData"));
    }

    @Test
    public void aTransactionReportsTheWholeChangeOfACurrencyChangedTwice() throws Exception {
        folder();
        // Two adds of 30 and 10 gems are folded into one currency entry with a delta of 40.
        bridge.call("[\"processUserDataTransactions\", \"[{\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 2, \\\"amount\\\": 30},"
                + " {\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 2, \\\"amount\\\": 10}]\", \"Shop\", \"ref\", \"reason\", \"tx\"]");
        JSONArray currencies = new JSONObject(sent("PlayerDataUpdated")).getJSONArray("currencies");
        assertEquals(1, currencies.length());
        assertEquals(40, currencies.getJSONObject(0).getInt("delta"));
    }

    @Test
    public void failedTransactionsAndServerErrorsReachTheGame() throws Exception {
        // A lockError action makes updatePlayerData send UserDataLockError with an empty payload;
        // the answer is swapped for syncError further down.
        answer(folder(),
                "updatePlayerData", "{\"name\": \"updatePlayerData\", \"type\": \"playerData\", \"action\": \"lockError\", \"data\": {}}");

        // A transaction that can't be paid applies nothing and sends nothing.
        String wallet = bridge.call("[\"getWallet\"]");
        bridge.backend.requests.clear();
        // The 1 gem could be added, but 1000000 coins can't be paid, so the whole transaction
        // fails with error 16 and the wallet stays as it was.
        bridge.call("[\"processUserDataTransactions\", \"[{\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Add\\\", \\\"entityId\\\": 2, \\\"amount\\\": 1},"
                + " {\\\"source\\\": \\\"Wallet\\\", \\\"operation\\\": \\\"Subtract\\\", \\\"entityId\\\": 1, \\\"amount\\\": 1000000}]\", \"Shop\", \"ref\", \"reason\", \"tx\"]");
        assertEquals(16, new JSONObject(sent("UserDataError")).getInt("id"));
        assertEquals(wallet, bridge.call("[\"getWallet\"]"));
        assertNull(request(bridge, "updatePlayerData"));

        bridge.call("[\"updatePlayerData\"]");
        assertEquals("", sent("UserDataLockError"));
        answer(folder, "updatePlayerData", "{\"name\": \"updatePlayerData\", \"type\": \"playerData\", \"action\": \"syncError\", \"data\": {}}");
        bridge.call("[\"updatePlayerData\"]");
        assertEquals("", sent("UserDataSyncError"));
    }

    /**
     * Finds the currency by id in the wallet's currencies array and returns its currentBalance; a
     * missing id fails the test and puts the wallet in the message.
     */
    static int balance(String wallet, int currencyId) throws Exception {
        JSONArray currencies = new JSONObject(wallet).getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == currencyId) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }
        throw new AssertionError("no currency " + currencyId + " in " + wallet);
    }
}
