package com.sydalio.android;

import android.app.Application;

import com.sydalio.service.SydalioService;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The library in an app: mvn -q test -Dtest=SydalioExample. The app is a SydalioApplication under
 * Robolectric on a German device, with the example settings archive among its assets; the
 * localization stand-in answers from examples/sydalio/service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SydalioExample.App.class, qualifiers = "de-rDE")
public class SydalioExample {

    public static class App extends SydalioApplication {
        /**
         * Null until the start-up update reports; the test waits for it to become non-null.
         */
        static Boolean updated;

        @Override
        public void onLocalizeFinished(boolean success) {
            updated = success;
        }
    }

    private static SydalioService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = SydalioTesting.startService();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The archive unpacks into cache/unity, so the folder is made first.
        File unity = new File(app.getCacheDir(), "unity");
        unity.mkdirs();
        boolean unpacked = UnityBridge.SydalioSetup(app, unity.getPath(), "sydalio_settings.sydalio", true);
        String[] files = unity.list();
        // File.list gives no defined order, so the names are sorted for stable output.
        Arrays.sort(files);
        System.out.println("UnityBridge.SydalioSetup: " + unpacked + ", unpacked " + Arrays.toString(files));

        SydalioTesting.await(() -> App.updated != null);
        System.out.println("update from the service at start: " + (App.updated ? "done" : "failed"));

        SydalioManager strings = SydalioManager.getInstance();
        System.out.println("language: " + strings.language);
        System.out.println("bundled: android.R.string.ok = " + app.getResources().getString(android.R.string.ok)
                + ", android.R.string.cancel = " + app.getResources().getString(android.R.string.cancel));
        // In German 1 is One and 5 is Other, so both plural forms print.
        for (int count : new int[] {1, 5}) {
            Sydalio.PluralRule rule = Sydalio.getPluralRuleForQuantity(count);
            System.out.println("bundled: apples for " + count + " (" + rule + ") = " + strings.getPluralStringWithArgs("apples", "?", rule,
                    Collections.singletonMap("count", Integer.toString(count))));
        }
        System.out.println("updated: greeting = " + strings.getStringWithArgs("greeting", "?", Collections.singletonMap("name", "Ada"))
                + ", basket = " + strings.getString("basket", "?"));

        // In French 0 takes the One form, unlike German, as SydalioRulesTest also checks.
        Locale.setDefault(Locale.FRANCE);
        Sydalio.updateLocaleSettings();
        System.out.println("language: " + strings.language);
        System.out.println("updated: greeting = " + strings.getStringWithArgs("greeting", "?", Collections.singletonMap("name", "Ada"))
                + ", apples for 0 (" + Sydalio.getPluralRuleForQuantity(0) + ") = "
                + strings.getPluralStringWithArgs("apples", "?", Sydalio.getPluralRuleForQuantity(0), Collections.singletonMap("count", "0")));
    }
}
