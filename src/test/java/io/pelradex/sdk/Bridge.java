package io.pelradex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import io.pelradex.backend.BackendStandIn;
import io.pelradex.sdk.utils.gcm.GCMListenerService;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Unity's part: launches the SDK's Unity activity with the backend stand-in answering from a
 * folder, calls bridge methods on it by name as AndroidJavaObject.Call would, and lets the main
 * looper and the SDK's background work finish after each call.
 */
public class Bridge {

    public final BackendStandIn backend;
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    /** The SDK's own screens (the web view...) that it started, as Android would run them. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What the SDK asked Android to open in another app (a store page...). */
    public final List<Intent> opened = new ArrayList<>();

    public Bridge(File answers, Class<? extends Activity> activityClass) throws Exception {
        // Every Bridge asks for the same port; the tests stop each one in a finally before making
        // the next.
        backend = new BackendStandIn(answers, BackendStandIn.DEFAULT_PORT,
                new File(System.getProperty("backend.keystore")), "changeit");
        backend.start();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        // Android answers the app's icon with the default one when the manifest names none.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                activity.getPackageManager().getDefaultActivityIcon());
        // Lets the activity's startup work finish before the first call.
        settle();
    }

    public void stop() {
        backend.stop();
    }

    /**
     * The game's start as Unity makes it: its package name, the staging backend, init, and the
     * privacy policy accepted by the player.
     */
    public void startGame() throws Exception {
        // Package name and staging backend are set before init, as Unity calls them.
        call("[\"setApplicationPackageName\", \"com.example.game\"]");
        call("[\"setStagingEnvironment\"]");
        call("[\"init\", false, false]");
        call("[\"checkPrivacyPolicy\"]");
        // Presses the positive button of the privacy-policy dialog that checkPrivacyPolicy shows.
        call("[\"clickDialog\", -1]");
    }

    /** The payloads Unity got for the method, in order. */
    public static List<String> sent(String method) {
        // The trailing space keeps "AdStart" from also matching a method such as "AdStartX".
        String prefix = "UnitySendMessage PelradexSDK " + method + " ";
        List<String> payloads = new ArrayList<>();
        // Locks the list while reading, since the SDK's background threads may still add to it.
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.startsWith(prefix)) {
                    payloads.add(message.substring(prefix.length()));
                }
            }
        }
        return payloads;
    }

    /** The requests the backend got for the event ("name=...&data=...&customData=..."), in order. */
    public List<String> requests(String event) {
        List<String> found = new ArrayList<>();
        synchronized (backend.requests) {
            for (String request : backend.requests) {
                // The trailing space keeps one event name from matching a longer one that starts
                // with it.
                if (request.startsWith(event + " ")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /**
     * One call as a JSON array: the method name, then its arguments. Lifecycle names drive the
     * activity as Android would; "clickDialog" presses a button (-1 positive, -2 negative) of the
     * dialog on screen, as the player would; "typeDialog" types into its input field; "clickView"
     * clicks the view with that id on the screen on top; "pressBack" presses back on the screen on
     * top. "receivePush" hands a push message (its "message" JSON) to the SDK's messaging service, as
     * Firebase would; "notifications" returns the notifications on screen, "screen" what the
     * player sees on top; "wait" lets that many milliseconds pass on the device's clock.
     */
    public String call(String line) throws Exception {
        // The line must be a JSON array with the method name first, or parsing throws.
        JsonArray call = JsonParser.parseString(line).getAsJsonArray();
        String name = call.get(0).getAsString();
        Object result = null;
        switch (name) {
            case "onPause": controller.pause(); break;
            case "onResume": controller.resume(); break;
            case "onStop": controller.stop(); break;
            case "onStart": controller.start(); break;
            case "onDestroy": controller.destroy(); break;
            case "onNewIntent":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(call.get(1).getAsString())));
                break;
            case "pressBack":
                screen().onBackPressed();
                break;
            case "receivePush":
                Robolectric.buildService(GCMListenerService.class,
                        new Intent().putExtra("message", call.get(1).toString())).create().startCommand(0, 1);
                break;
            case "notifications": result = notifications(); break;
            case "screen": result = seen(); break;
            // Advances the main looper's clock, running delayed tasks that fall due within that
            // time.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(call.get(1).getAsLong())); break;
            case "clickDialog":
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((AlertDialog) dialog).getButton(call.get(1).getAsInt()).performClick();
                break;
            case "typeDialog":
                ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
                ((EditText) custom.getChildAt(0)).setText(call.get(1).getAsString());
                break;
            case "clickView":
                // The id is looked up by its R.id field name; an unknown name throws
                // NoSuchFieldException.
                screen().findViewById(R.id.class.getField(call.get(1).getAsString()).getInt(null)).performClick();
                break;
            default:
                result = invoke(name, call);
        }
        // Settles after every call, so the next call and any check see the SDK's reaction.
        settle();
        // Only String results come back; void methods and other types give null.
        return result instanceof String ? (String) result : null;
    }

    /**
     * Each notification on screen as the player reads it: its title and text, or the texts of
     * its custom layout.
     */
    private String notifications() {
        JsonArray shown = new JsonArray();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            JsonObject texts = new JsonObject();
            // A custom layout is inflated and read from its title and message views, which it must
            // have.
            if (notification.contentView != null) {
                texts.addProperty("layout", activity.getResources().getResourceEntryName(notification.contentView.getLayoutId()));
                View view = notification.contentView.apply(activity, null);
                texts.addProperty("title", ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString());
                texts.addProperty("text", ((TextView) view.findViewById(R.id.notificationMessage)).getText().toString());
            } else {
                // A missing title or text reads as the string "null".
                texts.addProperty("title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
                texts.addProperty("text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
            shown.add(texts);
        }
        return shown.toString();
    }

    /**
     * The dialog showing (title, message, buttons), else the screen on top and the page its web
     * view shows.
     */
    private String seen() {
        JsonObject seen = new JsonObject();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only one still showing counts.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            seen.addProperty("title", String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            seen.addProperty("message", String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            JsonArray buttons = new JsonArray();
            // Goes from -1 down to -3: positive, negative, then neutral, e.g. ["Rate
            // now","Later"].
            for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEUTRAL; which--) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    buttons.add(button.getText().toString());
                }
            }
            seen.add("buttons", buttons);
            return seen.toString();
        }
        Activity top = screen();
        seen.addProperty("screen", top.getClass().getSimpleName());
        WebView webView = webView(top.getWindow().getDecorView());
        if (webView != null) {
            seen.addProperty("page", shadowOf(webView).getLastLoadedUrl());
        }
        return seen.toString();
    }

    /**
     * Depth first; the first WebView found wins.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The ViewGroup check in the condition ends the loop at once for a plain view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Object invoke(String name, JsonArray call) throws Exception {
        // The first public method with that name and argument count is called; argument types are
        // not compared.
        for (Method method : activity.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != call.size() - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = argument(types[i], call.get(i + 1));
            }
            return method.invoke(activity, args);
        }
        throw new NoSuchMethodException(name + " with " + (call.size() - 1) + " arguments");
    }

    private static Object argument(Class<?> type, JsonElement value) {
        if (type == String.class) {
            // JSON null gives null, a primitive its text, an object or array its JSON text, e.g.
            // {"title":"Help"}.
            return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } else if (type == int.class) {
            return value.getAsInt();
        } else if (type == long.class) {
            return value.getAsLong();
        } else if (type == double.class) {
            return value.getAsDouble();
        } else if (type == boolean.class) {
            return value.getAsBoolean();
        } else if (type.isArray()) {
            // Arrays are read by Gson into the parameter's array type.
            return new Gson().fromJson(value, type);
        }
        throw new IllegalArgumentException("Unity can't pass " + type);
    }

    /**
     * The screen on top: the last screen that the SDK started and that has not finished, else the
     * Unity activity.
     */
    public Activity screen() {
        // Finished screens are dropped by runScreens, so the last one left is the one on top.
        return screens.isEmpty() ? activity : screens.get(screens.size() - 1).get();
    }

    /**
     * Runs the main looper until the SDK is quiet: nothing new sent to Unity or the backend, no
     * answer or image still on its way (a busy RxJava io, image loader or AsyncTask thread) and no
     * work left on the main or the SDK's background looper for a while (at most 20 s). Screens of
     * the SDK that it started are launched, and torn down once they finish.
     */
    public void settle() throws InterruptedException {
        // Quiet means 6 checks in a row, about 50 ms apart (about 300 ms), with nothing changed;
        // after 20 s it returns without failing.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        String last = "";
        while (quiet < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runScreens();
            // Looked up on every pass.
            Looper background = PelradexSDK.getInstance(activity).handler.getLooper();
            // The two counts stand for progress, e.g. "3/5"; any new message or request resets the
            // quiet count.
            String now = UnityPlayer.messages.size() + "/" + backend.requests.size();
            quiet = now.equals(last) && shadowOf(background).isIdle() && !networkBusy() ? quiet + 1 : 0;
            last = now;
            Thread.sleep(50);
        }
    }

    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Worker threads are found by name prefix; only a RUNNABLE one counts as busy, a
            // waiting one is idle.
            if ((name.startsWith("RxCachedThreadScheduler") || name.startsWith("uil-pool") || name.startsWith("AsyncTask #"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private void runScreens() {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                try {
                    screens.add(Robolectric.buildActivity(
                            Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                opened.add(started);
            }
        }
        // Iterates over a copy so finished screens can be removed on the way.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                // Runs the rest of the finished screen's lifecycle.
                screen.pause().stop().destroy();
            }
        }
    }
}
