package io.pelradex.sdk.utils.features;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.models.feature.Feature;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK features the server has enabled (from the "features" of the initialize answer, kept in
 * storage as "featuresInfo") and the version id of each feature (from the "ids" of the answers).
 * A feature the server has not named is off.
 */
public class FeaturesUtil {

    /**
     * ConcurrentHashMap lets threads read and write at once. It rejects null keys, so a null
     * feature name throws.
     */
    private static final Map<String, Feature> features = new ConcurrentHashMap<>();
    private static final Map<String, Long> featureVersionIds = new ConcurrentHashMap<>();

    /**
     * Loads the features stored by the last initialization, so they hold until the server answers.
     */
    public static void initFeaturesInformation(StorageUtil storageUtil, Gson gson) {
        String featuresString = storageUtil.getString("featuresInfo", null);
        if (featuresString == null)
            return;

        try {
            // Stored entries overwrite those of the same name; others already present stay.
            Map<String, Feature> storedFeatures = gson.fromJson(featuresString, new TypeToken<HashMap<String, Feature>>(){}.getType());
            if (storedFeatures != null)
                features.putAll(storedFeatures);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Feature> getFeatures() {
        // This is the live map, not a copy, so changes to it change isFeatureEnabled.
        return features;
    }

    public static boolean isFeatureEnabled(String featureName) {
        Feature feature = features.get(featureName);
        return feature != null && feature.isEnabled();
    }

    public static void setFeatureVersionId(String featureName, long versionId) {
        featureVersionIds.put(featureName, versionId);
    }

    /**
     * @return The version id of the feature, or 0 when the server has sent none
     */
    public static long getFeaturesVersionId(String featureName) {
        Long versionId = featureVersionIds.get(featureName);
        // 0 when the server has sent no version id for the feature.
        return versionId != null ? versionId : 0;
    }
}
