/*
 * Shows a privacy settings screen with two check boxes that start from the personalised ads and
 * content flags passed to newInstance. Each check box change, and a press of save, is reported to
 * the host that implements OnPrivacyPolicySettingsListener. In onCreateView all texts and the two
 * link URLs come from the first configured privacy policy whose locale equals the device language,
 * or else from the default English policy. An optional background drawable is chosen by screen
 * orientation. The listener is held only between onAttach and onDetach.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PrivacyPolicySettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrivacyPolicySettingsFragment extends Fragment {


    /**
     * The listener for the privacy policy settings.
     */
    private OnPrivacyPolicySettingsListener onPrivacyPolicySettingsListener;

    /**
     * The privacy policy user's settings for personalised ads
     */
    private boolean withPersonalisedAds;

    /**
     * The privacy policy user's settings for personalised content
     */
    private boolean withPersonalisedContent;

    /**
     * View references bound in onCreateView and used there and by the listeners it installs.
     */
    private SmoothCheckBox privacyPolicyPersonalizedAdsCheckBox;
    private SmoothCheckBox privacyPolicyPersonalizedContentCheckBox;

    private ImageView privacyPolicyImage;
    private TextView privacyPolicySettingsTitle;
    private TextView privacyPolicyPersonalisedContentTextView;
    private TextView privacyPolicyPersonalisedAdsTextView;
    private TextView privacyPolicyRememberSettingsTextView;
    private TextView privacyPolicyUnderstandHowTextView;
    private TextView privacyPolicySocialMediaTextView;
    private TextView privacyPolicySettingsDescription;
    private Button privacyPolicyLearnMoreButton;
    private Button privacyPolicyTermsButton;
    private Button privacyPolicySaveSettings;


    /**
     * The framework recreates fragments through this constructor, which is why the initial
     * settings travel in the arguments bundle rather than as constructor parameters.
     */
    public PrivacyPolicySettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PrivacyPolicySettingsFragment.
     */
    public static PrivacyPolicySettingsFragment newInstance(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
        Bundle args = new Bundle();
        // Keys must match the ones read in onCreate; a key that is missing reads back as false.
        args.putBoolean("withPersonalisedAds", withPersonalisedAds);
        args.putBoolean("withPersonalisedContent", withPersonalisedContent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Is called when the fragment is first attached to its context.
     * Inits the listener.
     *
     * @param context is the context of the activity that the fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host context implements the interface; any other host leaves the field
        // null.
        if (context instanceof  OnPrivacyPolicySettingsListener) {
            this.onPrivacyPolicySettingsListener = (OnPrivacyPolicySettingsListener) context;
        }
    }

    /**
     * Is called when the fragment is created.
     * Retrieves the user's settings from the fragment arguments.
     *
     * @param savedInstanceState The saved instance state of the fragment
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags keep their default of false, so both check boxes start
        // unchecked.
        if (getArguments() != null) {
            this.withPersonalisedAds = getArguments().getBoolean("withPersonalisedAds");
            this.withPersonalisedContent = getArguments().getBoolean("withPersonalisedContent");
        }
    }

    /**
     * Inflating the fragment's XML
     *
     * @param inflater  The inflater that inflates the fragment view
     * @param container The container view that holds the privacy privacyPolicy fragment view
     * @param savedState The saved instance state of the fragment
     * @return the inflated view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);
        this.privacyPolicyImage = (ImageView) view.findViewById(R.id.privacyPolicyImage);
        this.privacyPolicySettingsTitle = (TextView) view.findViewById(R.id.privacyPolicySettingsTitle);
        this.privacyPolicyPersonalisedContentTextView = (TextView) view.findViewById(R.id.privacyPolicyPersonalisedContentTextView);
        this.privacyPolicyPersonalisedAdsTextView = (TextView) view.findViewById(R.id.privacyPolicyPersonalisedAdsTextView);
        this.privacyPolicyRememberSettingsTextView = (TextView) view.findViewById(R.id.privacyPolicyRememberSettingsTextView);
        this.privacyPolicyUnderstandHowTextView = (TextView) view.findViewById(R.id.privacyPolicyUnderstandHowTextView);
        this.privacyPolicySocialMediaTextView = (TextView) view.findViewById(R.id.privacyPolicySocialMediaTextView);
        this.privacyPolicySettingsDescription = (TextView) view.findViewById(R.id.privacyPolicySettingsDescription);
        this.privacyPolicyPersonalizedAdsCheckBox = (SmoothCheckBox) view.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
        this.privacyPolicyPersonalizedContentCheckBox = (SmoothCheckBox) view.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox);
        this.privacyPolicyLearnMoreButton = (Button) view.findViewById(R.id.privacyPolicyLearnMoreButton);
        this.privacyPolicyTermsButton = (Button) view.findViewById(R.id.privacyPolicyTermsButton);
        this.privacyPolicySaveSettings = (Button) view.findViewById(R.id.privacyPolicySaveSettingsButton);

        // Picks an optional custom background by orientation: portrait looks up the drawable
        // privacy_policy_portrait_custom, landscape looks up privacy_policy_landscape_custom.
        // getIdentifier returns 0 when no such drawable exists, and then the layout's own
        // background stays. Any exception here is printed and ignored so the screen still opens.
        try {
            Context ctx = getContext();
            if (ctx != null) {
                String privacyPolicyBackgroundString = "privacy_policy_";
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    privacyPolicyBackgroundString += "portrait";
                } else {
                    privacyPolicyBackgroundString += "landscape";
                }
                privacyPolicyBackgroundString += "_custom";

                int privacyPolicyBackgroundId = getResources().getIdentifier(privacyPolicyBackgroundString, "drawable", getContext().getPackageName());
                if (privacyPolicyBackgroundId != 0) {
                    privacyPolicyImage.setBackgroundResource(privacyPolicyBackgroundId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the language code of the primary locale is compared, e.g. a device set to German
        // for Austria yields de, which matches a policy whose locale is de but not one keyed
        // de-AT.
        String deviceLocale = "";
        if (Build.VERSION.SDK_INT >= 24) {
            deviceLocale = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            deviceLocale = getResources().getConfiguration().locale.getLanguage();
        }

        // All texts start empty, so if neither a matching nor a default policy exists the views
        // show no text and both link buttons do nothing.
        String privacyPolicyTitleLocalized = "";
        String privacyPolicyPersonalisedContentLocalized = "";
        String privacyPolicyPersonalisedAdsLocalized = "";
        String privacyPolicyRememberSettingsLocalized = "";
        String privacyPolicyUnderstandHowLocalized = "";
        String privacyPolicySocialMediaLocalized = "";
        String privacyPolicyDescriptionLocalized = "";
        String privacyPolicyLearnMoreButtonLocalized = "";
        String privacyPolicyLearnMoreUrl = "";
        String privacyPolicyPrivacyPolicyLocalized = "";
        String privacyPolicyPrivacyPolicyUrl = "";
        String privacyPolicySaveSettingsLocalized = "";

        // Becomes true when a policy for the device language is found; staying false triggers the
        // English fallback below.
        boolean usedDefaultSettings = false;

        List<PrivacyPolicy> privacyPolicyList = PelradexConfigManager.getInstance(getContext()).spil.privacyPolicies;

        // The first policy whose locale equals the device language wins; later entries with the
        // same locale are ignored.
        for (PrivacyPolicy privacyPolicy : privacyPolicyList) {
            if (privacyPolicy.locale.equals(deviceLocale)) {
                privacyPolicyTitleLocalized = privacyPolicy.settings.title;
                privacyPolicyPersonalisedContentLocalized = privacyPolicy.settings.personalisedContent;
                privacyPolicyPersonalisedAdsLocalized = privacyPolicy.settings.personalisedAds;
                privacyPolicyRememberSettingsLocalized = privacyPolicy.settings.rememberSettings;
                privacyPolicyUnderstandHowLocalized = privacyPolicy.settings.understandHow;
                privacyPolicySocialMediaLocalized = privacyPolicy.settings.socialMedia;
                privacyPolicyDescriptionLocalized = privacyPolicy.settings.description;
                privacyPolicyLearnMoreButtonLocalized = privacyPolicy.settings.learnMore;
                privacyPolicyLearnMoreUrl = privacyPolicy.settings.learnMoreUrl;
                privacyPolicyPrivacyPolicyLocalized = privacyPolicy.settings.privacyPolicy;
                privacyPolicyPrivacyPolicyUrl = privacyPolicy.settings.privacyPolicyUrl;
                privacyPolicySaveSettingsLocalized = privacyPolicy.settings.save;

                //we have what we need, so break
                usedDefaultSettings = true;
                break;
            }
        }

        //if locale is undefined use the default en
        if (!usedDefaultSettings) {
            // Used when no policy matched the device language; a null default leaves every text
            // empty.
            PrivacyPolicy defaultEnPrivacyPolicy = PelradexConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();
            if (defaultEnPrivacyPolicy != null) {
                privacyPolicyTitleLocalized = defaultEnPrivacyPolicy.settings.title;
                privacyPolicyPersonalisedContentLocalized = defaultEnPrivacyPolicy.settings.personalisedContent;
                privacyPolicyPersonalisedAdsLocalized = defaultEnPrivacyPolicy.settings.personalisedAds;
                privacyPolicyRememberSettingsLocalized = defaultEnPrivacyPolicy.settings.rememberSettings;
                privacyPolicyUnderstandHowLocalized = defaultEnPrivacyPolicy.settings.understandHow;
                privacyPolicySocialMediaLocalized = defaultEnPrivacyPolicy.settings.socialMedia;
                privacyPolicyDescriptionLocalized = defaultEnPrivacyPolicy.settings.description;
                privacyPolicyLearnMoreButtonLocalized = defaultEnPrivacyPolicy.settings.learnMore;
                privacyPolicyLearnMoreUrl = defaultEnPrivacyPolicy.settings.learnMoreUrl;
                privacyPolicyPrivacyPolicyLocalized = defaultEnPrivacyPolicy.settings.privacyPolicy;
                privacyPolicyPrivacyPolicyUrl = defaultEnPrivacyPolicy.settings.privacyPolicyUrl;
                privacyPolicySaveSettingsLocalized = defaultEnPrivacyPolicy.settings.save;
            }
        }

        // Each localized string goes to its view, and the two URLs are kept for the button
        // handlers below.
        this.privacyPolicySettingsTitle.setText(privacyPolicyTitleLocalized);
        this.privacyPolicyPersonalisedContentTextView.setText(privacyPolicyPersonalisedContentLocalized);
        this.privacyPolicyPersonalisedAdsTextView.setText(privacyPolicyPersonalisedAdsLocalized);
        this.privacyPolicyRememberSettingsTextView.setText(privacyPolicyRememberSettingsLocalized);
        this.privacyPolicyUnderstandHowTextView.setText(privacyPolicyUnderstandHowLocalized);
        this.privacyPolicySocialMediaTextView.setText(privacyPolicySocialMediaLocalized);
        this.privacyPolicySettingsDescription.setText(privacyPolicyDescriptionLocalized);
        this.privacyPolicyLearnMoreButton.setText(privacyPolicyLearnMoreButtonLocalized);
        this.privacyPolicyTermsButton.setText(privacyPolicyPrivacyPolicyLocalized);
        this.privacyPolicySaveSettings.setText(privacyPolicySaveSettingsLocalized);

        // The initial state comes from the arguments and is applied before the change listeners
        // are attached, so restoring it cannot fire them.
        this.privacyPolicyPersonalizedAdsCheckBox.setChecked(this.withPersonalisedAds, false);
        this.privacyPolicyPersonalizedContentCheckBox.setChecked(this.withPersonalisedContent, false);

        // Each toggle is reported at once; the fragment's own flags are not updated, so the host
        // keeps track of the current choice.
        this.privacyPolicyPersonalizedAdsCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                onPrivacyPolicySettingsListener.OnPersonalisedAdsSetting(isChecked);
            }
        });

        this.privacyPolicyPersonalizedContentCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                onPrivacyPolicySettingsListener.OnPersonalisedContentSetting(isChecked);
            }
        });

        // Copied into final locals because the anonymous click listeners capture them.
        final String finalLearnMoreUrl = privacyPolicyLearnMoreUrl;
        this.privacyPolicyLearnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty URL makes the button do nothing. getActivity() is null once the
                // fragment is detached, and ActivityNotFoundException means no app can view the
                // URL; both cases are logged as warnings instead of crashing.
                if (!finalLearnMoreUrl.isEmpty()) {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLearnMoreUrl));
                        getActivity().startActivity(openUrlIntent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Learn More link!");
                    }
                }
            }
        });

        final String finalPrivacyPolicyUrl = privacyPolicyPrivacyPolicyUrl;
        this.privacyPolicyTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rules as the learn more button, applied to the privacy policy URL.
                if (!finalPrivacyPolicyUrl.isEmpty()) {
                    try {
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPrivacyPolicyUrl));
                        getActivity().startActivity(openUrlIntent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Privacy Policy link!");
                    }
                }
            }
        });

        this.privacyPolicySaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving only notifies the host; storing the choices is left to the listener.
                onPrivacyPolicySettingsListener.OnSettingsSaved();
            }
        });

        return view;
    }

    /**
     * Is called when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host that may be destroyed after
        // detaching.
        this.onPrivacyPolicySettingsListener = null;
    }

    /**
     * Interface to communicate with the parent activity.
     * Needs to be implemented by the parent activity.
     */
    public interface OnPrivacyPolicySettingsListener {
        /**
         * Called on each change of the ads check box with its new state.
         */
        void OnPersonalisedAdsSetting(boolean isChecked);
        /**
         * Called on each change of the content check box with its new state.
         */
        void OnPersonalisedContentSetting(boolean isChecked);
        /**
         * Called when the save button is pressed.
         */
        void OnSettingsSaved();
    }
}
