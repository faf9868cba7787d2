/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at a fixed
 * priority. logWtf writes through println at ASSERT priority rather than calling Log.wtf, and noOp
 * does nothing.
 */
package com.sydalio.android;

import android.util.Log;

final class AndroidLog {

    private static void printLog(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    private static void noOp() {
    }

    private static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    private static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    private static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    private static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    private static void logWtf(String tag, String message) {
        Log.println(Log.ASSERT, tag, message);
    }

}
