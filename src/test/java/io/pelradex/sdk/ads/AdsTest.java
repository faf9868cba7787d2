package io.pelradex.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.pelradex.sdk.ServicesGame;
import io.pelradex.sdk.ads.admob.AdMobManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads: the backend's advertisement answer starts AdMob; banners, interstitials, rewarded videos
 * and more apps are requested, shown in the ad activity or the web view and reported to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * ServicesGame works from this folder. JUnit makes a new one for each test and deletes it
     * afterwards, so no stored state carries over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void adsRequestedShownAndReported() throws Exception {
        ServicesGame game = new ServicesGame(folder.getRoot());
        try {
            // Initialization is reported exactly once, before any call the test makes.
            assertEquals(1, ServicesGame.sent("AdsInitialized").size());
            // The interstitial that AdMob loads at its start is announced.
            assertEquals("interstitial", ServicesGame.last("AdAvailable"));
            game.call("[\"setAdTestDevice\", \"[\\\"33BE2250B43518CCDA7DE426D04EE231\\\"]\"]");
            game.call("[\"startAdMob\", \"ca-app-pub-0000000000000000/1000000002\", \"AdMobCallback\"]");

            game.call("[\"requestBannerAd\", \"TOP\", \"BANNER\"]");
            assertEquals("banner", ServicesGame.last("AdAvailable"));
            // Asked for again without a position or size, the loaded banner is kept.
            View loaded = banner(game.bridge.activity.getWindow().getDecorView());
            game.call("[\"requestBannerAd\", null, null]");
            assertSame(loaded, banner(game.bridge.activity.getWindow().getDecorView()));
            game.call("[\"showBannerAd\"]");
            assertEquals("banner", ServicesGame.last("AdStart"));
            assertEquals(View.VISIBLE, banner(game.bridge.activity.getWindow().getDecorView()).getVisibility());
            game.call("[\"hideBannerAd\"]");
            assertEquals(View.GONE, banner(game.bridge.activity.getWindow().getDecorView()).getVisibility());
            // Hiding the banner reports bannerDidHide to the backend exactly once.
            assertEquals(1, game.requests("bannerDidHide").size());

            // The backend answers the request with an AdMob interstitial; shown in the ad activity.
            game.call("[\"requestInterstitial\"]");
            assertEquals("interstitial", ServicesGame.last("AdAvailable"));
            assertEquals("true", game.call("[\"isAdAvailable\", \"interstitial\"]"));
            // Requested again while loaded, the loaded interstitial is kept.
            InterstitialAd interstitial = AdMobManager.getInstance().getAdMobInterstitial().getInterstitialAd();
            // Called on the manager directly, not through the bridge. settle runs the queued work,
            // so a replacement would already be in place before the identity check below.
            AdMobManager.getInstance().requestAdMobInterstitial(game.bridge.activity);
            game.bridge.settle();
            assertSame(interstitial, AdMobManager.getInstance().getAdMobInterstitial().getInterstitialAd());
            game.call("[\"showInterstitial\", \"levelEnd\"]");
            assertEquals("interstitial", ServicesGame.last("AdStart"));
            // The AdFinished payload is compared as exact text, so the key order network, type,
            // reason is part of what is checked.
            assertEquals("{\"network\":\"AdMob\",\"type\":\"interstitial\",\"reason\":\"close\"}", ServicesGame.last("AdFinished"));
            assertEquals(1, game.requests("interstitialDidDisplay").size());
            // Once the interstitial is closed, no screen is left open over the game.
            assertTrue(game.bridge.screens.isEmpty());

            game.call("[\"requestRewardVideo\", \"shop\", \"coins\"]");
            // The call's two arguments go out as location and rewardType, side by side and in that
            // order.
            assertTrue(game.requests("requestRewardVideo").get(0).contains("\"location\":\"shop\",\"rewardType\":\"coins\""));
            assertEquals("rewardVideo", ServicesGame.last("AdAvailable"));
            game.call("[\"playVideo\", \"shop\", \"coins\"]");
            // The reward is reported as text: currencyName and currencyId are both "Reward", and
            // the amount is "1".
            assertEquals("{\"network\":\"AdMob\",\"type\":\"rewardVideo\",\"reason\":\"close\",\"reward\":"
                    + "{\"currencyName\":\"Reward\",\"currencyId\":\"Reward\",\"reward\":\"1\"}}", ServicesGame.last("AdFinished"));

            // The closed interstitial was loaded again, so asking for one finds it at once.
            game.call("[\"requestAd\", \"AdMob\", \"interstitial\", false]");
            assertEquals("interstitial", ServicesGame.last("AdAvailable"));

            game.call("[\"requestMoreApps\"]");
            assertEquals("moreApps", ServicesGame.last("AdAvailable"));
            game.call("[\"playMoreApps\"]");
            assertEquals("moreApps", ServicesGame.last("AdStart"));
            // More apps opens in WebViewActivity. Only the page up to and including the '#' is
            // checked.
            assertTrue(game.call("[\"screen\"]").startsWith("{\"screen\":\"WebViewActivity\",\"page\":\"https://games.example.com/more-apps.html#"));
            game.call("[\"pressBack\"]");
            // Back closes the page, and the finish is reported under the network Pelradex, not
            // AdMob.
            assertEquals("{\"network\":\"Pelradex\",\"type\":\"moreApps\",\"reason\":\"close\"}", ServicesGame.last("AdFinished"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the bridge running.
            game.bridge.stop();
        }
    }

    /** The AdMob banner the SDK put in the window. */
    private static View banner(View view) {
        // Depth-first search: the first AdView in child order wins, and null comes back when the
        // tree holds none.
        if (view instanceof AdView) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so the
        // cast is only reached on groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
