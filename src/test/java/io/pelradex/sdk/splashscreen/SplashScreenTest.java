/*
 * Checks a splash screen that arrives while the game is paused. The request carries its location
 * as customData, resuming does not open it, and showSplashScreen opens it later with the backend's
 * data as the page's event data. A 404 for an image inside the page is handed straight to the
 * WebView's client, and the test shows that no SplashScreenError follows. Data the page sends
 * before it closes reaches the game. The bridge is stopped in finally.
 */
package io.pelradex.sdk.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.pelradex.sdk.LiveOps;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A splash screen that arrives while the game is in the background, shown by
 * showSplashScreen; a missing image doesn't close its page, which sends data to the game and closes.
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
            // Resuming alone leaves the held splash screen unopened; the showSplashScreen call
            // below opens it.
            assertTrue(LiveOps.sent("SplashScreenOpen").isEmpty());

            game.call("[\"showSplashScreen\"]");
            assertEquals(1, LiveOps.sent("SplashScreenOpen").size());
            assertEquals("{\"url\":\"https:\\/\\/pages.example.com\\/splash.html\",\"campaign\":\"summer\"}", LiveOps.page().getEventData());
            // An image of the page that is missing leaves the page open.
            WebView web = (WebView) WebViewActivity.relativeLayout.getChildAt(0);
            // isForMainFrame returns false, so the error stands for a resource inside the page and
            // not for the page itself.
            shadowOf(web).getWebViewClient().onReceivedHttpError(web, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse("https://pages.example.com/missing.png"); }
                public boolean isForMainFrame() { return false; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            }, new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
            // Settling before the check gives any error from the 404 the chance to reach the game.
            game.bridge.settle();
            assertTrue(LiveOps.sent("SplashScreenError").isEmpty());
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
