/*
 * Walks the privacy-policy consent flow through the bridge, with an English and a German policy
 * configured and staging set before init. A stored privacy value alone keeps events from the
 * backend. Pressing OK on the policy dialog stores 3, tells Unity the policy is accepted, and lets
 * privacyChanged, initializeSdk and tracked events reach the backend. The test then checks that
 * COPPA drops the device id, that a repeat check answers without a dialog, and that the settings
 * screen opens from the stored value and saves a new one. Backend requests are polled through
 * sent(), since they leave on other threads.
 */
package io.pelradex.sdk.utils.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.Bridge;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    /**
     * The exact Unity message expected whenever the policy counts as accepted.
     */
    private static final String ACCEPTED = "UnitySendMessage PelradexSDK PrivacyPolicyStatus {\"accepted\":true}";

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    @Test
    public void eventsWaitUntilThePlayerAcceptsThePolicyOrSavesSettings() throws Exception {
        Bridge bridge = new Bridge(answers.getRoot(), PelradexUnityActivity.class);
        try {
            // The policies go into the config singleton before init, so the dialog and the
            // settings screen can find their texts. The German entry is there to show that the
            // English one is picked.
            PelradexConfigManager.Settings config = PelradexConfigManager.getInstance(bridge.activity).spil;
            config.privacyPolicies.add(policy("de", "Deine Privatsphäre"));
            config.privacyPolicies.add(policy("en", "Your privacy"));
            bridge.call("[\"setStagingEnvironment\"]");
            bridge.call("[\"init\", false, false]");
            // Before any save, the stored value reads -1, and like every bridge result here it
            // comes back as a string.
            assertEquals("-1", bridge.call("[\"getPrivValue\"]"));
            // A stored value alone accepts nothing: events are still dropped.
            bridge.call("[\"savePrivValue\", 2]");
            assertEquals("2", bridge.call("[\"getPrivValue\"]"));
            bridge.call("[\"trackEvent\", \"levelStart\", {\"level\": 1}]");
            bridge.call("[\"checkPrivacyPolicy\"]");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Neither the levelStart tracked before acceptance nor any other request may have
            // reached the backend yet.
            assertTrue(bridge.backend.requests.isEmpty());

            // Accepted: personalised content and ads (1 + 2), and the SDK starts.
            bridge.call("[\"clickDialog\", -1]");
            assertTrue(UnityPlayer.messages.contains(ACCEPTED));
            assertEquals("3", bridge.call("[\"getPrivValue\"]"));
            // privacyChanged carries priv as a JSON field, while initializeSdk and events carry it
            // in the priv=3 form.
            assertTrue(sent(bridge, "privacyChanged ", "\"priv\":3"));
            assertTrue(sent(bridge, "initializeSdk ", "priv=3"));
            bridge.call("[\"trackEvent\", \"levelStart\", {\"level\": 1}]");
            assertTrue(sent(bridge, "levelStart ", "priv=3"));
            // COPPA turned on: the next event goes without the device id.
            PelradexSDK.getInstance(bridge.activity).setCoppaEnabled(true);
            bridge.call("[\"trackEvent\", \"levelStart\", {\"level\": 2}]");
            assertTrue(sent(bridge, "levelStart ", "\"level\":2"));
            // Only the level 2 request is checked for deviceId, because the level 1 event was sent
            // before COPPA was turned on.
            assertFalse(bridge.requests("levelStart").stream().anyMatch(r -> r.contains("\"level\":2") && r.contains("deviceId")));

            // Once accepted, the check answers at once.
            UnityPlayer.messages.clear();
            bridge.call("[\"checkPrivacyPolicy\"]");
            assertEquals(ACCEPTED, UnityPlayer.messages.get(0));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The settings screen starts from the stored value, in the device's language (en).
            bridge.call("[\"showPrivacyPolicySettings\"]");
            // The activity opened by the settings call, expected to be PrivacyPolicyActivity.
            Activity screen = bridge.screen();
            assertTrue(screen instanceof PrivacyPolicyActivity);
            assertEquals("Your privacy", ((TextView) screen.findViewById(R.id.privacyPolicySettingsTitle)).getText().toString());
            // Both boxes start ticked because the stored value 3 has both the 1 and the 2 bit set.
            assertTrue(((CheckBox) screen.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox)).isChecked());
            assertTrue(((CheckBox) screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox)).isChecked());

            // Saved without personalised ads: 1.
            bridge.call("[\"clickView\", \"privacyPolicyPersonalizedAdsCheckBox\"]");
            bridge.call("[\"clickView\", \"privacyPolicySaveSettingsButton\"]");
            // Saving must finish the settings activity and store the new value.
            assertTrue(screen.isFinishing());
            assertEquals("1", bridge.call("[\"getPrivValue\"]"));
            assertTrue(UnityPlayer.messages.contains(ACCEPTED));
            assertTrue(sent(bridge, "privacyChanged ", "\"priv\":1"));
        } finally {
            bridge.stop();
        }
    }

    /**
     * The SDK sends on network threads that the bridge's settle does not see, so this waits for
     * the request (at most 20 s).
     */
    private static boolean sent(Bridge bridge, String event, String part) throws InterruptedException {
        // 200 tries of 100 ms make the 20 s limit, and the first match ends the wait. The method
        // returns false instead of failing, so the caller's assertTrue reports it.
        for (int i = 0; i < 200; i++) {
            // The event name is matched as a prefix including its trailing space, so levelStart
            // cannot match a longer name that begins with it.
            if (bridge.backend.requests.stream().anyMatch(r -> r.startsWith(event) && r.contains(part))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Builds a policy for one locale, with a description derived from the title, OK as the save
     * text and empty strings for both links.
     */
    private static PrivacyPolicy policy(String locale, String title) {
        PrivacyPolicy policy = new PrivacyPolicy();
        policy.locale = locale;
        policy.settings = new PrivacyPolicy.Settings();
        policy.settings.title = title;
        policy.settings.description = title + ": what we do with your data.";
        policy.settings.save = "OK";
        policy.settings.learnMoreUrl = "";
        policy.settings.privacyPolicyUrl = "";
        return policy;
    }
}
