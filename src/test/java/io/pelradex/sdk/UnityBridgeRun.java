package io.pelradex.sdk;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the SDK under Robolectric as a Unity game would, with the backend stand-in
 * answering from a folder, and calls the bridge methods listed in a file, one JSON array a line.
 *
 *   mvn -q test -Dtest=UnityBridgeRun -Dcalls=examples/unity/calls.txt -Danswers=examples/unity/answers
 *
 * (-Dactivity=PelradexUnityActivityWithAN runs the Android Native twin.) Each returned String is
 * printed after "<", each call after ">"; UnitySendMessage lines are printed as Unity would get them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeRun {

    @Test
    public void run() throws Exception {
        // Names a class in io.pelradex.sdk.activities by its simple name.
        String activity = "io.pelradex.sdk.activities." + System.getProperty("activity", "PelradexUnityActivity");
        // The answers and calls properties are required; a missing one gives new File(null) and a
        // NullPointerException.
        Bridge bridge = new Bridge(new File(System.getProperty("answers")),
                Class.forName(activity).asSubclass(Activity.class));
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
                // Blank and "#" lines are skipped without being echoed.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String result = bridge.call(line);
                // Void and non-String results print nothing.
                if (result != null) {
                    System.out.println("< " + result);
                }
            }
        } finally {
            bridge.stop();
        }
    }
}
