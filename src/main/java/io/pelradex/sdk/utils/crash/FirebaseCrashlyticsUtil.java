/*
 * Turns an error reported as a message plus a JSON stack trace into a Java exception and records
 * it in Firebase Crashlytics, logging the outcome. The single static method needs no setup, but
 * Crashlytics classes must be on the classpath at runtime, or only an error log results.
 */
package io.pelradex.sdk.utils.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseCrashlyticsUtil {

    /**
     * Rebuilds an exception from a JSON stack trace and records it in Crashlytics. A missing
     * Crashlytics module logs the missing-module message; any other failure, such as a malformed
     * trace or a missing key, logs its cause.
     */
    public static void recordCustomException(String executingFileName, String errorMessage, String errorStackTrace) {
        try {
            // For example, "Main.java" and "boom" give the message "Main.java : boom".
            String exceptionMessage = executingFileName + " : " + errorMessage;
            Exception returnException = new Exception(exceptionMessage);

            // The trace must be a JSON array of objects, each with keys class, method, file and
            // line; a non-array string or an absent key throws and is caught below.
            JSONArray stackTraceJson = new JSONArray(errorStackTrace);
            // An empty array gives an exception with an empty stack trace, which is still
            // recorded.
            StackTraceElement[] traceElements = new StackTraceElement[stackTraceJson.length()];

            for (int i = 0; i < stackTraceJson.length(); i++) {
                JSONObject stackTrace = stackTraceJson.getJSONObject(i);

                String declaringClass = stackTrace.getString("class");
                String methodName = stackTrace.getString("method");

                String fileName = stackTrace.getString("file");
                int lineNumber = stackTrace.getInt("line");

                StackTraceElement element = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
                traceElements[i] = element;
            }

            // Replaces the trace captured at construction, which would point here, with the
            // rebuilt frames.
            returnException.setStackTrace(traceElements);
            FirebaseCrashlytics.getInstance().recordException(returnException);

            LoggingUtil.d("Firebase Crashlytics uploaded error: " + returnException);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        } catch (Exception e) {
            LoggingUtil.e("Failed to record the custom exception in Firebase Crashlytics: " + e);
        }
    }
}
