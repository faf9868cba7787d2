package io.pelradex.sdk.utils.logging;

import android.util.Log;

import io.pelradex.sdk.utils.other.LimitedSizeQueue;

/**
 * Logs under the tag "PelradexSDK" and keeps the latest lines in memory, so that the game can read
 * them with getLog (for debugging) and empty them with clearLog.
 */
public class LoggingUtil {

    private static final String TAG = "PelradexSDK";

    // The oldest lines are dropped once the log holds this many.
    private static final LimitedSizeQueue<String> log = new LimitedSizeQueue<>(1000);

    public static void v(String message) {
        // Each line goes to Logcat and is also kept in memory for getLog.
        Log.v(TAG, message);
        keep("V", message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
        keep("D", message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        keep("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        keep("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        keep("E", message);
    }

    /**
     * @return The kept lines, oldest first, one a line
     */
    public static String getLog() {
        StringBuilder builder = new StringBuilder();
        // All access to the queue locks on it, so no line is added while the list is read or
        // cleared.
        synchronized (log) {
            for (String line : log.list) {
                builder.append(line).append('\n');
            }
        }
        return builder.toString();
    }

    public static void clearLog() {
        synchronized (log) {
            log.list.clear();
        }
    }

    private static void keep(String level, String message) {
        synchronized (log) {
            // Kept as, for example, "E/PelradexSDK: message".
            log.add(level + "/" + TAG + ": " + message);
        }
    }
}
