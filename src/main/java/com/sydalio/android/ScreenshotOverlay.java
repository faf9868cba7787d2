package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * The translator overlay: a small window over an activity with the app's screen tags and a button
 * that uploads a screenshot of every other window under the chosen tag. A long press on the button
 * opens the draft mode dialog, which asks for the app's key.
 */
final class ScreenshotOverlay {

    /**
     * The app's settings as the service calls use them.
     */
    static final class Settings {
        final String appId;
        final String secretKey;
        final String defaultLanguage;
        private final SydalioCache cache;

        Settings(SydalioCache cache) {
            // Copied once, so a later change to the cache's id, secret or base language goes
            // unseen here. Language support is asked of the cache on each call.
            this.appId = cache.appId;
            this.secretKey = cache.apiSecret;
            this.defaultLanguage = cache.baseLanguage;
            this.cache = cache;
        }

        boolean isLanguageSupported(String language) {
            return cache.hasLanguage(language);
        }
    }

    /**
     * Where a string's view is on the screenshot.
     */
    static final class StringPosition {
        String key;
        int x;
        int y;
        int width;
        int height;
    }

    static final class DraftModeDialog {
        final Context context;
        final ScreenshotOverlay overlay;

        DraftModeDialog(Context context, ScreenshotOverlay overlay) {
            this.context = context;
            this.overlay = overlay;
        }
    }

    final Context hostContext;
    final Settings config;
    final String baseUrl;
    final View overlayView;
    boolean draftMode;
    private boolean shown;
    private View loadingView;

    ScreenshotOverlay(Activity activity) {
        SydalioManager manager = SydalioManager.getInstance();
        this.hostContext = activity;
        this.config = new Settings(manager.cache);
        this.baseUrl = manager.baseUrl;
        // Starts from the manager's draft mode; updateDraftMode writes a change back to it.
        this.draftMode = manager.draftMode;
        this.overlayView = new ALOverlay(activity);
        // With a root and no attach flag, inflate attaches the layout, so the layout's root
        // becomes this view's child.
        LayoutInflater.from(activity).inflate(R.layout.sydalio_overlay, (ViewGroup) overlayView);

        Spinner screenTags = (Spinner) overlayView.findViewById(R.id.sydalio_spinner_screentag_select);
        // Starts with no tags; toggleOverlay loads them each time the overlay is shown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.sydalio_spinner_item, new ArrayList<String>());
        adapter.setDropDownViewResource(R.layout.sydalio_spinner_dropdown_item);
        screenTags.setAdapter(adapter);

        View capture = overlayView.findViewById(R.id.sydalio_button_capture_screen);
        capture.setOnClickListener(new UploadClickListener(this));
        // Returning true consumes the long press, so it does not also fire the upload click.
        capture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ShowDraftDialogRunnable(new DraftModeDialog(hostContext, ScreenshotOverlay.this)).run();
                return true;
            }
        });
    }

    /**
     * Shows the overlay over its activity and loads the screen tags, or takes it away.
     */
    void toggleOverlay() {
        // hostContext is always the Activity passed to the constructor, so the cast holds.
        WindowManager windowManager = ((Activity) hostContext).getWindowManager();
        // Each call flips between adding and removing the window. The manager pairs a resume call
        // with a pause call to keep them matched.
        if (shown) {
            windowManager.removeView(overlayView);
        } else {
            // WRAP_CONTENT keeps the window to the overlay's size. NOT_FOCUSABLE leaves key input
            // with the activity, and NOT_TOUCH_MODAL lets touches outside the overlay reach the
            // windows beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // END rather than RIGHT, so the corner follows the layout direction.
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(overlayView, params);
            // The tags are fetched again every time the overlay appears.
            new LoadScreentagsTask(this, this).execute(new ScreentagsCallback(this));
        }
        shown = !shown;
    }

    /**
     * Strings are taken as drafts while draft mode is on.
     */
    void updateDraftMode() {
        SydalioManager.getInstance().draftMode = draftMode;
    }

    /**
     * Shows the loading view and takes the screenshot once the main thread gets to it.
     */
    void uploadScreenshot(String tag, List positions, ResultCallback<Boolean> callback) {
        // attachToRoot false gives the view the overlay's layout params without adding it; the
        // next line adds it.
        loadingView = LayoutInflater.from(hostContext).inflate(R.layout.loading, (ViewGroup) overlayView, false);
        ((ViewGroup) overlayView).addView(loadingView);
        // Posted, so the capture runs after this call returns and after the loading view has been
        // added.
        SydalioManager.getInstance().mainHandler.post(new ExecuteRunnable(this, tag, positions, callback));
    }

    static void runUpload(final ScreenshotOverlay overlay, List<View> views, String tag, List positions, final ResultCallback callback) {
        // Captured on the thread that runs this; only the upload runs in the task.
        byte[] screenshot = DeviceInfo.captureScreenshot(views);
        new UploadScreenshotTask(overlay, overlay, positions, tag, screenshot).execute(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean uploaded) {
                // runOnUiThread runs at once on the main thread and posts otherwise, so the view
                // removal is always done on the main thread.
                runOnUiThread(overlay, new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) overlay.overlayView).removeView(overlay.loadingView);
                    }
                });
                // Not ordered after the removal above; the loading view may still be on screen
                // when the caller hears the result.
                callback.onResult(uploaded);
            }
        });
    }

    /**
     * Needs hostContext to be an Activity, which the constructor guarantees.
     */
    static void runOnUiThread(ScreenshotOverlay overlay, Runnable runnable) {
        ((Activity) overlay.hostContext).runOnUiThread(runnable);
    }
}
