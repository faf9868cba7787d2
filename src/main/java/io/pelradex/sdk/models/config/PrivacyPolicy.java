package io.pelradex.sdk.models.config;

/**
 * The privacy policy texts for one language, from the "privacyPolicies" list of the SDK config.
 */
public class PrivacyPolicy {

    /**
     * Bare language code, for example "en".
     */
    public String locale;

    /**
     * All texts of the settings screen for this locale.
     */
    public Settings settings;

    /**
     * The texts and links of the privacy policy settings screen.
     */
    public static class Settings {
        public String title;
        public String personalisedContent;
        public String personalisedAds;
        public String rememberSettings;
        public String understandHow;
        public String socialMedia;
        public String description;
        public String learnMore;
        /**
         * learnMoreUrl and privacyPolicyUrl are the links behind the learnMore and privacyPolicy
         * texts.
         */
        public String learnMoreUrl;
        public String privacyPolicy;
        public String privacyPolicyUrl;
        public String save;
    }
}
