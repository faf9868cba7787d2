package io.pelradex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A game started as Unity starts it, for the tests of the jobs on the outside services (ads,
 * purchases, push notifications, remote config, dialogs, logs): the backend stand-in answers from
 * a copy of src/test/resources/services (config, ads and more apps on; AdMob with a banner, an
 * interstitial and a rewarded video), which a test may change (answers it put in the folder before
 * the start are kept; an empty file answers empty); init is called and the privacy policy accepted.
 */
public final class ServicesGame {

    public final Bridge bridge;
    private final File answers;

    public ServicesGame(File folder) throws Exception {
        answers = folder;
        for (File file : new File("src/test/resources/services").listFiles()) {
            // Answers already in the folder are kept, so a test can write one before the start.
            if (!new File(folder, file.getName()).exists()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        bridge = new Bridge(folder, PelradexUnityActivity.class);
        bridge.startGame();
    }

    /**
     * What an earlier session of the game left in storage: the config feature on and this game
     * config from the backend. Call before the start.
     */
    public static void earlierSession(String gameConfig) {
        // Written before the game starts so init finds it; commit() writes at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("PelradexSDK", Context.MODE_PRIVATE).edit()
                .putString("featuresInfo", "{\"config\": {\"name\": \"config\", \"enabled\": true}}")
                .putString("GameConfig", gameConfig).commit();
    }

    public String call(String line) throws Exception {
        return bridge.call(line);
    }

    /** The backend answers the event with this from now on; null answers it empty. */
    public void answer(String event, String json) throws Exception {
        File file = new File(answers, event + ".json");
        if (json == null) {
            Files.deleteIfExists(file.toPath());
        } else {
            Files.writeString(file.toPath(), json);
        }
    }

    /** The payloads Unity got for the method, in order. */
    public static List<String> sent(String method) {
        return Bridge.sent(method);
    }

    /** The last payload Unity got for the method, or null. */
    public static String last(String method) {
        List<String> payloads = sent(method);
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }

    /** The requests the backend got for the event ("name=...&data=...&customData=..."), in order. */
    public List<String> requests(String event) {
        return bridge.requests(event);
    }

    /** Takes the device off the network. */
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) bridge.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No way back online is given; a test that needs one uses LiveOps.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
