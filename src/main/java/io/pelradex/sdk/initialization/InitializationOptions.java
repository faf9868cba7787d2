/*
 * Holds the settings and callback objects an SDK start-up is configured with: consent flags,
 * age-gate options, COPPA mode, external IDs, store name, environment, plugin details, and one
 * listener per feature area. A caller fills a Builder through chained setters and calls build(),
 * which passes the builder to the constructor. The constructor copies every builder field once.
 * After that the options object has getters only and no setters. Any maps or option objects are
 * shared by reference rather than copied.
 */
package io.pelradex.sdk.initialization;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.tier.TieredEventsCallbacks;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.permissions.PermissionCallbacks;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;
import io.pelradex.sdk.utils.server.ServerDataCallbacks;

import java.util.HashMap;

/**
 * Has no setters, so each field keeps the value it had in the builder at construction time. Any
 * callback field may be null when its setter was never called, so code reading these getters must
 * handle null.
 */
public class InitializationOptions {
    /**
     * Set only together with ageGateOptions through Builder.setWithAgeGate, so the flag and the
     * options always come from the same call.
     */
    private boolean                                    withAgeGate;
    /**
     * Read through isWithAutoProcessAgeGate, whose name differs from the field's.
     */
    private boolean                                    autoProcessAgeGate;
    /**
     * May be non-null even when withAgeGate is false, because the builder stores whatever options
     * are passed alongside the flag.
     */
    private AgeGateOptions                             ageGateOptions;
    private boolean                                    withPrivacyPolicy;
    private boolean                                    autoProcessPrivacyPolicy;
    private boolean                                    isCoppaEnabled;
    /**
     * The same map instance the builder held, not a copy, so later puts on that map through the
     * builder or the getter are visible here.
     */
    private HashMap<String, String>                    externalIds;
    /**
     * Holds whatever string was given to Builder.setStore. It is not checked against the Amazon
     * and GooglePlay constants.
     */
    private String                                     store;
    private PelradexEnvironment                        environment;
    private String                                     pluginName;
    private String                                     pluginVersion;
    private InitializationDataCallbacks                initializationDataCallbacks;
    private AdCallbacks                                adCallbacks;
    private PelradexGameDataCallbacks                  pelradexGameDataCallbacks;
    private UserDataCallbacks                          userDataCallbacks;
    private MissionConfigurationCallbacks              missionConfigurationCallbacks;
    private RewardCallbacks                            rewardCallbacks;
    private ConfigDataCallbacks                        configDataCallbacks;
    private SplashScreenCallbacks                      splashScreenCallbacks;
    private DailyBonusCallbacks                        dailyBonusCallbacks;
    private ImageLoadCallbacks                         imageLoadCallbacks;
    private IAPCallbacks                               iapCallbacks;
    private ServerDataCallbacks                        serverDataCallbacks;
    private PermissionCallbacks                        permissionCallbacks;
    private SocialCallbacks                            socialCallbacks;
    private AgeGateCallbacks                           ageGateCallbacks;
    private PrivacyPolicyCallbacks                     privacyPolicyCallbacks;
    private PackagesCallbacks                          packagesCallbacks;
    private PromotionsCallbacks                        promotionsCallbacks;
    private TieredEventsCallbacks                      tieredEventsCallbacks;
    private AssetBundlesCallbacks                      assetBundlesCallbacks;
    private DeepLinkCallbacks                          deepLinkCallbacks;

    /**
     * Public, so it can also be called directly with a builder instead of through build(). A null
     * builder throws NullPointerException on the first field read. Builder fields are read once
     * here, so setter calls made on the builder afterwards do not change this object.
     */
    public InitializationOptions(Builder builder) {
        withAgeGate                  = builder.withAgeGate;
        autoProcessAgeGate           = builder.autoProcessAgeGate;
        ageGateOptions               = builder.ageGateOptions;
        withPrivacyPolicy            = builder.withPrivacyPolicy;
        autoProcessPrivacyPolicy     = builder.autoProcessPrivacyPolicy;
        isCoppaEnabled               = builder.isCoppaEnabled;
        // Copies the reference only, so this object and the builder keep sharing one HashMap.
        externalIds                  = builder.externalIds;
        store                        = builder.store;
        environment                  = builder.environment;
        pluginName                   = builder.pluginName;
        pluginVersion                = builder.pluginVersion;
        initializationDataCallbacks  = builder.initializationDataCallbacks;
        adCallbacks                  = builder.adCallbacks;
        pelradexGameDataCallbacks    = builder.pelradexGameDataCallbacks;
        userDataCallbacks            = builder.userDataCallbacks;
        missionConfigurationCallbacks= builder.missionConfigurationCallbacks;
        rewardCallbacks              = builder.rewardCallbacks;
        configDataCallbacks          = builder.configDataCallbacks;
        splashScreenCallbacks        = builder.splashScreenCallbacks;
        dailyBonusCallbacks          = builder.dailyBonusCallbacks;
        imageLoadCallbacks           = builder.imageLoadCallbacks;
        iapCallbacks                 = builder.iapCallbacks;
        serverDataCallbacks          = builder.serverDataCallbacks;
        permissionCallbacks          = builder.permissionCallbacks;
        socialCallbacks              = builder.socialCallbacks;
        ageGateCallbacks             = builder.ageGateCallbacks;
        privacyPolicyCallbacks       = builder.privacyPolicyCallbacks;
        packagesCallbacks            = builder.packagesCallbacks;
        promotionsCallbacks          = builder.promotionsCallbacks;
        tieredEventsCallbacks        = builder.tieredEventsCallbacks;
        assetBundlesCallbacks        = builder.assetBundlesCallbacks;
        deepLinkCallbacks            = builder.deepLinkCallbacks;
    }

    /**
     * Reports the flag set through Builder.isCoppaEnabled; false unless that was called with true.
     */
    public boolean isCoppaEnabled() {
        return isCoppaEnabled;
    }

    public boolean isWithAgeGate() {
        return withAgeGate;
    }

    /**
     * Returns the autoProcessAgeGate field set by Builder.setAutoProcessAgeGate.
     */
    public boolean isWithAutoProcessAgeGate() {
        return autoProcessAgeGate;
    }

    public boolean isWithAutoProcessPrivacyPolicy() {
        return autoProcessPrivacyPolicy;
    }

    public boolean isWithPrivacyPolicy() {
        return withPrivacyPolicy;
    }

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    public AgeGateCallbacks getAgeGateCallbacks() {
        return ageGateCallbacks;
    }

    /**
     * Returns the shared AgeGateOptions instance. Its fields are public and mutable, so changes
     * made through it are seen by every holder of the reference.
     */
    public AgeGateOptions getAgeGateOptions() {
        return ageGateOptions;
    }

    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        return assetBundlesCallbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return configDataCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        return deepLinkCallbacks;
    }

    public PelradexEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Returns the live map, not a copy. It is empty by default and null only if null was passed to
     * Builder.setExternalIds.
     */
    public HashMap<String, String> getExternalIds() {
        return externalIds;
    }

    public PelradexGameDataCallbacks getPelradexGameDataCallbacks() {
        return pelradexGameDataCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return iapCallbacks;
    }

    public ImageLoadCallbacks getImageLoadCallbacks() {
        return imageLoadCallbacks;
    }

    public InitializationDataCallbacks getInitializationDataCallbacks() {
        return initializationDataCallbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        return missionConfigurationCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return packagesCallbacks;
    }

    public PermissionCallbacks getPermissionCallbacks() {
        return permissionCallbacks;
    }

    /**
     * Defaults to "Native" unless Builder.setPluginInformation replaced it.
     */
    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        return privacyPolicyCallbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        return promotionsCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public ServerDataCallbacks getServerDataCallbacks() {
        return serverDataCallbacks;
    }

    public SocialCallbacks getSocialCallbacks() {
        return socialCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    /**
     * Defaults to the Builder.GooglePlay constant when setStore was never called.
     */
    public String getStore() {
        return store;
    }

    public TieredEventsCallbacks getTieredEventsCallbacks() {
        return tieredEventsCallbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return userDataCallbacks;
    }

    /**
     * Collects options through setters that each return this, so calls can be chained and end with
     * build(). Each build() call creates a new InitializationOptions from the current field
     * values. One builder can therefore produce several objects, but they all share the same
     * externalIds map and AgeGateOptions instance.
     */
    public static class Builder {

        /**
         * Store name constants offered for setStore; the builder itself only uses GooglePlay, as
         * the default.
         */
        public static final String Amazon = "Amazon";
        public static final String GooglePlay = "GooglePlay";

        private boolean                 withAgeGate;
        private boolean                 autoProcessAgeGate;
        private AgeGateOptions          ageGateOptions;
        private boolean                 withPrivacyPolicy;
        private boolean                 autoProcessPrivacyPolicy;
        private boolean                 isCoppaEnabled;
        /**
         * Starts as an empty map, so getExternalIds on a default build returns an empty map rather
         * than null.
         */
        private HashMap<String, String> externalIds = new HashMap<>();
        /**
         * Default store when setStore is not called.
         */
        private String                  store       = GooglePlay;
        /**
         * Default environment when setEnvironment is not called. Passing null to setEnvironment
         * replaces it with null.
         */
        private PelradexEnvironment      environment = PelradexEnvironment.PRODUCTION;
        /**
         * Default plugin name and version, used unless setPluginInformation overrides both
         * together.
         */
        private String pluginName = "Native";
        private String pluginVersion = "3.9.1";
        /**
         * Callback fields start as null and stay null unless their matching setter is called.
         */
        private InitializationDataCallbacks initializationDataCallbacks;
        private AdCallbacks adCallbacks;
        private PelradexGameDataCallbacks pelradexGameDataCallbacks;
        private UserDataCallbacks userDataCallbacks;
        private MissionConfigurationCallbacks missionConfigurationCallbacks;
        private RewardCallbacks rewardCallbacks;
        private ConfigDataCallbacks configDataCallbacks;
        private SplashScreenCallbacks splashScreenCallbacks;
        private DailyBonusCallbacks dailyBonusCallbacks;
        private ImageLoadCallbacks imageLoadCallbacks;
        private IAPCallbacks iapCallbacks;
        private ServerDataCallbacks serverDataCallbacks;
        private PermissionCallbacks permissionCallbacks;
        private SocialCallbacks socialCallbacks;
        private AgeGateCallbacks ageGateCallbacks;
        private PrivacyPolicyCallbacks privacyPolicyCallbacks;
        private PackagesCallbacks packagesCallbacks;
        private PromotionsCallbacks promotionsCallbacks;
        private TieredEventsCallbacks tieredEventsCallbacks;
        private AssetBundlesCallbacks assetBundlesCallbacks;
        private DeepLinkCallbacks deepLinkCallbacks;

        /**
         * Safe to call more than once. For example, calling setStore(Amazon) after a first build()
         * changes only the objects built afterwards, since earlier ones already copied the store
         * string.
         */
        public InitializationOptions build() {
            return new InitializationOptions(this);
        }

        /**
         * Sets a flag despite the "is" prefix. It returns the builder like every other setter
         * here, not a boolean.
         */
        public Builder isCoppaEnabled(boolean isCoppaEnabled) {
            this.isCoppaEnabled = isCoppaEnabled;
            return this;
        }

        public Builder setAdCallbacks(AdCallbacks adCallbacks) {
            this.adCallbacks = adCallbacks;
            return this;
        }

        public Builder setAgeGateCallbacks(AgeGateCallbacks ageGateCallbacks) {
            this.ageGateCallbacks = ageGateCallbacks;
            return this;
        }

        public Builder setAssetBundlesCallbacks(AssetBundlesCallbacks assetBundlesCallbacks) {
            this.assetBundlesCallbacks = assetBundlesCallbacks;
            return this;
        }

        public Builder setAutoProcessAgeGate(boolean autoProcessAgeGate) {
            this.autoProcessAgeGate = autoProcessAgeGate;
            return this;
        }

        public Builder setAutoProcessPrivacyPolicy(boolean autoProcessPrivacyPolicy) {
            this.autoProcessPrivacyPolicy = autoProcessPrivacyPolicy;
            return this;
        }

        public Builder setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks) {
            this.configDataCallbacks = configDataCallbacks;
            return this;
        }

        public Builder setDailyBonusCallbacks(DailyBonusCallbacks dailyBonusCallbacks) {
            this.dailyBonusCallbacks = dailyBonusCallbacks;
            return this;
        }

        public Builder setDeepLinkCallbacks(DeepLinkCallbacks deepLinkCallbacks) {
            this.deepLinkCallbacks = deepLinkCallbacks;
            return this;
        }

        /**
         * Accepts null with no check, which overwrites the PRODUCTION default.
         */
        public Builder setEnvironment(PelradexEnvironment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * Replaces the default empty map with the caller's map reference. Passing null makes
         * getExternalIds return null on objects built afterwards.
         */
        public Builder setExternalIds(HashMap<String, String> externalIds) {
            this.externalIds = externalIds;
            return this;
        }

        public Builder setPelradexGameDataCallbacks(PelradexGameDataCallbacks pelradexGameDataCallbacks) {
            this.pelradexGameDataCallbacks = pelradexGameDataCallbacks;
            return this;
        }

        public Builder setIapCallbacks(IAPCallbacks iapCallbacks) {
            this.iapCallbacks = iapCallbacks;
            return this;
        }

        public Builder setImageLoadCallbacks(ImageLoadCallbacks imageLoadCallbacks) {
            this.imageLoadCallbacks = imageLoadCallbacks;
            return this;
        }

        /**
         * Fills the initializationDataCallbacks field, which is read through
         * getInitializationDataCallbacks.
         */
        public Builder setInitializationCallbacks(InitializationDataCallbacks initializationDataCallbacks) {
            this.initializationDataCallbacks = initializationDataCallbacks;
            return this;
        }

        public Builder setMissionConfigurationCallbacks(MissionConfigurationCallbacks missionConfigurationCallbacks) {
            this.missionConfigurationCallbacks = missionConfigurationCallbacks;
            return this;
        }

        public Builder setPackagesCallbacks(PackagesCallbacks packagesCallbacks) {
            this.packagesCallbacks = packagesCallbacks;
            return this;
        }

        public Builder setPermissionCallbacks(PermissionCallbacks permissionCallbacks) {
            this.permissionCallbacks = permissionCallbacks;
            return this;
        }

        /**
         * Sets name and version together, so changing one means passing the other again. Null
         * values are stored as given.
         */
        public Builder setPluginInformation(String pluginName, String pluginVersion) {
            this.pluginName = pluginName;
            this.pluginVersion = pluginVersion;
            return this;
        }

        public Builder setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks privacyPolicyCallbacks) {
            this.privacyPolicyCallbacks = privacyPolicyCallbacks;
            return this;
        }

        public Builder setPromotionsCallbacks(PromotionsCallbacks promotionsCallbacks) {
            this.promotionsCallbacks = promotionsCallbacks;
            return this;
        }

        public Builder setRewardCallbacks(RewardCallbacks rewardCallbacks) {
            this.rewardCallbacks = rewardCallbacks;
            return this;
        }

        public Builder setServerDataCallbacks(ServerDataCallbacks serverDataCallbacks) {
            this.serverDataCallbacks = serverDataCallbacks;
            return this;
        }

        public Builder setSocialCallbacks(SocialCallbacks socialCallbacks) {
            this.socialCallbacks = socialCallbacks;
            return this;
        }

        public Builder setSplashScreenCallbacks(SplashScreenCallbacks splashScreenCallbacks) {
            this.splashScreenCallbacks = splashScreenCallbacks;
            return this;
        }

        /**
         * Takes any string, including null, and overwrites the GooglePlay default without
         * validation.
         */
        public Builder setStore(String store) {
            this.store = store;
            return this;
        }

        public Builder setTieredEventsCallbacks(TieredEventsCallbacks tieredEventsCallbacks) {
            this.tieredEventsCallbacks = tieredEventsCallbacks;
            return this;
        }


        public Builder setUserDataCallbacks(UserDataCallbacks userDataCallbacks) {
            this.userDataCallbacks = userDataCallbacks;
            return this;
        }

        /**
         * Always sets the flag and the options together. For example, (false, options) stores
         * both, so getAgeGateOptions still returns those options while isWithAgeGate reports
         * false.
         */
        public Builder setWithAgeGate(boolean withAgeGate, AgeGateOptions ageGateOptions) {
            this.withAgeGate    = withAgeGate;
            this.ageGateOptions = ageGateOptions;
            return this;
        }

        /**
         * Only the presence flag is set here. The auto-process behaviour is a separate flag set by
         * setAutoProcessPrivacyPolicy.
         */
        public Builder setWithPrivacyPolicy(boolean withPrivacyPolicy) {
            this.withPrivacyPolicy = withPrivacyPolicy;
            return this;
        }
    }

    /**
     * Plain value holder for the age gate: whether to block, and the age threshold. The fields are
     * public and not final, so the values can be changed after construction.
     */
    public static class AgeGateOptions {
        public boolean shouldBlock;
        /**
         * Any int is stored, including zero or negative values; the constructor does no range
         * check.
         */
        public int requiredAge;

        /**
         * Stores both values exactly as given.
         */
        public AgeGateOptions(boolean shouldBlock, int requiredAge) {
            this.shouldBlock  = shouldBlock;
            this.requiredAge  = requiredAge;
        }
    }
}
