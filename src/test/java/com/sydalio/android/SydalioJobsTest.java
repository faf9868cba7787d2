package com.sydalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalio.service.SydalioService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library in an app on a German device, with the example settings and the localization stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SydalioJobsTest {

    private static SydalioService service;
    private Application app;
    private SydalioManager manager;
    private Boolean updated;

    @BeforeClass
    public static void startService() throws Exception {
        service = SydalioTesting.startService();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only a plain Application gets Sydalio.init here; a SydalioApplication from @Config is
        // used as it is.
        if (!(app instanceof SydalioApplication)) {
            Sydalio.init(app);
        }
        manager = SydalioManager.getInstance();
    }

    @Test
    @Config(application = SydalioApplication.class)
    public void applicationResourcesTakeStringsFromTheCache() {
        Resources resources = app.getResources();
        // The same Resources object comes back on each call.
        assertSame(resources, app.getResources());
        assertEquals("Jawohl", resources.getString(android.R.string.ok));
        // A string missing from the cache falls back to the bundled one of the base context.
        assertEquals(app.getBaseContext().getResources().getString(android.R.string.selectAll), resources.getString(android.R.string.selectAll));

        // Both the default locale and the configuration are set to US before the change is
        // delivered.
        Locale.setDefault(Locale.US);
        Configuration english = new Configuration(resources.getConfiguration());
        english.setLocale(Locale.US);
        app.onConfigurationChanged(english);
        assertEquals("en", manager.language);
        assertEquals("OK", resources.getString(android.R.string.ok));
    }

    @Test
    public void unityBridgeUnpacksTheSettingsArchive() {
        File folder = new File(app.getCacheDir(), "unity");
        folder.mkdirs();
        assertTrue(UnityBridge.SydalioSetup(app, folder.getPath(), "sydalio_settings.sydalio", true));
        String[] files = folder.list();
        Arrays.sort(files);
        // File.list order is not defined, so the names are sorted for comparison.
        assertEquals(Arrays.asList("app.sydalio", "demo-app"), Arrays.asList(files));
        // An archive not among the assets gives false.
        assertFalse(UnityBridge.SydalioSetup(app, folder.getPath(), "missing.sydalio", true));
    }

    @Test
    public void theCacheIsSeededAndUpdatedFromTheService() throws Exception {
        // Before any update the seeded cache has greeting but no basket.
        assertEquals("Hallo {name}!", manager.getString("greeting", "?"));
        assertEquals("?", manager.getString("basket", "?"));

        Sydalio.update(null, null, success -> updated = success);
        SydalioTesting.await(() -> updated != null);
        assertTrue(updated);
        assertEquals("Guten Tag Ada!", manager.getStringWithArgs("greeting", "?", Collections.singletonMap("name", "Ada")));
        assertEquals("Warenkorb", manager.getString("basket", "?"));

        // Reset so that the wait below sees only the second result.
        updated = null;
        // A wrong apiSecret makes the update report failure.
        manager.cache.apiSecret = "not the app's";
        Sydalio.update(null, null, success -> updated = success);
        SydalioTesting.await(() -> updated != null);
        assertFalse(updated);
    }

    @Test
    public void pluralFormsFollowTheDeviceLanguage() {
        // German: 1 is One, 0 is Other.
        assertEquals(Sydalio.PluralRule.One, Sydalio.getPluralRuleForQuantity(1));
        assertEquals(Sydalio.PluralRule.Other, Sydalio.getPluralRuleForQuantity(0));
        assertEquals("1 Apfel", manager.getPluralStringWithArgs("apples", "?", Sydalio.PluralRule.One, Collections.singletonMap("count", "1")));
        assertEquals("0 Äpfel", manager.getPluralStringWithArgs("apples", "?", Sydalio.PluralRule.Other, Collections.singletonMap("count", "0")));
    }

    @Test
    public void resumedActivitiesGetTheWebViewBridge() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        WebView webView = new WebView(controller.get());
        webView.getSettings().setJavaScriptEnabled(true);
        controller.get().setContentView(webView);
        // The bridge is checked only after resume, when it is expected to be attached.
        controller.start().resume().visible();

        WebViewBridge bridge = (WebViewBridge) shadowOf(webView).getJavascriptInterface("SydalioNative");
        assertEquals("Hallo Ada!", bridge.getStringWithArguments("greeting", "{\"name\":\"Ada\"}", "json", "?"));
        assertEquals("other", bridge.getPluralRuleForQuantity(3));
        assertEquals("3 Äpfel", bridge.getStringWithArgumentsAndPluralRule("apples", "{\"count\":3}", "json", "other", "?"));
        // Only the shop group is updated: basket changes, while greeting keeps its seeded text.
        bridge.updateGroups("shop", "de", ",", "done1");
        // The callback id passed to updateGroups comes back with the result in the javascript:
        // URL.
        SydalioTesting.await(() -> "javascript:SydalioUpdateGroupsFinished('done1', true)".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("Warenkorb", bridge.getString("basket", "?"));
        assertEquals("Hallo {name}!", bridge.getString("greeting", "?"));
    }

    @Test
    public void inflatedMenusAreLocalized() {
        Menu menu = new PopupMenu(app, new View(app)).getMenu();
        // The stub adds three items. Only the copy title is expected to be translated; paste and
        // id 7 keep theirs.
        new SydalioMenuInflater(app, new MenuInflater(app) {
            @Override
            public void inflate(int menuRes, Menu menu) {
                menu.add(0, android.R.id.copy, 0, "Copy");
                menu.add(0, android.R.id.paste, 0, "Paste");
                menu.add(0, 7, 0, "Seven");
            }
        }).inflate(0, menu);
        assertEquals("Kopieren", menu.getItem(0).getTitle());
        assertEquals("Paste", menu.getItem(1).getTitle());
        assertEquals("Seven", menu.getItem(2).getTitle());
    }

    @Test
    public void theOverlayUploadsTaggedScreenshotsAndSwitchesDraftMode() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        ScreenshotOverlay overlay = manager.overlay;
        Spinner tags = (Spinner) overlay.overlayView.findViewById(R.id.sydalio_spinner_screentag_select);
        // Tags load in the background, so the test waits for all three before selecting.
        SydalioTesting.await(() -> tags.getAdapter().getCount() == 3);
        // Position 1 is the shop tag, as the toast and the upload below show.
        tags.setSelection(1, false);

        View capture = overlay.overlayView.findViewById(R.id.sydalio_button_capture_screen);
        capture.performClick();
        SydalioTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Successfully uploaded screenshot for tag: shop!", ShadowToast.getTextOfLatestToast());
        assertTrue(service.uploads.get(service.uploads.size() - 1).contains("\"screenTag\":\"shop\""));
        // After the upload the overlay holds one child again.
        assertEquals(1, ((ViewGroup) overlay.overlayView).getChildCount());

        capture.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enable Draft Mode", ((TextView) dialog.findViewById(R.id.sydalio_pin_title)).getText().toString());
        EditText key = (EditText) dialog.findViewById(R.id.sydalio_password);
        // A wrong key leaves the dialog open with an error on the field.
        key.setText("1234");
        dialog.findViewById(R.id.sydalio_button_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Wrong key", key.getError().toString());
        key.setText("demo-secret");
        dialog.findViewById(R.id.sydalio_button_ok).performClick();
        assertFalse(dialog.isShowing());
        // With draft mode on, greeting reads its draft text.
        assertEquals("Servus {name}!", manager.getString("greeting", "?"));
    }
}
