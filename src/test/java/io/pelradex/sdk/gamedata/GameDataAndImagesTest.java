/*
 * Checks that the game data reaches the game only after init and acceptance of the privacy policy,
 * and that its item and bundle images go through the disk cache. The backend answers come from
 * files written into a temporary folder, and the images come from a loopback HTTP server whose
 * handler records each requested path in downloads. The test drives the SDK only through
 * Bridge.call with JSON-array commands and counts downloads to tell cache hits from fetches. The
 * finally block stops both the bridge and the server, so a failed assertion leaves no SDK or port
 * running.
 */
package io.pelradex.sdk.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game data comes from the backend after init; the images of its items and bundles are
 * loaded into the disk cache, from where the game gets them by URL until the cache is cleared.
 * The images come from a small HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataAndImagesTest {

    /**
     * The body the server sends for every path that does not contain "missing"; its length is also
     * the declared Content-Length.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4"
            + "nGPYsuUESYhhVMOohuGrAQChRzAfPruudwAAAABJRU5ErkJggg==");

    /**
     * Holds the answer files the Bridge is built with; JUnit makes a fresh folder for each test
     * and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void givesTheGameDataAndCachesItsImages() throws Exception {
        // A copy-on-write list, because the server handler adds to it on the HTTP server's threads
        // while the test thread reads it.
        List<String> downloads = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the image URLs, and backlog 0 means the system default.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        images.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            downloads.add(path);
            // Any path containing "missing" is answered with 404, which the last part of the test
            // uses to check the load-failure message.
            boolean found = !path.contains("missing");
            // For HttpExchange a length of -1 means no body, which fits the 404, while a 200
            // declares the exact byte count written next.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
            if (found) {
                exchange.getResponseBody().write(PNG);
            }
            // Closing the exchange ends the response, so the client is not left waiting for more
            // bytes.
            exchange.close();
        });
        images.start();
        // The base URL ends with a slash so image file names can be appended directly in the
        // answers and the calls below.
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/";

        Path folder = answers.getRoot().toPath();
        // Enables the virtualGoods feature, so the backend answer to init leads the SDK to request
        // the game data.
        Files.writeString(folder.resolve("initializeSdk.json"), "{\"name\": \"initializeSdk\", \"type\": \"sdk\","
                + " \"action\": \"initialize\", \"data\": {\"features\": [{\"name\": \"virtualGoods\", \"enabled\": true}]}}");
        // One currency, one item and one bundle, with the two image URLs pointing at the local
        // server, so preloading should fetch exactly two files.
        Files.writeString(folder.resolve("requestGameData.json"), "{\"name\": \"requestGameData\", \"type\": \"gameData\","
                + " \"action\": \"request\", \"data\": {\"currencies\": [{\"id\": 1, \"name\": \"Coins\", \"type\": 0}],"
                + " \"items\": [{\"id\": 10, \"name\": \"Sword\", \"type\": 0, \"imageUrl\": \"" + url + "sword.png\"}],"
                + " \"bundles\": [{\"id\": 100, \"items\": [{\"id\": 10, \"amount\": 1}], \"imageUrl\": \"" + url + "starter.png\"}],"
                + " \"shop\": []}}");
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            // No game data until the backend has enabled the feature.
            assertNull(bridge.call("[\"getPelradexGameData\"]"));
            // The init call alone sends nothing; the game data comes only after checkPrivacyPolicy
            // and a click with -1 on the dialog.
            bridge.call("[\"init\", false, false]");
            bridge.call("[\"checkPrivacyPolicy\"]");
            bridge.call("[\"clickDialog\", -1]");
            String gameData = bridge.call("[\"getPelradexGameData\"]");
            assertTrue(gameData, gameData.contains("\"name\":\"Coins\"") && gameData.contains("\"name\":\"Sword\"")
                    && gameData.contains("\"bundles\":[{\"id\":100,"));
            // The JSON that getPelradexGameData returns is the same string pushed to Unity with
            // GameDataAvailable.
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK GameDataAvailable " + gameData));

            bridge.call("[\"preloadItemAndBundleImages\"]");
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK ImagePreloadingCompleted "));
            // The paths are sorted because the two downloads may finish in either order, and
            // exactly two entries shows that each image was fetched once.
            assertEquals(List.of("/starter.png", "/sword.png"), downloads.stream().sorted().toList());
            String path = bridge.call("[\"getImagePath\", \"" + url + "sword.png\"]");
            // getImagePath returns a file URI, and converting it to a File shows the cached image
            // really exists on disk.
            assertTrue(path, new File(URI.create(path)).isFile());

            // A requested image comes from the disk cache while it holds it.
            bridge.call("[\"requestImage\", \"" + url + "sword.png\", 10, \"item\"]");
            assertTrue(UnityPlayer.messages.contains("UnitySendMessage PelradexSDK ImageLoadSuccess {\"localPath\":\"" + path
                    + "\",\"imageContext\":{\"id\":10,\"imageType\":\"item\",\"imageUrl\":\"" + url + "sword.png\"}}"));
            // Still two downloads, so the requested image was served from the cache and not
            // fetched again.
            assertEquals(2, downloads.size());

            bridge.call("[\"clearDiskCache\"]");
            // After clearDiskCache the path lookup gives null, so the next request has to download
            // again, which makes three downloads.
            assertNull(bridge.call("[\"getImagePath\", \"" + url + "sword.png\"]"));
            bridge.call("[\"requestImage\", \"" + url + "sword.png\", 10, \"item\"]");
            assertEquals(3, downloads.size());

            bridge.call("[\"requestImage\", \"" + url + "missing.png\", 11, \"item\"]");
            // The failure is read from the newest Unity message, so it must be the last message
            // this request sends.
            String failed = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
            assertTrue(failed, failed.startsWith("UnitySendMessage PelradexSDK ImageLoadFailed ")
                    && failed.contains("\"id\":11") && failed.contains("\"name\":\"ImageLoadFailedError\""));
        } finally {
            // The bridge is stopped before the server, and both run even when an assertion fails.
            bridge.stop();
            images.stop(0);
        }
    }
}
