/*
 * Runs identity calls through one Bridge shared by both tests. It is kept in static fields and
 * started lazily by folder() with an initialize answer that enables userData and carries a
 * uidChange. Each test writes its own userLogin answer into the shared folder before it logs in.
 * request() and sent() then read back what reached the backend and what reached the game. The
 * first test covers ids, the external user id, login, logout, guest play and the uid change. The
 * second covers a refused login and the unauthorized dialog.
 */
package io.pelradex.sdk.social;

import static io.pelradex.sdk.userdata.SdkStart.answer;
import static io.pelradex.sdk.userdata.SdkStart.request;
import static io.pelradex.sdk.userdata.SdkStart.sent;
import static io.pelradex.sdk.userdata.SdkStart.sentAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.userdata.SdkStart;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Identity: the ids, the game's user id, login, logout and play as guest through the bridge, and the
 * user id change the backend asks for; then a refused login and the unauthorized dialog's guest
 * choice. The tests share one started SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * Sent in the initialize answer; after confirmUserIdChange, getPelradexUserId returns this
     * value.
     */
    private static final String TARGET_UID = "2c9a4d1e-user-from-other-device";
    /**
     * The token session-7f3a in this answer shows up as spilToken in the logout request.
     */
    private static final String LOGIN = "{\"name\": \"userLogin\", \"type\": \"authentication\", \"action\": \"login\", \"data\": {"
            + "\"token\": \"session-7f3a\", \"socialProvider\": \"facebook\", \"socialId\": \"fb-42\", \"resetData\": false}}";

    /**
     * Static because JUnit makes a new instance per test, and both tests must use the same started
     * SDK.
     */
    private static File folder;
    private static Bridge bridge;

    private static File folder() throws Exception {
        // Only the first caller starts the SDK; every later call just returns the same directory.
        if (bridge == null) {
            // A plain temp directory instead of a TemporaryFolder rule, so it outlives each single
            // test.
            folder = Files.createTempDirectory("answers").toFile();
            // The initialize answer asks to move this device to another user id.
            bridge = SdkStart.start(folder, "initializeSdk", "{\"name\": \"initializeSdk\", \"type\": \"sdk\", \"action\": \"initialize\", \"data\": {"
                    + "\"features\": [{\"name\": \"userData\", \"enabled\": true}], \"uidChange\": {\"targetUid\": \"" + TARGET_UID + "\"}}}");
        }
        return folder;
    }

    @Test
    public void identifiesAndLogsInTheUser() throws Exception {
        // folder() runs before any bridge use, so the SDK is started even when this test runs
        // first.
        answer(folder(), "userLogin", LOGIN);

        String deviceId = bridge.call("[\"getDeviceId_2\"]");
        assertNotNull(deviceId);
        // A second call returns the same device id.
        assertEquals(deviceId, bridge.call("[\"getDeviceId_2\"]"));
        String uid = bridge.call("[\"getPelradexUserId\"]");
        assertNotNull(uid);
        assertEquals("false", bridge.call("[\"isLoggedIn\"]"));

        // This user id and provider hold until a login replaces them.
        bridge.call("[\"setUserId\", \"gamecenter\", \"gc-777\"]");
        assertEquals("gc-777", bridge.call("[\"getUserId_2\"]"));
        assertEquals("gamecenter", bridge.call("[\"getUserProvider\"]"));
        bridge.call("[\"addExternalId\", \"adjust\", \"adj-555\"]");
        bridge.call("[\"addExternalId\", \"steam\", \"st-1\"]");
        // Only adjust is left, which is why externalIds in the login request below lists that one
        // id.
        bridge.call("[\"removeExternalId\", \"steam\"]");

        // Provider, then the provider's user id, token and validation data, as the bridge passes them.
        bridge.call("[\"userLogin\", \"facebook\", \"fb-42\", \"fb-token\", \"{\\\"signedRequest\\\":\\\"abc\\\"}\"]");
        String login = request(bridge, "userLogin");
        assertTrue(login, login.contains("\"socialId\":\"fb-42\",\"socialProvider\":\"facebook\",\"socialToken\":\"fb-token\",\"socialValidationData\":{\"signedRequest\":\"abc\"}"));
        assertTrue(login.contains("\"externalUserId\":{\"provider\":\"gamecenter\",\"userId\":\"gc-777\"}"));
        assertTrue(login.contains("\"externalIds\":[{\"provider\":\"adjust\",\"id\":\"adj-555\"}]"));
        JSONObject loggedIn = new JSONObject(sent("LoginSuccessful"));
        assertEquals("fb-42", loggedIn.getString("socialId"));
        assertFalse(loggedIn.getBoolean("isGuest"));
        // After login the user id and provider read back as the social ones, no longer gc-777 and
        // gamecenter.
        assertEquals("true", bridge.call("[\"isLoggedIn\"]"));
        assertEquals("fb-42", bridge.call("[\"getUserId_2\"]"));
        assertEquals("facebook", bridge.call("[\"getUserProvider\"]"));

        // The true argument becomes "global":true in the logout request.
        bridge.call("[\"userLogout\", true]");
        String logout = request(bridge, "userLogout");
        assertTrue(logout.contains("\"global\":true") && logout.contains("spilToken=session-7f3a"));
        assertEquals("false", bridge.call("[\"isLoggedIn\"]"));
        // Logout clears the user id instead of restoring gc-777.
        assertNull(bridge.call("[\"getUserId_2\"]"));

        bridge.call("[\"userPlayAsGuest\"]");
        assertNotNull(request(bridge, "userPlayAsGuest"));
        assertTrue(new JSONObject(sent("LoginSuccessful")).getBoolean("isGuest"));

        // The change is offered to the game a while after init; confirming it takes the new id.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // The message body is the target uid itself.
        assertEquals(TARGET_UID, sent("UserIdChangeRequest"));
        bridge.call("[\"confirmUserIdChange\"]");
        assertEquals("", sent("UserIdChangeCompleted"));
        assertEquals(TARGET_UID, bridge.call("[\"getPelradexUserId\"]"));
        // oldUid must be the id read before the change, and newUid the target.
        String change = request(bridge, "userChange");
        assertTrue(change.contains("\"oldUid\":\"" + uid + "\"") && change.contains("\"newUid\":\"" + TARGET_UID + "\""));
        // A second confirmation sends no second completion message.
        bridge.call("[\"confirmUserIdChange\"]");
        assertEquals(1, sentAll("UserIdChangeCompleted").size());
    }

    @Test
    public void refusedLoginAndGuestChoice() throws Exception {
        // A loginFailed action whose message is passed on to the game.
        answer(folder(), "userLogin", "{\"name\": \"userLogin\", \"type\": \"authentication\", \"action\": \"loginFailed\", \"message\": \"Token expired\", \"data\": {}}");
        bridge.call("[\"userLogin\", \"facebook\", \"fb-42\", \"old-token\", null]");
        JSONObject failed = new JSONObject(sent("LoginFailed"));
        // The error sent with LoginFailed has id 30.
        assertEquals(30, failed.getInt("id"));
        assertEquals("Token expired", failed.getString("message"));
        assertEquals("false", bridge.call("[\"isLoggedIn\"]"));

        // Logged in, then refused: the player chooses to go on as guest, which drops the login.
        answer(folder, "userLogin", LOGIN);
        bridge.call("[\"userLogin\", \"facebook\", \"fb-42\", \"fb-token\", null]");
        assertEquals("true", bridge.call("[\"isLoggedIn\"]"));
        // Cleared so the userPlayAsGuest request found below can only come from the dialog click.
        bridge.backend.requests.clear();
        bridge.call("[\"showUnauthorizedDialog\", \"Logged out\", \"Log in again?\", \"Log in\", \"Play as guest\"]");
        // -2 is Android's negative button, here the "Play as guest" choice.
        bridge.call("[\"clickDialog\", -2]");
        assertNotNull(request(bridge, "userPlayAsGuest"));
        assertTrue(new JSONObject(sent("LoginSuccessful")).getBoolean("isGuest"));
        assertEquals("false", bridge.call("[\"isLoggedIn\"]"));
    }
}
