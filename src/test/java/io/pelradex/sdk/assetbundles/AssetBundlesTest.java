/*
 * Starts a LiveOps game, asks once for asset bundles and reads them back as the JSON list that the
 * bridge returns.
 */
package io.pelradex.sdk.assetbundles;

import static org.junit.Assert.assertEquals;

import io.pelradex.sdk.LiveOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Asset bundles asked for through the bridge, then read.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetBundlesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void assetBundlesRequestedAndRead() throws Exception {
        LiveOps game = new LiveOps(folder.getRoot());
        try {
            game.call("[\"requestAssetBundles\"]");
            // Exactly one backend request and one AssetBundlesAvailable message mean the request
            // is neither repeated nor reported twice.
            assertEquals(1, game.requests("requestAssetBundles").size());
            assertEquals(1, LiveOps.sent("AssetBundlesAvailable").size());
            assertEquals("[{\"name\":\"level-pack-2\",\"url\":\"https://cdn.example.com/bundles/level-pack-2.unity3d\"}]",
                    game.call("[\"getAssetBundles\"]"));
        } finally {
            game.bridge.stop();
        }
    }
}
