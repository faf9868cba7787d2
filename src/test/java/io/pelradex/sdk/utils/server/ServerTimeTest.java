/*
 * Sends requestServerTime through the LiveOps harness and checks that exactly one such backend
 * request goes out and that Unity's ServerTimeRequestSuccess message carries 1767225600000.
 */
package io.pelradex.sdk.utils.server;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server time: the server's time asked for through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void serverTimeRequested() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"requestServerTime\"]");
            assertEquals(1, game.requests("requestServerTime").size());
            assertEquals("1767225600000", LiveOps.last("ServerTimeRequestSuccess"));
        } finally {
            // The bridge is stopped in finally, so a failed assertion does not leave it running.
            game.bridge.stop();
        }
    }
}
