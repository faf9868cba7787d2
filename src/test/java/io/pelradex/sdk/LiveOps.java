package io.pelradex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.web.JavascriptBridge;
import io.pelradex.sdk.web.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * A game started as Unity starts it, for the tests of the live-ops features (tiered events, daily
 * bonus, splash screen, asset bundles, rewards, server time): the backend stand-in answers from a
 * copy of src/test/resources/liveops (every feature on; coins 1 and gems 2, the sword 10), which a
 * test may change; init is called and the privacy policy accepted.
 */
public final class LiveOps {

    public final Bridge bridge;
    private final File answers;
    private NetworkInfo network;

    public LiveOps(File folder) throws Exception {
        answers = folder;
        // The folder must exist under the working directory, or listFiles gives null.
        for (File file : new File("src/test/resources/liveops").listFiles()) {
            // Overwrites what the folder already holds, so every game starts from the same
            // answers.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        bridge = new Bridge(folder, PelradexUnityActivity.class);
        bridge.startGame();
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
        // Null when Unity got nothing for the method.
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }

    /** The balance of a currency in the wallet (getWallet's JSON); -1 when it has no such currency. */
    public static int balance(String wallet, int currencyId) {
        // The wallet must be {"currencies":[{"id":..,"currentBalance":..},...]}.
        for (JsonElement currency : JsonParser.parseString(wallet).getAsJsonObject().getAsJsonArray("currencies")) {
            if (currency.getAsJsonObject().get("id").getAsInt() == currencyId) {
                return currency.getAsJsonObject().get("currentBalance").getAsInt();
            }
        }
        return -1;
    }

    /** The requests the backend got for the event ("name=...&data=...&customData=..."), in order. */
    public List<String> requests(String event) {
        return bridge.requests(event);
    }

    /** The JavaScript interface of the web screen on show, as its page reaches it. */
    public static JavascriptBridge page() {
        return WebViewActivity.getActivity().javascriptBridge;
    }

    /** Takes the device off the network, or puts it back. */
    public void offline(boolean offline) {
        ConnectivityManager connectivity = (ConnectivityManager) bridge.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (offline) {
            // The network is remembered only when going offline; calling offline(true) twice
            // stores null, and offline(false) then leaves the device offline.
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(offline ? null : network);
    }
}
