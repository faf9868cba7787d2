package com.sydalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sydalio.android.util.JsonStreamReader;

/**
 * The library's state: the translation cache, the language its strings are taken in, draft mode
 * and the service's address (system property "sydalio.baseUrl"). While the app runs it attaches
 * the WebView bridge to each resumed activity and, when the settings enable draft mode, shows the
 * translator overlay over it.
 */
final class SydalioManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Made at class load, so getInstance never returns null, but the fields stay null until init.
     */
    private static final SydalioManager instance = new SydalioManager();

    /**
     * The name of each plural category, as plural keys (key#name) and the WebView script use it.
     */
    final Map<Sydalio.PluralRule, String> pluralForms = new EnumMap<>(Sydalio.PluralRule.class);
    Handler mainHandler;
    SydalioCache cache;
    String language;
    String baseUrl;
    boolean draftMode;
    private Context context;
    ScreenshotOverlay overlay;

    private SydalioManager() {
        for (Sydalio.PluralRule rule : Sydalio.PluralRule.values()) {
            // Locale.US keeps the names independent of the device locale, for example Many gives
            // "many".
            pluralForms.put(rule, rule.name().toLowerCase(Locale.US));
        }
    }

    static SydalioManager getInstance() {
        return instance;
    }

    void init(Context context) {
        // Kept for the resource name lookups in applyToMenu.
        this.context = context;
        // The instance is not kept; the constructor is called only for the state it sets up.
        new DeviceInfo(context);
        mainHandler = new Handler(Looper.getMainLooper());
        cache = new SydalioCache(context);
        // The property lets another server be used. Paths are appended with a leading slash, so
        // the value takes no trailing one.
        baseUrl = System.getProperty("sydalio.baseUrl", "https://api.sydalio.com");
        // Every init starts outside draft mode, whatever was set before.
        draftMode = false;
        // Uses the cache made above, so it must follow it.
        updateLanguage();
        // Activity tracking, and with it the WebView bridge and the overlay, only happens when the
        // Application is passed.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Takes the device's language tag if the cache has it, else its language code, else the base
     * language.
     */
    void updateLanguage() {
        DeviceInfo.updateCurrentLanguage();
        // A full tag the cache lacks falls back to its bare language code when that is cached.
        language = cache.hasLanguage(DeviceInfo.languageTag) ? DeviceInfo.languageTag
                : cache.hasLanguage(DeviceInfo.languageCode) ? DeviceInfo.languageCode : cache.baseLanguage;
        Logger.info("Language: %s", language);
    }

    /**
     * The cached text of key in the current language, its draft in draft mode; null when the
     * cache has no text for it.
     */
    String lookup(String key) {
        // Null before init or before the cache has an app directory, so callers fall back to their
        // defaults.
        if (cache == null || cache.appDir == null || language == null) {
            return null;
        }
        SydalioCache.CacheEntry entry = cache.getEntry(key, language);
        if (entry == null) {
            return null;
        }
        // An empty draft falls back to the published value, even in draft mode.
        String text = draftMode && entry.draft.length() > 0 ? entry.draft : entry.value;
        // Empty text counts as missing, so the caller's default is used.
        return text.length() > 0 ? text : null;
    }

    String getString(String key, String defaultValue) {
        String text = lookup(key);
        return text != null ? text : defaultValue;
    }

    /**
     * Puts each argument in for its {name} in the text.
     */
    String getStringWithArgs(String key, String defaultValue, Map<String, String> args) {
        String text = getString(key, defaultValue);
        for (Map.Entry<String, String> arg : args.entrySet()) {
            // Only exact {name} tokens are replaced and unknown ones stay in the text. For example
            // "Hi {name}" with name=Ann gives "Hi Ann". A null text stays null.
            text = text == null ? null : text.replace("{" + arg.getKey() + "}", arg.getValue());
        }
        return text;
    }

    String getPluralStringWithArgs(String key, String defaultValue, Sydalio.PluralRule rule, Map<String, String> args) {
        // For example, key apples with rule One looks up apples#one.
        return getStringWithArgs(key + "#" + pluralForms.get(rule), defaultValue, args);
    }

    /**
     * Titles each item whose id is a resource with the text cached under the id's name.
     */
    void applyToMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Resource ids have a nonzero top byte. Ids given in code have none and no entry name
            // to look up.
            if (item.getItemId() >>> 24 != 0) {
                String key = context.getResources().getResourceEntryName(item.getItemId());
                // The current title is the fallback when nothing is cached.
                item.setTitle(getString(key, String.valueOf(item.getTitle())));
            }
            if (item.hasSubMenu()) {
                // Recurses so that items in submenus get their titles too.
                applyToMenu(item.getSubMenu());
            }
        }
    }

    /**
     * Asks the service for the groups and languages (all when null) in the background and applies
     * what is newer; the callback hears on the main thread whether that worked.
     */
    void update(final List<String> groups, final List<String> languages, final SydalioCallback callback) {
        // Each call starts its own thread; nothing here orders two updates running at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = fetch(groups, languages);
                // mainHandler is set in init, so update needs init first.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The language is chosen again because the update may have added the
                        // device's language.
                        updateLanguage();
                        if (callback != null) {
                            callback.onLocalizeFinished(success);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A GET signed like the screen tags' request: hmac over timestamp, params and timestamp.
     */
    private boolean fetch(List<String> groups, List<String> languages) {
        // Without an app id from the bundled settings there is nothing to ask for.
        if (cache.appId == null) {
            Logger.error("Error 178 - No settings to update.");
            return false;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("version", cache.version);
            if (groups != null) {
                params.put("groups", new JSONArray(groups));
            }
            if (languages != null) {
                params.put("languages", new JSONArray(languages));
            }
            String paramsString = params.toString();
            // Seconds since the epoch. The same string goes in the header and into the signed
            // text.
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);
            // The params JSON is URL-encoded in the query, but the signature covers the unencoded
            // string.
            URL url = new URL(baseUrl + "/v3/mobile-apps/sdk/" + cache.appId + "/update?params=" + URLEncoder.encode(paramsString, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("timestamp", timestamp);
            // For example, timestamp 100 and params P sign the text "100P100".
            connection.setRequestProperty("hmac", DeviceInfo.hmacSha256(timestamp + paramsString + timestamp, cache.apiSecret));
            // This call sends the request; a connection failure ends in the IOException branch.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.error("Error 177 - Update failed, status code %d", code);
                return false;
            }
            // The body is read as UTF-8 whatever the response declares.
            return cache.parseServerStream(new JsonStreamReader(new InputStreamReader(connection.getInputStream(), "UTF-8")));
        } catch (IOException | JSONException e) {
            Logger.error("Error 177 - Update failed. %s", e, e);
            return false;
        }
    }

    private static void attachWebViews(View view) {
        // A WebView gets the bridge and is not searched further; other view groups are walked
        // depth first.
        if (view instanceof WebView) {
            WebViewBridge.attachToWebView((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                attachWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        attachWebViews(activity.getWindow().getDecorView());
        // The overlay only appears when the settings enable draft mode; the key is checked later,
        // in the dialog.
        if (cache.draftModeEnabled) {
            // A new overlay is shown on every resume, and onActivityPaused removes and drops it,
            // so each add has its remove.
            overlay = new ScreenshotOverlay(activity);
            overlay.toggleOverlay();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (overlay != null) {
            overlay.toggleOverlay();
            overlay = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
