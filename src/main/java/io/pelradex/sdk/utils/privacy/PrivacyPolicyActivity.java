package io.pelradex.sdk.utils.privacy;

import android.app.Activity;
import android.os.Bundle;

import io.pelradex.sdk.PelradexSDK;

/**
 * Hosts the privacy policy settings screen that PelradexSDK.showPrivacyPolicySettings opens. The
 * boxes start from the stored privacy value (personalised content 1, personalised ads 2); saving
 * stores the new value through the SDK and closes the screen.
 */
public class PrivacyPolicyActivity extends Activity implements PrivacyPolicySettingsFragment.OnPrivacyPolicySettingsListener {

    private boolean withPersonalisedContent;
    private boolean withPersonalisedAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int privValue = PelradexSDK.getInstance(this).getPrivValue();
        // A value of zero or below leaves both boxes unchecked. Example: 3 checks both boxes, and
        // 2 checks only personalised ads.
        withPersonalisedContent = privValue > 0 && (privValue & 1) != 0;
        withPersonalisedAds = privValue > 0 && (privValue & 2) != 0;

        // On recreation the framework restores the fragment itself. Adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)).commit();
        }
    }

    @Override
    public void OnPersonalisedAdsSetting(boolean isChecked) {
        withPersonalisedAds = isChecked;
    }

    @Override
    public void OnPersonalisedContentSetting(boolean isChecked) {
        withPersonalisedContent = isChecked;
    }

    @Override
    public void OnSettingsSaved() {
        // Example: content on and ads off stores 1, and both on stores 3.
        PelradexSDK.getInstance(this).acceptPrivacyPolicy((withPersonalisedContent ? 1 : 0) + (withPersonalisedAds ? 2 : 0));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the flag resets however the screen closes, whether by saving or by going
        // back.
        PelradexSDK.getInstance(this).isShowingPrivacyPolicy = false;
    }
}
