/*
 * Walks one game through the splash screen rules in order, each step resting on the state the last
 * one left. An offline request fails with a load error. A second request while the first page is
 * open is dropped and reported to the backend. showSplashScreen after the page closes finds
 * nothing held. The bridge is stopped in finally, so a failed assertion still ends it.
 */
package io.pelradex.sdk.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of splash screens: no network, shown at once while the game is in front, one that arrives
 * while another is held is dropped, and nothing left to show.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shownAtOnceDroppedAndErrors() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.offline(true);
            game.call("[\"requestSplashScreen\", null]");
            assertTrue(LiveOps.last("SplashScreenError").contains("\"name\":\"SplashScreenLoadError\""));
            game.offline(false);

            // Back online, the backend's splash answer opens a page at once, as the game was never
            // paused.
            game.call("[\"requestSplashScreen\", null]");
            assertEquals(1, LiveOps.sent("SplashScreenOpen").size());
            game.call("[\"requestSplashScreen\", null]");
            assertEquals(1, LiveOps.sent("SplashScreenOpen").size());
            assertTrue(game.requests("droppedSplashscreen").get(0).contains("\"campaign\":\"summer\""));

            LiveOps.page().closeOverlay();
            game.bridge.settle();
            assertEquals(1, LiveOps.sent("SplashScreenClosed").size());
            game.call("[\"showSplashScreen\"]");
            // The count of two includes the offline load error from the start, so this adds one
            // error for nothing left to show.
            assertEquals(2, LiveOps.sent("SplashScreenError").size());
            assertEquals(1, LiveOps.sent("SplashScreenOpen").size());
        } finally {
            game.bridge.stop();
        }
    }
}
