/*
 * Level-filtered logging under one shared tag, with printf-style messages formatted in Locale.US
 * before they are written to android.util.Log. A single static logLevel, set by name through
 * setLogLevel(String), decides which calls print. When a message fails to format, a fallback line
 * shows the raw format and arguments instead of throwing. error can also dump the stack traces of
 * Exception arguments once setPrintStackTraces(true) has been called. wtf ignores the level and
 * debug formats without writing.
 */
package com.sydalio.android;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Locale;

final class Logger {

    /**
     * Every output call logs under this tag; it is static, package-visible and can be reassigned.
     */
    static String tag = "Sydalio";
    /**
     * Starts at INFO, so verbose and debug calls are dropped until the level is lowered.
     */
    private static int logLevel = Log.INFO;

    public static int getLogLevel() {
        return Logger.logLevel;
    }

    /**
     * In the shown code this is reached only from the String overload, which passes one of the six
     * Log constants.
     */
    private static void setLogLevel(int logLevel_) {

        if (Logger.logLevel >= Log.VERBOSE && Logger.logLevel <= Log.ASSERT) {
            Logger.logLevel = logLevel_;
        } else {

            Logger.error("Invalid LogLevel [%i] it should be Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR or Log.ASSERT", logLevel_);

        }
    }

    /**
     * Matches a one-letter code or a full name, ignoring case; "warn" and "warning" both map to
     * WARN.
     */
    public static void setLogLevel(String logLevel_) {

        if((logLevel_.compareToIgnoreCase("v") == 0) || (logLevel_.compareToIgnoreCase("verbose") == 0)) {

            Logger.setLogLevel(Log.VERBOSE);

        } else if ((logLevel_.compareToIgnoreCase("d") == 0) || (logLevel_.compareToIgnoreCase("debug") == 0)) {

            Logger.setLogLevel(Log.DEBUG);

        } else if ((logLevel_.compareToIgnoreCase("i") == 0) || (logLevel_.compareToIgnoreCase("info") == 0)) {

            Logger.setLogLevel(Log.INFO);

        } else if ((logLevel_.compareToIgnoreCase("w") == 0) || (logLevel_.compareToIgnoreCase("warning") == 0) || (logLevel_.compareToIgnoreCase("warn") == 0)) {

            Logger.setLogLevel(Log.WARN);

        } else if ((logLevel_.compareToIgnoreCase("e") == 0) || (logLevel_.compareToIgnoreCase("error") == 0)) {

            Logger.setLogLevel(Log.ERROR);

        } else if ((logLevel_.compareToIgnoreCase("a") == 0) || (logLevel_.compareToIgnoreCase("assert") == 0)) {

            Logger.setLogLevel(Log.ASSERT);

        } else {

            // An unrecognised name is only reported, and the current level stays as it was.
            Logger.error("Invalid LogLevel [%s] it should be 'V' (verbose), 'D' (debug), 'I' (info),'W' (warn), 'E' (error) or 'A' (assert)", logLevel_);

        }

    }

    /**
     * Fallback text holding the unformatted message and Arrays.toString of the arguments, so a bad
     * format still leaves a trace.
     */
    private static String errorFormat = "Error formatting log message: %s, with params: %s";
    /**
     * Off by default; only error reads it.
     */
    private static boolean printStackTraces = false;

    public static void verbose(String msg, Object... args) {

        // Android priorities rise from VERBOSE (2) to ASSERT (7); with logLevel at INFO (4),
        // verbose (2) fails this test and returns silently.
        if (Logger.logLevel <= Log.VERBOSE) {

            try {
                // A format that does not match its arguments, such as "%d" given a String, throws
                // here and falls through to the fallback line.
                Log.v(tag, String.format(Locale.US, msg, args));
            } catch (Exception e) {
                Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
                e.toString();
            }
        }
    }

    public static void setPrintStackTraces(boolean enable) {
        printStackTraces = enable;
    }

    public static void debug(String msg, Object... args) {
        if (Logger.logLevel <= Log.DEBUG) {
            try {
                // the message is only formatted, debug output is not written
                String.format(Locale.US, msg, args);

            } catch (Exception e) {
                Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
                e.toString();
            }
        }
    }

    public static void info(String msg, Object... args) {
        if (Logger.logLevel <= Log.INFO) {
            try {
                Log.i(tag, String.format(Locale.US, msg, args));
            } catch (Exception e) {
                Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
                e.toString();
            }
        }
    }

    public static void warn(String msg, Object... args) {
        if (Logger.logLevel <= Log.WARN) {
            try {
                Log.w(tag, String.format(Locale.US, msg, args));
            } catch (Exception e) {
                Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
                e.toString();
            }
        }
    }

    public static void error(String msg, Object... args) {

        // With logLevel at ASSERT (7), this test fails and even errors are dropped; only wtf still
        // prints.
        if (Logger.logLevel <= Log.ERROR) {

            try {
                Log.e(tag, String.format(Locale.US, msg, args));
            } catch (Exception e) {
                Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
                e.toString();
            } finally {

                // Sits in finally so the traces are written even when the message itself failed to
                // format; only arguments that are Exception instances are dumped.
                if (printStackTraces) {
                    for (Object o : args) {
                        if (o instanceof Exception) {
                            StringWriter stringWriter = new StringWriter();
                            ((Exception) o).printStackTrace(new PrintWriter(stringWriter));
                            Log.e(tag, stringWriter.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * There is no level check, so this always writes at ASSERT priority whatever logLevel holds.
     */
    public static void wtf(String msg, Object... args) {

        try {
            Log.println(Log.ASSERT, tag, String.format(Locale.US, msg, args));
        } catch (Exception e) {
            Log.e(tag, String.format(Locale.US, errorFormat, msg, Arrays.toString(args)));
            e.toString();
        }
    }
}
