/*
 * Gives JavaScript inside a WebView access to localized strings and to the native logger.
 * attachToWebView registers a per-view instance as "SydalioNative" and a shared log forwarder as
 * "ALLog", then reloads any page already shown so it can see them. It marks the view's tag so the
 * bridge is not attached twice. String lookups pass their parsed arguments to SydalioManager,
 * while updateGroups calls Sydalio.update and reports back by calling the page's
 * SydalioUpdateGroupsFinished on the WebView's thread. loadScript injects NativeJsScript.jsScript
 * through the manager's mainHandler.
 */
package com.sydalio.android;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

final class WebViewBridge {

    /**
     * attachToWebView writes this tag value after attaching, and seeing it again makes later calls
     * skip the view.
     */
    public static final int SYDALIO_LOCALIZE_INIT_DONE = 1;

    /**
     * A view tagged with this value is left alone by attachToWebView.
     */
    public static final int SYDALIO_LOCALIZE_IGNORE = 0;

    WebView webView;

    /**
     * One stateless instance is shared by every attached WebView.
     */
    private static final JsLogBridge jsLogger = new JsLogBridge();

    /**
     * Carries the result of a group update into the page; it is created by UpdateCallback and run
     * through WebView.post.
     */
    final class UpdateGroupsFinishedRunnable implements Runnable {

        WebView webView;
        String callbackId;
        boolean success;

        UpdateGroupsFinishedRunnable(WebView webView, String callbackId, boolean success) {
            this.webView = webView;
            this.callbackId = callbackId;
            this.success = success;
        }

        @Override
        public final void run() {
            String success = "false";
            if (this.success) {
                success = "true";
            }
            // callbackId is escaped so that any quote or backslash in it stays inside the JS
            // string literal; success is the bare JS word true or false.
            webView.loadUrl("javascript:SydalioUpdateGroupsFinished(" + toJsStringLiteral(callbackId) + ", " + success + ")");
        }
    }

    final class UpdateCallback implements SydalioCallback {

        WebView webView;
        String callbackId;

        UpdateCallback(WebView webView, String callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public final void onLocalizeFinished(boolean success) {
            // WebView methods belong on the view's thread, so the JS callback is queued there
            // whatever thread reports the result.
            webView.post(new UpdateGroupsFinishedRunnable(webView, callbackId, success));
        }
    }

    /**
     * Prefixes each JS message with "JS: " and routes it through Logger, so the page's logging
     * follows logLevel; error also adds a fixed error number.
     */
    private static final class JsLogBridge {
        @JavascriptInterface
        public final void verbose(String message) {
            Logger.verbose("JS: %s", message);
        }

        @JavascriptInterface
        public final void debug(String message) {
            Logger.debug("JS: %s", message);
        }

        @JavascriptInterface
        public final void info(String message) {
            Logger.info("JS: %s", message);
        }

        @JavascriptInterface
        public final void warn(String message) {
            Logger.warn("JS: %s", message);
        }

        @JavascriptInterface
        public final void error(String message) {
            Logger.error("Error 176 - JS: %s", message);
        }

        /**
         * The method is capitalized because assert is a Java keyword; it maps to wtf, which prints
         * at any level.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public final void Assert(String message) {
            Logger.wtf("JS: %s", message);
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * A null separator gives an empty map. "json" (any case) reads a JSON object into key to
     * string value. Any other separator splits on each of its characters, numbering the trimmed
     * tokens from "0". For example, "x, y" with "," gives {"0":"x","1":"y"}, and empty tokens are
     * skipped, so "x,,y" gives the same map.
     */
    private static Map<String, String> parseArgs(String args, String argsSeparator) {

        Map<String, String> keyValueArgs = new HashMap<>();
        if (argsSeparator != null) {
            if (argsSeparator.equalsIgnoreCase("json")) {
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    Iterator<?> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        String value = jsonObject.getString(key);
                        keyValueArgs.put(key, value);
                    }
                } catch (JSONException e) {
                    // The exception is passed as an extra argument that the two %s ignore, so
                    // Logger.error can still print its stack trace when that is enabled.
                    Logger.error("Error 174 - Could not parse JSON args %s. %s", args, e.getLocalizedMessage(), e);
                }
            } else {
                int i = 0;
                StringTokenizer splits = new StringTokenizer(args, argsSeparator);
                while (splits.hasMoreTokens()) {
                    String arg = splits.nextToken().trim();
                    keyValueArgs.put(Integer.toString(i), arg);
                    i++;
                }
            }
        }

        return keyValueArgs;
    }

    /**
     * Instances are made only by attachToWebView, one per attached view.
     */
    private WebViewBridge(WebView webView) {
        this.webView = webView;
    }

    static void attachToWebView(WebView webView) {
        Logger.verbose("attachToJS called");
        if (webView.getSettings().getJavaScriptEnabled()) {
            Object appTag = webView.getTag(R.id.SYDALIO_LOCALIZE);
            // An untagged view, or one holding any other Integer, is attached; the two known
            // values both mean the view is skipped.
            if (appTag == null || ((Integer) appTag != SYDALIO_LOCALIZE_IGNORE && (Integer) appTag != SYDALIO_LOCALIZE_INIT_DONE)) {

                Logger.debug("attachToWebView attaching now");
                Logger.debug("Found webView with JS enabled, attaching bridge webView class : %s with appTag %s", webView.getClass().getSimpleName(), appTag);

                webView.addJavascriptInterface(new WebViewBridge(webView), "SydalioNative");

                // forwards JS log calls to the native logger
                webView.addJavascriptInterface(jsLogger, "ALLog");

                Logger.debug("Webview url : %s ; originalUrl : %s", webView.getUrl(), webView.getOriginalUrl());
                // Interfaces added with addJavascriptInterface become visible to the page only
                // after a load, so a page that is already showing must be reloaded to see them.
                if (webView.getUrl() != null) {
                    // already loaded
                    webView.reload();
                }
                // The tag is set last, so a repeat call for this view adds no second pair of
                // interfaces.
                webView.setTag(R.id.SYDALIO_LOCALIZE, SYDALIO_LOCALIZE_INIT_DONE);
            }
        } else {
            Logger.debug("attachToWebView not attaching");
        }

    }

    @JavascriptInterface
    public final String getString(String key, String defaultValue) {
        return SydalioManager.getInstance().getString(key, defaultValue);
    }

    @JavascriptInterface
    public final String getStringWithArguments(String key, String args, String argsSeparator, String defaultValue) {
        // getStringWithArgs takes the default before the argument map, which is the reverse of
        // this method's parameter order.
        return SydalioManager.getInstance().getStringWithArgs(key,defaultValue, parseArgs(args, argsSeparator));
    }

    @JavascriptInterface
    public final String getPluralRuleForQuantity(int quantity) {
        Sydalio.PluralRule pluralRule = Sydalio.getPluralRuleForQuantity(quantity);
        return SydalioManager.getInstance().pluralForms.get(pluralRule);
    }

    @JavascriptInterface
    public final String getStringWithArgumentsAndPluralRule(String key, String args, String argsSeparator, String pluralRule, String defaultValue) {

        boolean exists = false;
        Sydalio.PluralRule pRule = Sydalio.PluralRule.Other;

        // Reverse lookup from the page's rule name to the PluralRule, taking the first entry whose
        // value is equal to it.
        for (Map.Entry<Sydalio.PluralRule, String> entry : SydalioManager.getInstance().pluralForms.entrySet()) {
            if (pluralRule.equals(entry.getValue())) {
                pRule = entry.getKey();
                exists = true;
                break;
            }
        }

        if (exists) {
            return SydalioManager.getInstance().getPluralStringWithArgs(key, defaultValue, pRule, parseArgs(args, argsSeparator));
        } else {
            Logger.error("Error 175 - Invalid PluralRule: %s.", pluralRule);
        }

        // Reached only for an unknown rule name, falling back to the non-plural lookup with the
        // same arguments.
        return SydalioManager.getInstance().getStringWithArgs(key, defaultValue, parseArgs(args, argsSeparator));
    }

    @JavascriptInterface
    public final void updateGroups(String groupPaths, String languageCodes, String separator, String callbackId) {
        List<String> groups = new ArrayList<>();
        StringTokenizer groupTokens = new StringTokenizer(groupPaths, separator);
        while (groupTokens.hasMoreTokens()) {
            groups.add(groupTokens.nextToken().trim());
        }
        List<String> languages = new ArrayList<>();
        StringTokenizer languageTokens = new StringTokenizer(languageCodes, ",");
        while (languageTokens.hasMoreTokens()) {
            languages.add(languageTokens.nextToken().trim());
        }
        Sydalio.update(groups, languages, new UpdateCallback(webView, callbackId));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public final void loadScript() {

        // Interface methods run on a WebView background thread, so loadUrl is posted to
        // mainHandler instead of being called here.
        SydalioManager.getInstance().mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    Logger.debug("JS interface loadScript executing...");
                    webView.loadUrl("javascript:" + NativeJsScript.jsScript);
                }
            });
    }
}
