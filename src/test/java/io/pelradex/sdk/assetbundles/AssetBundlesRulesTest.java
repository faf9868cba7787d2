/*
 * Drives one LiveOps game through three asset-bundle requests: one online to fill storage, one
 * offline that must answer from what was stored, and one with an empty list that must leave none.
 * Message counts are taken before and compared after, so the test holds however many messages the
 * start itself produced.
 */
package io.pelradex.sdk.assetbundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of asset bundles: offline, the stored bundles answer; an empty list from the backend
 * replaces them and means none are available.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetBundlesRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void offlineStoredBundlesAndAnEmptyList() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"requestAssetBundles\"]");
            // The count after the first online request is the baseline; the offline request must
            // add to it and send no NotAvailable message.
            int available = LiveOps.sent("AssetBundlesAvailable").size();

            game.offline(true);
            game.call("[\"requestAssetBundles\"]");
            assertTrue(LiveOps.sent("AssetBundlesAvailable").size() > available);
            assertTrue(LiveOps.sent("AssetBundlesNotAvailable").isEmpty());
            game.offline(false);

            game.answer("requestAssetBundles", "{\"name\": \"requestAssetBundles\", \"type\": \"assetBundles\", \"action\": \"request\","
                    + " \"data\": {\"assetBundles\": []}}");
            game.call("[\"requestAssetBundles\"]");
            assertEquals(1, LiveOps.sent("AssetBundlesNotAvailable").size());
            assertEquals("[]", game.call("[\"getAssetBundles\"]"));
        } finally {
            game.bridge.stop();
        }
    }
}
