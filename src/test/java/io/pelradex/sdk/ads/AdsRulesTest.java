package io.pelradex.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.ServicesGame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of ads: ads while AdMob has not started, an ad the backend says is not
 * available (and the interstitial timer it sets), more apps without a page, and an ad request
 * that can't reach the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void adsNotAvailable() throws Exception {
        // The backend gives no AdMob setup.
        Files.writeString(new File(folder.getRoot(), "advertisementInit.json").toPath(), "");
        // The empty answer written above is kept, since answers already in the folder are not
        // replaced.
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            // Without the AdMob setup, ads never report as initialized.
            assertEquals(0, ServicesGame.sent("AdsInitialized").size());
            assertEquals("false", game.call("[\"isAdAvailable\", \"interstitial\"]"));
            game.call("[\"playVideo\", \"shop\", \"coins\"]");
            game.call("[\"showInterstitial\", \"levelEnd\"]");
            assertEquals(0, ServicesGame.sent("AdStart").size());

            // Not available, and no new interstitial for an hour: the next request is refused at once.
            long nextTimestamp = System.currentTimeMillis() / 1000L + 3600;
            game.answer("requestInterstitial", "{\"name\": \"requestInterstitial\", \"type\": \"advertisement\", \"action\": \"show\","
                    + " \"data\": {\"available\": false, \"adType\": \"interstitial\", \"nextTimestamp\": " + nextTimestamp + "}}");
            game.call("[\"requestInterstitial\"]");
            assertEquals("interstitial", ServicesGame.last("AdNotAvailable"));
            game.call("[\"requestInterstitial\"]");
            assertEquals(2, ServicesGame.sent("AdNotAvailable").size());
            // Only the first request reached the backend; the second was refused on the device.
            assertEquals(1, game.requests("requestInterstitial").size());

            // More apps: nothing to play before a page was given, and an answer without a page.
            game.call("[\"playMoreApps\"]");
            // No page was given, so no screen was started.
            assertTrue(game.bridge.screens.isEmpty());
            game.answer("requestMoreApps", "{\"name\": \"requestMoreApps\", \"type\": \"moreApps\", \"action\": \"request\", \"data\": {}}");
            game.call("[\"requestMoreApps\"]");
            assertEquals("moreApps", ServicesGame.last("AdNotAvailable"));

            // The backend can't be reached: the rewarded video is reported not available.
            game.offline();
            game.call("[\"requestRewardVideo\", \"shop\", \"coins\"]");
            assertEquals("rewardVideo", ServicesGame.last("AdNotAvailable"));
            // Offline, the request never reaches the backend.
            assertEquals(0, game.requests("requestRewardVideo").size());
        } finally {
            game.bridge.stop();
        }
    }
}
