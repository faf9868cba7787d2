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
 * Job 15: a splash screen that arrives while the game is in the background, shown by
 * showSplashScreen; its page sends data to the game and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void heldSplashScreenShown() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"onPause\"]");
            game.call("[\"requestSplashScreen\", \"mainMenu\"]");
            assertTrue(game.requests("requestSplashscreen").get(0).contains("customData={\"location\":\"mainMenu\"}"));
            game.call("[\"onResume\"]");
            assertTrue(LiveOps.sent("SplashScreenOpen").isEmpty());

            game.call("[\"showSplashScreen\"]");
            assertEquals(1, LiveOps.sent("SplashScreenOpen").size());
            assertEquals("{\"url\":\"https:\\/\\/pages.example.com\\/splash.html\",\"campaign\":\"summer\"}", LiveOps.page().getEventData());
            LiveOps.page().sendDataToGame("{\"offer\":\"starter\"}");
            LiveOps.page().closeOverlay();
            game.bridge.settle();
            assertEquals("{\"offer\":\"starter\"}", LiveOps.last("SplashScreenData"));
            assertEquals(1, LiveOps.sent("SplashScreenClosed").size());
        } finally {
            game.bridge.stop();
        }
    }
}
