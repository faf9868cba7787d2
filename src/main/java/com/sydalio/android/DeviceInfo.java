/*
 * Gathers device, app, screen and locale facts into static fields, and offers static helpers that
 * use them to match string IDs, compute hashes and capture the app's own windows as PNG bytes.
 * Constructing DeviceInfo fills every shared field, including model, OS, package version,
 * ANDROID_ID, trust flag, Bluetooth name, screen size, ignore and allow lists, and language.
 * Helpers that read those fields, such as captureScreenshot and isIgnored, therefore depend on a
 * prior construction. getVisibleViews reads the window manager's private lists by reflection and
 * orders root views by window type; captureScreenshot paints a list in order, so later entries
 * cover earlier ones. The locale helpers share mapLegacyLanguageCode, so tags built from the
 * system locale and from input strings use the same language codes.
 */
package com.sydalio.android;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Package-private and holding only static state; the constructor exists to fill that state from a
 * Context, and each new instance overwrites the values written by the previous one.
 */
final class DeviceInfo {

    /**
     * Static fields written by the constructor and read across the package; they stay null, or 0
     * for the screen sizes, until a DeviceInfo has been constructed.
     */
    static String deviceModel;
    static String osVersion;
    static String platform;
    static String packageName;
    static String versionName;
    static String localeString;
    static String languageCode;
    static String languageTag;
    static String androidId;
    /**
     * Holds the string "YES" or "NO", decided by isSuspiciousBuild during construction.
     */
    static String trusted;
    static String bluetoothName;
    /**
     * Screen size in pixels; captureScreenshot uses these as its canvas size, so they must be set
     * before any capture.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    static String screenSize;
    /**
     * Private preferences file named after the host package plus preferencesSuffix, for example
     * "com.example.app.SydalioPreferences".
     */
    static SharedPreferences preferences;
    /**
     * Created lazily by isTestEnvironment; null means the class probes have not run yet.
     */
    private static AtomicBoolean testEnvironment;
    private static final String preferencesSuffix = ".SydalioPreferences";
    /**
     * Any ID starting with one of these prefixes counts as ignored in isIgnored, checked before
     * the ignore list.
     */
    private static final String[] ignorePrefixes = new String[]{
            "abc_",
            "common_",
            "ID_SYDALIO",
            "status_bar_notification_info_overflow",
            "mr_system_route",
            "mr_user_route",
            "mr_media_route",
            "cast_notification_",
            "wallet_buy",
            "store_picture_title",
            "store_picture_message",
            "create_calendar_title",
            "create_calendar_message"
    };
    /**
     * Entries split from the raw resources sydalio_ignore and sydalio_allow; each stays null until
     * the constructor finds the matching resource in the host app.
     */
    private static String[] ignoreList = null;
    private static String[] allowList = null;
    /**
     * Keeps started FileObserver instances reachable, since an observer that is garbage collected
     * stops delivering events.
     */
    private static List<FileObserver> fileObservers = null;

    /**
     * Fills all shared static fields from the given Context in a fixed order. A failure to read
     * the package version, the real display size or a list resource is logged and leaves the
     * earlier value in place instead of aborting construction.
     */
    public DeviceInfo(Context context) {


        deviceModel = Build.DEVICE + "/" + Build.MODEL;
        osVersion = "Android " + Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL;
        platform = "android";
        trusted = "YES";
        packageName = context.getPackageName();

        // Preset to empty so a failed package lookup leaves "" rather than a value from an earlier
        // construction.
        versionName = "";
        preferences = context.getSharedPreferences(context.getPackageName() + preferencesSuffix, Context.MODE_PRIVATE);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Error 158 - Could not read packageInfo. %s", e.getLocalizedMessage(), e);
        }
        Logger.debug("BundleVersion: %s", versionName);
        Logger.debug("SdkVersion: %s", "1.0.3");

        // Settings.Secure.getString returns null when the setting is absent, and the value is
        // stored as is.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.verbose("ANDROID_ID: %s", androidId);



        // A build signed with test keys, or one carrying /system/app/Superuser.apk, marks the
        // device as untrusted.
        if (isSuspiciousBuild()) {
            trusted = "NO";
        } else {
            trusted = "YES";
        }

        // Stays "unknown" when the BLUETOOTH permission is not granted, when there is no adapter,
        // or when the adapter reports no name; getBluetoothName applies the same rules.
        bluetoothName = "unknown";
        if (context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt != null) {
                if (bt.getName() != null) {
                    bluetoothName = bt.getName();
                } else {
                    bluetoothName = "unknown";
                }
            } else {
                bluetoothName = "unknown";
            }
        }

        // First pass: getMetrics gives the area available to the app, which can exclude system
        // decorations; these values survive only if the real-size lookup below throws.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        try {
            int realWidth;
            int realHeight;

            // Real metrics do not subtract window decorations. API 17 and later read them with
            // getRealMetrics; older releases call getRawWidth and getRawHeight, looked up by
            // reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //new pleasant way to get real metrics
                display.getRealMetrics(metrics);
                realWidth = metrics.widthPixels;
                realHeight = metrics.heightPixels;

            } else {
                //reflection for this weird in-between time
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);

            }

            // Overwrites the first-pass size only after both real values were read, so a
            // reflection failure keeps the earlier width and height together.
            screenWidth = realWidth;
            screenHeight = realHeight;

        } catch (Exception e) {
            Logger.debug("error getting displaymetrics %s", e);
        }

        // Example: a display 1080 pixels wide and 2340 tall gives "1080x2340".
        screenSize = screenWidth + "x" + screenHeight;

        //check if sydalio_ignore exists
        int id = context.getResources().getIdentifier("sydalio_ignore", "raw", context.getPackageName());
        // getIdentifier returns 0 when the host app has no raw resource named sydalio_ignore, so
        // the list then stays null.
        if ((id != 0)) {
            // The whole resource is read in 1024-character chunks and split on commas only, so
            // entries keep surrounding spaces and newlines; isIgnored trims each entry before
            // comparing.
            InputStream inputStream = context.getResources().openRawResource(id);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer total = new StringBuffer();
            char[] buffer = new char[1024];
            try {
                int bytesRead;
                while ((bytesRead = r.read(buffer)) > 0) {
                    total.append(buffer, 0, bytesRead);
                }
                ignoreList = total.toString().split(",");
            } catch (IOException e) {
                Logger.error("Error 159 - Error reading ignore File. %s", e.getLocalizedMessage(), e);
            } finally {
                try { r.close(); } catch (IOException e) {}
            }
        }

        //check if sydalio_allow exists
        int resId = context.getResources().getIdentifier("sydalio_allow", "raw", context.getPackageName());
        // Uses the same reading scheme as the ignore resource; isAllowed trims the entries when
        // comparing.
        if ((resId != 0)) {
            InputStream is = context.getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer total = new StringBuffer();
            char[] buffer = new char[1024];
            try {
                int bytesRead;
                while ((bytesRead = reader.read(buffer)) > 0) {
                    total.append(buffer, 0, bytesRead);
                }
                allowList = total.toString().split(",");
            } catch (IOException e) {
                Logger.error("Error 159 - Error reading allow File. %s", e.getLocalizedMessage(), e);
            } finally {
                try { reader.close(); } catch (IOException e) {}
            }
        }


        // Runs last so the language fields reflect the default Locale at construction time; the
        // method is static and can be called again after a locale change.
        updateCurrentLanguage();

    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity, since a
     * view's context can be a wrapper around its activity. Returns null for a null view or when
     * the chain ends without an Activity.
     */
    public static Activity getActivityFromView(View view) {
        Activity activity = null;
        if (view == null) {
            Logger.debug("getActivityFromView view is null!");
        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        return (Activity) context;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                activity = null;
            }
        }
        return activity;
    }

    /**
     * Strips every ContextWrapper layer and returns the innermost Context. Unlike
     * getActivityFromView it does not stop at an Activity, which is itself a ContextWrapper, so
     * the result is the base context beneath it.
     */
    public static Context unwrapContext(Context context) {
        if (context == null) {
            Logger.debug("getActivityFromView view is null!");
            return null;
        } else {
            Context current = context;
            while (current instanceof ContextWrapper) {
                current = ((ContextWrapper) current).getBaseContext();
            }
            return current;

        }
    }

    /**
     * Returns the ViewGroup.OnHierarchyChangeListener of the passed parameter.
     *
     * @param pParameter the ViewGroup whose listener is read
     * @return The found listener or null if none was found.
     */
    private static ViewGroup.OnHierarchyChangeListener getOnHierarchyChangeListener(Object pParameter) {

        // Rejects anything but a ViewGroup before the reflective read of the private
        // mOnHierarchyChangeListener field; a missing field or denied access is printed to the
        // stack trace and falls through to null.
        if (!(pParameter instanceof ViewGroup)) {
            throw new IllegalArgumentException("pParameter must be a ViewGroup!");
        }
        Field onHierarchyChangeListener = null;
        try {
            onHierarchyChangeListener = ViewGroup.class.getDeclaredField("mOnHierarchyChangeListener");
            onHierarchyChangeListener.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (onHierarchyChangeListener == null) {
            return null;
        }
        try {
            return (ViewGroup.OnHierarchyChangeListener) onHierarchyChangeListener.get(pParameter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Wraps hmac so callers never see null: any encoding, algorithm or key error caught there
     * becomes an empty string. A successful HMAC-SHA256 is 32 bytes, which is 64 lowercase hex
     * characters.
     */
    public static String hmacSha256(String message, String key) {
        String result = hmac(message, key, "HmacSHA256");
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Encodes both key and message as UTF-8 and turns the raw MAC into lowercase hex; the listed
     * checked exceptions are swallowed and reported as a null result.
     */
    private static String hmac(String message, String key, String type) {
        String sResult = null;
        try {
            // get a key of the given type from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), type);

            // get a Mac instance of the given type and initialize with the signing key
            Mac mac = Mac.getInstance(type);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));

            // Convert raw bytes to Hex
            StringBuilder finalHexString = new StringBuilder();
            for (byte b : rawHmac) {
                // Masking with 0xFF keeps negative bytes in 0..255, and single-digit results get a
                // leading zero: byte -6 becomes "fa" and byte 5 becomes "05", so each byte takes
                // exactly two characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1)
                    finalHexString.append('0');
                finalHexString.append(hex);
            }
            sResult = finalHexString.toString();

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
        }
        return sResult;
    }


    /**
     * Derives three forms from the default Locale: localeString is Locale.toString, such as
     * "en_US"; languageCode is the language with legacy codes mapped; languageTag joins language
     * and country with a hyphen.
     */
    static void updateCurrentLanguage() {
        Locale locale = Locale.getDefault();
        localeString = String.valueOf(locale);
        // Locale.getLanguage can report the legacy codes in, iw and ji, so mapping them first
        // keeps the tag modern: a locale in_ID gives languageCode "id" and languageTag "id-ID".
        languageCode = "" + mapLegacyLanguageCode(locale.getLanguage());
        String country = locale.getCountry();
        // A country part longer than two characters is title-cased, the same rule splitLocaleCodes
        // uses; two-letter codes keep the upper case Locale reports.
        if (country.length() > 2) {
            country = country.substring(0, 1).toUpperCase() + country.substring(1).toLowerCase();
        }
        // An empty country adds no suffix, so a language-only locale such as fr gives the tag
        // "fr".
        languageTag = "" + languageCode + ((locale.getCountry().isEmpty()) ? "" : "-" + country);

        Logger.debug("updateCurrentLanguage called with locale: %s ; short: %s ; long:%s", localeString, languageCode, languageTag);
        Logger.debug("updateCurrentLanguage locale toString %s", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("updateCurrentLanguage locale toLanguageTag %s", locale.toLanguageTag());
        }
    }

    /**
     * Observes the external images table, including descendant URIs because the second
     * registration argument is true. Each change is logged, and a short toast is shown on the
     * current activity when one is found. Callbacks are delivered through the given handler.
     */
    private static void registerMediaObserver(Context context, Handler handler) {

        ContentObserver observer = new ContentObserver(handler) {
            static private void notifyChange(boolean selfChange, Uri uri) {
                Logger.info("Media change occured! self %s, uri: %s", selfChange, uri);
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Toast.makeText(activity, "Media change occured! self " + selfChange + ", uri: " + uri, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public final void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Logger.info("Media change occured! self %s, uri: %s", selfChange, uri);
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Toast.makeText(activity, "Media change occured! self " + selfChange + ", uri: " + uri, Toast.LENGTH_SHORT).show();
                }
            }
        };

        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                observer);

    }

    private static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Two rules apply. Any ID starting with a built-in prefix is ignored. Otherwise the ID is
     * ignored only on an exact match with a trimmed, non-empty entry from sydalio_ignore. id may
     * not be null.
     */
    public static boolean isIgnored(String id) {
        boolean ignored = true;
        // Example: "abc_action_bar_title" is ignored by the abc_ prefix. With an ignore file
        // "title, subtitle", "subtitle" matches the trimmed second entry, while "subtitle2"
        // matches nothing because comparison is exact.
        for (String s : ignorePrefixes) {
            if (id.startsWith(s)) {
                return ignored;
            }
        }
        if (ignoreList != null) {
            for (String s : ignoreList) {
                String t = s.trim();
                if (t.length() > 0) {
                    if (id.contentEquals(t)) {
                        return ignored;
                    }
                }
            }
        }
        ignored = false;
        return ignored;
    }

    /**
     * Paints each view at its on-screen position onto one screen-sized ARGB_8888 bitmap in list
     * order, so later views cover earlier ones, and returns the result as PNG bytes. Returns null
     * for a null or empty list, or when anything throws before the PNG stream exists.
     */
    public static byte[] captureScreenshot(List<View> views) {

        byte[] screenshot = null;


        if (views == null || views.size() == 0) {
            Logger.warn("CaptureScreenshot failed : views is null or empty!");
            return null;
        }

        ByteArrayOutputStream outputStream = null;
        try {
            int width = screenWidth;
            int height = screenHeight;
            Bitmap result = null;
            Canvas canvasTemp = null;


            int[] location = new int[2];
            // loop through all possible views
            for (int x = 0; x < views.size(); x++) {

                View viewTemp = views.get(x);
                // The window parameters supply the dim flag and amount; if no window matches, lp
                // is null, its use on the next line throws, and the catch returns null because no
                // output stream exists yet.
                WindowManager.LayoutParams lp = getLayoutParams(viewTemp);
                Context pContext = unwrapContext(viewTemp.getContext());
                Logger.debug("drawing view type : %s, alpha :%s, view %s, context : %s", lp.type, lp.alpha, viewTemp, pContext);
                // get view bitmap
                // cache view instance
                viewTemp.setDrawingCacheEnabled(true);
                viewTemp.buildDrawingCache();
                Bitmap bitmapTemp = Bitmap.createBitmap(viewTemp.getDrawingCache());
                viewTemp.getLocationOnScreen(location);

                // create full screenshot bitmap if required
                if (result == null) {
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvasTemp = new Canvas(result);
                }

                // draw the dimmed background behind the window
                boolean alreadyDrawn = false;
                // A window with FLAG_DIM_BEHIND first darkens everything already painted:
                // dimAmount 0.6 becomes black at alpha round(0.6 * 255) = 153, drawn before the
                // window itself.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    Logger.debug("Dimmed Background detected! Drawing!! Amount %s", lp.dimAmount);
                    canvasTemp.drawARGB(Math.round(lp.dimAmount * 255f), 0, 0, 0);
                    alreadyDrawn = true;
                }

                // draw WindowManager Views
                Logger.debug("screen w: %s, h: %s", result.getWidth(), result.getHeight());
                Logger.debug("drawing view - img w %s view w %s, img h %s view %s", bitmapTemp.getWidth(), viewTemp.getWidth(), bitmapTemp.getHeight(), viewTemp.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.debug("view elevation : %s", viewTemp.getElevation());
                }

                canvasTemp.drawBitmap(bitmapTemp, location[0], location[1], null);

                // On Lollipop and later, a window that was not dimmed and whose bitmap differs
                // from the screen size gets a one-pixel black outline at alpha 36 of 255, inset by
                // the view's padding.
                if (!alreadyDrawn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (bitmapTemp.getWidth() != result.getWidth() || bitmapTemp.getHeight() != result.getHeight()) {
                        Logger.debug("drawing borders!");
                        //draw a thin border around the window
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setStrokeWidth(1);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setAlpha(36);
                        float left = (location[0] + viewTemp.getPaddingLeft());
                        float top = (location[1] + viewTemp.getPaddingTop());
                        // Edges come from the bitmap size: a 600x400 bitmap at (240, 900) with
                        // 16-pixel padding on every side gives the rectangle 256, 916, 824, 1284.
                        float right = (location[0] + bitmapTemp.getWidth() - viewTemp.getPaddingRight());
                        float bottom = location[1] + bitmapTemp.getHeight() - viewTemp.getPaddingBottom();
                        canvasTemp.drawRect(left, top, right, bottom, paint);
                    }
                }
            }

            outputStream = new ByteArrayOutputStream();
            // The quality argument has no effect for PNG, which is lossless.
            result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            screenshot = outputStream.toByteArray();


        } catch (Exception e) {
            Logger.debug("Exception capturing screenshot! %s", e);
            // If compression throws after the stream exists, whatever bytes were already written
            // are returned instead of null.
            if (outputStream != null)
                screenshot = outputStream.toByteArray();
        }
        return screenshot;
    }

    /**
     * Finds a running activity by reading ActivityThread's private mActivities map, then each
     * record's activity and paused fields, through reflection. When several records are not
     * paused, the last one in the map's iteration order wins. Any reflection failure is logged and
     * gives null.
     */
    public static Activity getCurrentActivity() {
        Activity foundActivity = null;


        try {
            // get a reference to the activityThread
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

            // get a reference to the private Map 'mActivities'

            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            activitiesField.get(activityThread);

            // the values of the map are ActivityClientRecord instances
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);

            // for each member in the activity map
            for (Object activityRecord : activities.values()) {

                Class<?> activityClientRecordClass = activityRecord.getClass();

                Field activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);

                Activity activity = (Activity) activityField.get(activityRecord);

                // re - loop until finished
                Field pausedField = activityClientRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (pausedField.getBoolean(activityRecord)) {
                    // paused
                } else {
                    foundActivity = activity;
                }
            }
        } catch (Exception ex) {
            Logger.debug("Error in getCurrentActivity %s", ex);
            foundActivity = null;
        }
        return foundActivity;
    }

    /**
     * Matches the view's root against the window manager's private mViews list and returns the
     * LayoutParams at the same index in mParams, relying on the two being parallel. The view must
     * not be null, since getRootView runs outside the try. A view attached to no window, or a
     * reflection failure, gives null.
     */
    public static WindowManager.LayoutParams getLayoutParams(View rootView) {
        rootView = rootView.getRootView();
        try {
            Class wmgClass;
            WeakReference<Object> wmInstance;
            // On API 17 and later the lists are read from the WindowManagerGlobal instance; before
            // that, from WindowManagerImpl's default instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wmgClass = Class.forName("android.view.WindowManagerGlobal");
                wmInstance = new WeakReference(wmgClass.getMethod("getInstance").invoke((Object[]) null));
            } else {
                wmgClass = Class.forName("android.view.WindowManagerImpl");
                wmInstance = new WeakReference(wmgClass.getMethod("getDefault").invoke((Object[]) null));
            }
            Field mViews = wmgClass.getDeclaredField("mViews");
            mViews.setAccessible(true);
            Field mParams = wmgClass.getDeclaredField("mParams");
            mParams.setAccessible(true);
            // The fields are treated as ArrayList from API 18 and as arrays before that; both
            // loops scan from the last window backwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (int i = ((ArrayList) mViews.get(wmInstance.get())).size() - 1; i >= 0; --i) {

                    if (((ArrayList) mViews.get(wmInstance.get())).get(i).equals(rootView)) {
                        return (WindowManager.LayoutParams) ((ArrayList) mParams.get(wmInstance.get())).get(i);
                    }
                }
            } else {
                for (int i = ((Object[]) mViews.get(wmInstance.get())).length - 1; i >= 0; --i) {

                    if (((Object[]) mViews.get(wmInstance.get()))[i].equals(rootView)) {
                        return (WindowManager.LayoutParams) ((Object[]) mParams.get(wmInstance.get()))[i];
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same permission and null-name rules as the constructor's Bluetooth block,
     * returning "unknown" whenever a name cannot be read.
     */
    private static String getBluetoothName(Context pContext) {
        String sResult = "unknown";
        if (pContext.getPackageManager()
                .checkPermission(Manifest.permission.BLUETOOTH, pContext.getPackageName())
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            if (bt == null) {
                sResult = "unknown";
            } else if (bt.getName() != null) {
                sResult = bt.getName();
            } else {
                sResult = "unknown";
            }
        }
        return sResult;
    }

    /**
     * True only for an exact match with a trimmed, non-empty entry from sydalio_allow. With no
     * allow resource, every ID gives false.
     */
    public static boolean isAllowed(String id) {
        // Example: with an allow file " home_title ,\nmenu", both "home_title" and "menu" are
        // allowed after trimming, while blank entries are skipped and never match.
        boolean allowed = false;
        if (allowList != null) {
            for (String s : allowList) {
                String t = s.trim();
                if (t.length() > 0) {
                    if (id.contentEquals(t)) {
                        return true;
                    }
                }
            }
            return allowed;
        } else {
            return allowed;
        }
    }

    /*
      Parses full locale string and returns Locale object
      Parameters:
      locale - full RFC language-REGION string in format of en_US, en_UK, pl_PL or en-US, en-UK, pl-PL

      Returns:
      Locale object
     */
    static Locale parseLocale(String locale) {
        // Splits on hyphen or underscore and keeps only the first two parts, with no legacy-code
        // mapping: "pl_PL" and "pl-PL" both give language pl with country PL, "en" gives a
        // language-only Locale, and "en-US-POSIX" drops POSIX.
        if (locale == null)
            return null;
        String[] codes = locale.split("-|_");
        Locale loc;
        if (codes.length > 1) {
            loc = new Locale(codes[0], codes[1]);
        } else {
            loc = new Locale(codes[0]);
        }
        return loc;
    }


    /**
     * Registers a receiver for ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts on the given context.
     * Each broadcast is logged with its data string and shown as a toast through the current
     * activity's application context.
     */
    private static void registerMediaScannerReceiver(final Context context) {
        BroadcastReceiver mediaScannerBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String dataString = intent.getDataString();
                Logger.info("BroadcastReceiver ACTION_MEDIA_SCANNER_SCAN_FILE! %s", dataString);
                Activity activity = getCurrentActivity();
                Toast.makeText(activity.getApplicationContext(), "BroadcastReceiver ACTION_MEDIA_SCANNER_SCAN_FILE! " + dataString, Toast.LENGTH_SHORT).show();
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        context.registerReceiver(mediaScannerBroadcastReceiver, intentFilter);
    }

    /**
     * Heuristic check on Build strings: generic or unknown fingerprints, SDK or emulator model
     * names, a Genymotion manufacturer, brand and device both starting with generic, or product
     * google_sdk. Each stage returns true on its first hit; false only means none matched.
     */
    public static boolean isEmulator() {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                | Build.MANUFACTURER.contains("Genymotion");
        if (emulator) {
            return emulator;
        }
        boolean bluestacks = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (bluestacks) {
            return bluestacks;
        }
        if ("google_sdk".equals(Build.PRODUCT)) {
            return true;
        }
        return emulator;
    }

    private static byte[] captureView(View viewTemp) {
        // Goes through the full screenshot path, so the result is still screen-sized, with the
        // single view drawn at its on-screen position.
        return DeviceInfo.captureScreenshot(new ArrayList<View>(Arrays.asList(viewTemp)));
    }

    /*
     @param {languageCode}
        for language with REGION code (en_us) returns the long language code with upper case region code (en-US)
     */
    static String normalizeLanguage(String lang) {
        // Returns only the tag element of splitLocaleCodes: "en_us" gives "en-US" and "iw" gives
        // "he".
        if (lang == null)
            return null;
        String[] parts = splitLocaleCodes(lang);
        return parts[1];
    }

    /**
     * Probes once for the Espresso, AndroidJUnitRunner and UiAutomator classes of the support test
     * libraries and caches the answer. Any one class being loadable makes the result true. The
     * method is synchronized, so concurrent first calls probe only once.
     */
    public static synchronized boolean isTestEnvironment() {
        if (testEnvironment == null) {
            boolean result = false;
            try {
                Class.forName("android.support.test.espresso.Espresso");
                result = true;
            } catch (ClassNotFoundException ignore) {
            }
            try {
                Class.forName("android.support.test.runner.AndroidJUnitRunner");
                result = true;
            } catch (ClassNotFoundException ignore) {
            }
            try {
                Class.forName("android.support.test.uiautomator.UiObject");
                result = true;
            } catch (ClassNotFoundException ignore) {
            }
            testEnvironment = new AtomicBoolean(result);
        }
        return testEnvironment.get();
    }

    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /*
     @param {languageCode}
        for language with REGION code (en-US) returns
        [0] - short/Legacy language code (en)
        [1] - long/Modern language code with script and upper case country code (en-US)
        [2] - normalized country code (US)
     */
    static String[] splitLocaleCodes(String languageCode) {
        if (languageCode == null)
            return null;
        // Only the first two parts are used. Example: "en_us" gives ["en", "en-US", "US"];
        // "zh-hant" gives ["zh", "zh-Hant", "Hant"] because a part longer than two characters is
        // title-cased; "iw" gives ["he", "he", null].
        String[] parts = languageCode.split("-|_");
        String language = mapLegacyLanguageCode(parts[0].toLowerCase());
        String tag;
        String code;
        if (parts.length > 1) {
            code = parts[1].toUpperCase();
            if (code.length() > 2) {
                code = code.substring(0, 1).toUpperCase() + code.substring(1).toLowerCase();
            }
            tag = language + "-" + code;
        } else {
            tag = language;
            code = null;
        }
        return new String[]{
                language, tag, code
        };
    }

    /**
     * Strips trailing package segments until a class named package.R loads. For
     * "com.example.app.feature" it tries com.example.app.feature.R, then com.example.app.R, and
     * returns "com.example.app" if that loads. When no dot is left to strip, it logs a warning and
     * returns null; null input returns null.
     */
    public static String findResourcePackage(String packageName) {
        boolean resolved = false;
        String pkgName = packageName;
        while (pkgName != null && !resolved) {
            try {
                Class.forName(pkgName + ".R");
                resolved = true;
            } catch (ClassNotFoundException e) {
                boolean exists = pkgName.length() > 0;
                if (exists) {
                    int index = pkgName.lastIndexOf(".");
                    if (index == -1) {
                        Logger.warn("Could not determine package name for Resource file! Please check proguard settings in the Sydalio documentation.");
                        resolved = false;
                        break;
                    } else {
                        pkgName = pkgName.substring(0, index);
                    }
                }
            }
        }
        if (resolved) {
            return pkgName;
        }
        return null;
    }

    /**
     * Collects the root views of all shown windows, skipping ALOverlay instances, from the window
     * manager's private mViews and mParams lists, and returns them sorted by ascending
     * LayoutParams.type. A reflection failure is printed, and the method returns the list as built
     * so far, which is empty unless sorting had begun.
     */
    public static List<View> getVisibleViews() {
        //our list
        List<View> visibleViews = new ArrayList<View>();
        Map<View, Integer> visibleViewsMap = new HashMap<>();
        try {
            Class wmgClass;
            WeakReference<Object> wmInstance;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wmgClass = Class.forName("android.view.WindowManagerGlobal");
                wmInstance = new WeakReference(wmgClass.getMethod("getInstance").invoke((Object[]) null));
            } else {
                wmgClass = Class.forName("android.view.WindowManagerImpl");
                wmInstance = new WeakReference(wmgClass.getMethod("getDefault").invoke((Object[]) null));
            }
            Field mViews = wmgClass.getDeclaredField("mViews");
            mViews.setAccessible(true);
            Field mParams = wmgClass.getDeclaredField("mParams");
            mParams.setAccessible(true);
            Field mRoots = wmgClass.getDeclaredField("mRoots");
            mRoots.setAccessible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                int visibleAppCount = 0;
                for (int i = ((ArrayList) mViews.get(wmInstance.get())).size() - 1; i >= 0; --i) {

                    View rootView = (View) ((ArrayList) mViews.get(wmInstance.get())).get(i);
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ((ArrayList) mParams.get(wmInstance.get())).get(i);
                    // isShown requires the view and all its ancestors to be visible. Each shown
                    // window is keyed by its root view; the count of TYPE_BASE_APPLICATION windows
                    // only feeds the log message after the loop.
                    if ((rootView.isShown()) && !(rootView instanceof ALOverlay)) {
                        if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                            visibleAppCount++;
                        }

                        visibleViewsMap.put(rootView, layoutParams.type);
                    }

                    int[] location = new int[2];
                    rootView.getLocationOnScreen(location);
                    Logger.debug("View found %s, type : %s, activity %s, pos x: %s, pos y: %s, isShown %s", rootView, layoutParams.type, getActivityFromView(rootView), location[0], location[1], rootView.isShown());
                }
                if (visibleAppCount > 1) {
                    Logger.debug("More than one active visible Application window found!! Count : %s", visibleAppCount);
                }
            } else {
                int visibleAppCount = 0;
                for (int i = ((Object[]) mViews.get(wmInstance.get())).length - 1; i >= 0; --i) {
                    View rootView = (View) ((Object[]) mViews.get(wmInstance.get()))[i];
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) ((Object[]) mParams.get(wmInstance.get()))[i];

                    if ((rootView.isShown()) && !(rootView instanceof ALOverlay)) {
                        if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                            visibleAppCount++;
                        }


                        visibleViewsMap.put(rootView, layoutParams.type);
                    }

                    int[] location = new int[2];

                    Logger.debug("View found %s, type : %s, activity %s, pos x: %s, pos y: %s, isShown %s", rootView, layoutParams.type, getActivityFromView(rootView), location[0], location[1], rootView.isShown());
                }
                if (visibleAppCount > 1) {
                    Logger.debug("More than one active visible Application window found!! Count : %s", visibleAppCount);
                }
            }

            // sort the visible views by ascending window type
            for (View key : visibleViewsMap.keySet()) {
                Integer val = visibleViewsMap.get(key);
                int index = -1;
                for (int i = 0; i < visibleViews.size(); i++) {
                    if (visibleViewsMap.get(visibleViews.get(i)) > val) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    visibleViews.add(index, key);
                } else {
                    visibleViews.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visibleViews;

    }


    /**
     * Runs the same reflective scan as getCurrentActivity, but reflection errors propagate to the
     * caller instead of being logged and turned into null.
     */
    private static Activity findResumedActivity() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {


        Activity foundActivity = null;

        // get a reference to the activityThread
        Class<?> activityThreadClass;
        activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

        // get a reference to the private Map 'mActivities'

        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        activitiesField.get(activityThread);

        // the values of the map are ActivityClientRecord instances
        Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);

        // for each member in the activity map
        for (Object activityRecord : activities.values()) {

            Class<?> activityClientRecordClass = activityRecord.getClass();

            Field activityField = activityClientRecordClass
                    .getDeclaredField("activity");
            activityField.setAccessible(true);

            Activity activity = (Activity) activityField.get(activityRecord);

            // re - loop until finished
            Field pausedField = activityClientRecordClass
                    .getDeclaredField("paused");
            pausedField.setAccessible(true);

            if (pausedField.getBoolean(activityRecord)) {
                // paused
            } else {
                foundActivity = activity;
            }
        }

        return foundActivity;

    }

    /*
    @param {languageCode}
       maps legacy language code (ex. in / iw / ji) to modern language code (id / he / yi)
    */
    private static String mapLegacyLanguageCode(String languageCode) {
        if (languageCode == null)
            return null;

        // Any code other than the three legacy ones is returned unchanged, case included, so
        // splitLocaleCodes lower-cases its input before calling this.
        switch (languageCode) {
            case "in":
                return "id"; //indonesian
            case "iw":
                return "he"; //hebrew
            case "ji":
                return "yi"; //yiddish
            default:
                break;
        }
        return languageCode;
    }

    /**
     * Hashes the text's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two lowercase hex digits, high nibble then low, giving 32 characters; byte 0x3A
     * becomes '3' then 'a'. Returns null only if MD5 is unavailable.
     */
    private static String md5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            byte[] array = md.digest();
            final int len = array.length;
            final StringBuilder md5Hex = new StringBuilder(len << 1);

            //Byte to Hexadecimal conversion
            for (int i = 0; i < len; i++) {
                md5Hex.append(Character.forDigit((array[i] & 0xf0) >> 4, 16));
                md5Hex.append(Character.forDigit(array[i] & 0x0f, 16));
            }
            return md5Hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either check alone marks the build suspicious; the constructor turns a true result into
     * trusted "NO".
     */
    private static boolean isSuspiciousBuild() {
        boolean isSuspiciousBuild = false;
        if (hasTestKeys() || hasSuperuserApk()) {
            isSuspiciousBuild = true;
        }

        return isSuspiciousBuild;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        // A test-keys tag means the system image was signed with the public test keys rather than
        // release keys.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks this single path only; any exception from the file check counts as absent.
     */
    private static boolean hasSuperuserApk() {
        try {
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Starts a FileObserver on each screenshot directory that exists among Pictures/Screenshots,
     * Pictures/ScreenCapture and the relative path sdcard/Pictures/ScreenCapture. Files created in
     * them are logged and toasted. Each call appends new observers to fileObservers, so a second
     * call watches each directory twice.
     */
    private static void startFileObservers() {
        Logger.debug("Fileobs dir %s, exists %s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists());
        Logger.debug("Fileobs dir %s, exists %s ", Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory().exists());
        Logger.debug("Fileobs dir %s", Environment.getDataDirectory());
        Logger.debug("Fileobs dir %s", Environment.getRootDirectory());


        List<String> pathList = new ArrayList<>();
        File screenshots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        Logger.debug("check path : %s", screenshots.getAbsolutePath());
        if (screenshots.exists() && screenshots.isDirectory()) {
            pathList.add(screenshots.getAbsolutePath());
            Logger.debug("Adding FileObserver: %s", "screenshots");
        }
        File screencap = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ScreenCapture");
        if (screencap.exists() && screencap.isDirectory()) {
            pathList.add(screencap.getAbsolutePath());
            Logger.debug("Adding FileObserver: %s", "ScreenCapture");
        }
        File sdcardScreenCapture = new File("sdcard/Pictures", "ScreenCapture");
        Logger.debug("bla %s", sdcardScreenCapture.getAbsolutePath());
        if (sdcardScreenCapture.exists() && sdcardScreenCapture.isDirectory()) {
            pathList.add(sdcardScreenCapture.getAbsolutePath());
            Logger.debug("Adding FileObserver: %s", "ScreenCapture");
        }
        for (String entry : pathList) {
            // A FileObserver watches a single directory and is not recursive, so files created in
            // subfolders are not reported.
            FileObserver fileObserver = new FileObserver(entry) {
                @Override
                public final void onEvent(int event, String s) {
                    Logger.debug("FileObs triggered %s, %s", event, s);
                    // Only CREATE events raise the toast; s is the file's path relative to the
                    // watched directory.
                    if (event == FileObserver.CREATE) {
                        Logger.info(s + " was created!");
                        Activity activity = getCurrentActivity();
                        Toast.makeText(activity.getApplicationContext(), s + " was created!", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            if (fileObservers == null)
                fileObservers = new ArrayList<>();
            fileObservers.add(fileObserver);
            fileObserver.startWatching();
        }
    }

}
