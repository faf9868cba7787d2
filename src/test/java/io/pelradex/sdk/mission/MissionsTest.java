/*
 * Tests missions through the bridge: the configuration from the backend, updates to container and
 * mission progress, reward claims, and the error ids for refused steps. A single SDK is started
 * lazily in a static field and never stopped, so the tests share state. Each test works on its own
 * container and mission ids, and the wallet and inventory checks compare values from before and
 * after a step. Progress lists are JSON strings inside the JSON call array, which is why their
 * quotes are escaped twice. The last test parses a mission answer directly, without the bridge.
 */
package io.pelradex.sdk.mission;

import static io.pelradex.sdk.userdata.SdkStart.request;
import static io.pelradex.sdk.userdata.SdkStart.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.events.response.MissionResponseEvent;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.userdata.SdkStart;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Missions: the mission configuration from the backend, the user's container and mission progress
 * and their rewards through the bridge; then the rules the progress follows and unknown ids. The
 * tests share one started SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * Shared by all the tests and created by the first call to bridge().
     */
    private static Bridge bridge;

    /**
     * Starts the SDK once with a temporary answer folder holding this mission configuration. It
     * has container week1 with 50 of currency 1 as reward and week2 with 1 of currency 2. Mission
     * m1 is in week1, needs 3 wins and gives 1 of item 10, while m2 is in week2 with no objectives
     * or rewards.
     */
    private static Bridge bridge() throws Exception {
        if (bridge == null) {
            bridge = SdkStart.start(Files.createTempDirectory("answers").toFile(),
                    "requestMissionConfig", "{\"name\": \"requestMissionConfig\", \"type\": \"missions\", \"action\": \"request\", \"data\": {"
                            + "\"containers\": [{\"containerId\": \"week1\", \"rewards\": [{\"type\": \"CURRENCY\", \"id\": 1, \"amount\": 50}]},"
                            + " {\"containerId\": \"week2\", \"rewards\": [{\"type\": \"CURRENCY\", \"id\": 2, \"amount\": 1}]}],"
                            + "\"missions\": [{\"missionId\": \"m1\", \"containerId\": \"week1\", \"objectives\": [{\"data\": {\"wins\": 3}}],"
                            + " \"rewards\": [{\"type\": \"ITEM\", \"id\": 10, \"amount\": 1}]},"
                            + " {\"missionId\": \"m2\", \"containerId\": \"week2\", \"objectives\": [], \"rewards\": []}]}}");
        }
        return bridge;
    }

    @Test
    public void tracksProgressAndGivesRewards() throws Exception {
        Bridge bridge = bridge();
        // The configuration lists come back in the order the answer gives them, so week1 and m1
        // are the first entries.
        assertEquals("week1", new JSONArray(bridge.call("[\"getContainersConfiguration\"]")).getJSONObject(0).getString("containerId"));
        assertEquals("m1", new JSONArray(bridge.call("[\"getMissionsConfiguration\"]")).getJSONObject(0).getString("missionId"));

        // The first argument is a JSON string holding the list of progress changes, and the other
        // strings are passed through with the update.
        bridge.call("[\"updateContainerProgress\", \"[{\\\"containerId\\\": \\\"week1\\\", \\\"status\\\": \\\"IN_PROGRESS\\\"}]\", \"Level\", \"ref\", \"Map\", \"tx-1\"]");
        assertEquals("IN_PROGRESS", new JSONObject(sent("MissionDataUpdated")).getJSONArray("containerProgress").getJSONObject(0).getString("status"));
        bridge.call("[\"updateMissionProgress\", \"[{\\\"missionId\\\": \\\"m1\\\", \\\"status\\\": \\\"IN_PROGRESS\\\", \\\"progress\\\": {\\\"wins\\\": 1}}]\", \"Level\", \"ref\", \"Map\", \"tx-2\"]");
        assertEquals(1, new JSONObject(sent("MissionDataUpdated")).getJSONArray("missionProgress").getJSONObject(0).getJSONObject("progress").getInt("wins"));
        // Moves both the container and the mission to PENDING_COLLECTION in one call, which is the
        // state the claims below need.
        bridge.call("[\"updateContainerAndMissionProgress\", \"[{\\\"containerId\\\": \\\"week1\\\", \\\"status\\\": \\\"PENDING_COLLECTION\\\"}]\","
                + " \"[{\\\"missionId\\\": \\\"m1\\\", \\\"status\\\": \\\"PENDING_COLLECTION\\\", \\\"progress\\\": {\\\"wins\\\": 3}}]\", \"Level\", \"ref\", \"Map\", \"tx-3\"]");
        // The backend gets the whole progress, statuses written with spaces, the changed ones marked.
        assertTrue(request(bridge, "updateUserMissionData").contains("{\"containerId\":\"week1\",\"status\":\"PENDING COLLECTION\",\"lastCompleted\":0,\"modified\":true}"));

        // Claiming m1 gives its reward of item 10, and the PlayerDataUpdated payload lists the
        // claimed mission.
        bridge.call("[\"claimMissionsReward\", \"[{\\\"missionId\\\": \\\"m1\\\"}]\", \"Mission reward\", \"ref\", \"Map\", \"tx-4\"]");
        JSONObject missionReward = new JSONObject(sent("PlayerDataUpdated"));
        assertEquals("m1", missionReward.getJSONArray("claimedMissions").getString(0));
        assertEquals(10, missionReward.getJSONArray("items").getJSONObject(0).getInt("id"));
        // The balance is read before the container claim, so the check can show exactly 50 more
        // coins, for example 0 becoming 50.
        int coins = coins(bridge);
        bridge.call("[\"claimContainersReward\", \"[{\\\"containerId\\\": \\\"week1\\\"}]\", \"Container reward\", \"ref\", \"Map\", \"tx-5\"]");
        assertEquals("week1", new JSONObject(sent("PlayerDataUpdated")).getJSONArray("claimedContainers").getString(0));
        assertEquals(coins + 50, coins(bridge));

        // Collected rewards are completed: a second claim gives nothing.
        assertTrue(bridge.call("[\"getUserAllContainerProgress\"]").contains("{\"containerId\":\"week1\",\"status\":\"COMPLETED\""));
        assertTrue(bridge.call("[\"getUserAllMissionProgress\"]").contains("{\"missionId\":\"m1\",\"status\":\"COMPLETED\",\"progress\":{\"wins\":3}"));
        String inventory = bridge.call("[\"getInventory\"]");
        // Clearing UnityPlayer.messages leaves only what the next claims send.
        UnityPlayer.messages.clear();
        bridge.call("[\"claimMissionsReward\", \"[{\\\"missionId\\\": \\\"m1\\\"}]\", \"Mission reward\", \"ref\", \"Map\", \"tx-6\"]");
        // A repeated mission claim gives a UserDataError with id 18, and the container claim below
        // gives one with id 17.
        assertEquals(18, new JSONObject(sent("UserDataError")).getInt("id"));
        bridge.call("[\"claimContainersReward\", \"[{\\\"containerId\\\": \\\"week1\\\"}]\", \"Container reward\", \"ref\", \"Map\", \"tx-7\"]");
        assertEquals(17, new JSONObject(sent("UserDataError")).getInt("id"));
        // The refused claims leave the coins and the inventory string exactly as they were before.
        assertEquals(coins + 50, coins(bridge));
        assertEquals(inventory, bridge.call("[\"getInventory\"]"));
        // After resetMissionData the mission progress list is empty, and the update names "Reset"
        // as its reason.
        bridge.call("[\"resetMissionData\"]");
        assertEquals("Reset", new JSONObject(sent("MissionDataUpdated")).getString("reason"));
        assertEquals("[]", bridge.call("[\"getUserAllMissionProgress\"]"));
    }

    @Test
    public void progressRulesAndUnknownIds() throws Exception {
        // week2 is used only here, so the claims below do not depend on what the other test did
        // with week1.
        Bridge bridge = bridge();
        // Only a container waiting for collection gives its reward.
        bridge.call("[\"updateContainerProgress\", \"[{\\\"containerId\\\": \\\"week2\\\", \\\"status\\\": \\\"IN_PROGRESS\\\"}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        // A snapshot of the wallet JSON, compared as an exact string after each refused claim.
        String wallet = bridge.call("[\"getWallet\"]");
        // week2 is only IN_PROGRESS, so the claim is refused and the wallet is unchanged.
        bridge.call("[\"claimContainersReward\", \"[{\\\"containerId\\\": \\\"week2\\\"}]\", \"Container reward\", \"ref\", \"Map\", \"tx\"]");
        assertEquals(17, new JSONObject(sent("UserDataError")).getInt("id"));
        assertEquals(wallet, bridge.call("[\"getWallet\"]"));

        // Progress and claims for ids that are not configured: the progress is kept, the claim fails.
        bridge.call("[\"updateContainerProgress\", \"[{\\\"containerId\\\": \\\"ghost\\\", \\\"status\\\": \\\"PENDING_COLLECTION\\\"}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        UnityPlayer.messages.clear();
        // The ghost container is not configured, so even in PENDING_COLLECTION its claim fails
        // with id 17.
        bridge.call("[\"claimContainersReward\", \"[{\\\"containerId\\\": \\\"ghost\\\"}]\", \"Container reward\", \"ref\", \"Map\", \"tx\"]");
        assertEquals(17, new JSONObject(sent("UserDataError")).getInt("id"));
        assertEquals(wallet, bridge.call("[\"getWallet\"]"));
        bridge.call("[\"updateMissionProgress\", \"[{\\\"missionId\\\": \\\"nobody\\\", \\\"status\\\": \\\"PENDING_COLLECTION\\\", \\\"progress\\\": {}}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        UnityPlayer.messages.clear();
        bridge.call("[\"claimMissionsReward\", \"[{\\\"missionId\\\": \\\"nobody\\\"}]\", \"Mission reward\", \"ref\", \"Map\", \"tx\"]");
        assertEquals(18, new JSONObject(sent("UserDataError")).getInt("id"));
        // null shows no reward payload went to the game for the mission that is not configured.
        assertNull(sent("PlayerDataUpdated"));

        // A container waiting for activation can't be moved on; a completed mission stays completed.
        bridge.call("[\"updateContainerProgress\", \"[{\\\"containerId\\\": \\\"week3\\\", \\\"status\\\": \\\"PENDING_ACTIVATION\\\"}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        UnityPlayer.messages.clear();
        // Trying to move week3 from PENDING_ACTIVATION to IN_PROGRESS gives id 17 and no
        // MissionDataUpdated.
        bridge.call("[\"updateContainerProgress\", \"[{\\\"containerId\\\": \\\"week3\\\", \\\"status\\\": \\\"IN_PROGRESS\\\"}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        assertEquals(17, new JSONObject(sent("UserDataError")).getInt("id"));
        assertNull(sent("MissionDataUpdated"));
        bridge.call("[\"updateMissionProgress\", \"[{\\\"missionId\\\": \\\"m2\\\", \\\"status\\\": \\\"COMPLETED\\\", \\\"progress\\\": {}}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        UnityPlayer.messages.clear();
        // m2 was set to COMPLETED above, so moving it back to IN_PROGRESS sends no update.
        bridge.call("[\"updateMissionProgress\", \"[{\\\"missionId\\\": \\\"m2\\\", \\\"status\\\": \\\"IN_PROGRESS\\\", \\\"progress\\\": {}}]\", \"Level\", \"ref\", \"Map\", \"tx\"]");
        assertNull(sent("MissionDataUpdated"));

        // No list at all is an error of its kind.
        bridge.call("[\"updateMissionProgress\", null, \"Level\", \"ref\", \"Map\", \"tx\"]");
        // A null list in place of the progress JSON gives the mission error id 18.
        assertEquals(18, new JSONObject(sent("UserDataError")).getInt("id"));
    }

    @Test
    public void missionWithoutObjectives() throws Exception {
        // Parses a raw backend answer whose mission has neither objectives nor rewards, and the
        // parse still yields the mission.
        MissionResponseEvent event = (MissionResponseEvent) ResponseEvent.Build("{\"name\": \"requestMissionConfig\", \"type\": \"missions\","
                + " \"action\": \"request\", \"data\": {\"missions\": [{\"missionId\": \"m3\", \"containerId\": \"week1\"}]}}");
        assertEquals("request", event.getAction());
        assertEquals("m3", event.getReceivedMissions().get(0).getMissionId());
    }

    /**
     * Takes the balance of the first currency in the wallet, which is coins in this configuration.
     */
    private static int coins(Bridge bridge) throws Exception {
        return new JSONObject(bridge.call("[\"getWallet\"]")).getJSONArray("currencies").getJSONObject(0).getInt("currentBalance");
    }
}
