/*
 * Caches the game's purchasable packages as one JSON string under the storage key "GamePackages"
 * and answers lookups from it, with every read gated on the "virtualGoods" feature flag.
 * processPackageJSON writes the cache: it turns each incoming array entry into a Package, stores
 * the serialized list and then reports through the package callbacks. The id lookups deserialize
 * the whole stored list on each call and return the first match re-serialized, while resetPackages
 * deletes the key. A single instance from getInstance holds the Gson and StorageUtil taken from
 * the SDK singleton.
 */
package io.pelradex.sdk.gamedata.packages;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PackageManager
{
    public static final String FEATURE_NAME = "virtualGoods";

    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;

    private final static Object lock = new Object();
    /**
     * Marked volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PackageManager mInstance = null;

    /**
     * Gson needs this captured generic type to build Package elements; with a raw ArrayList it
     * would produce untyped maps instead.
     */
    private Type packagesTypeToken = new TypeToken<ArrayList<Package>>() { }.getType();
    private PackageManager(Context context)
    {
        this.context = context;
        gson = PelradexSDK.getInstance(context).getGson();
        storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static PackageManager getInstance(Context context)
    {
        if (null == mInstance)
        {
            synchronized (lock)
            {
                if(mInstance == null)
                    mInstance = new PackageManager(context);
            }
        }
        return mInstance;
    }

    public String getAllPackages()
    {
        // When the feature is off this returns "{}" without firing packagesNotAvailable, unlike
        // the missing-data case below.
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return "{}";

        String packagesInfoResponse = storageUtil.getString("GamePackages", "{}");

        if(packagesInfoResponse == null)
        {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return "{}";
        }

        return packagesInfoResponse;
    }

    /**
     * Returns null when the feature is off, when nothing is stored (after firing
     * packagesNotAvailable) or when no id matches. For example, with stored
     * [{"id":3,...},{"id":7,...}] and id 7, the second entry's JSON comes back.
     */
    public String getPackage(int id)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return null;

        String storedPackages = storageUtil.getString("GamePackages", null);

        if(storedPackages == null)
        {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return null;
        }

        ArrayList<Package> packages = gson.fromJson(storedPackages, packagesTypeToken);

        for (Package p : packages)
        {
            if (p.getId() == id)
            {
                return gson.toJson(p);
            }
        }

        return null;
    }

    public String getPackage(String packageId)
    {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return null;

        String storedPackages = storageUtil.getString("GamePackages", null);

        if(storedPackages == null)
        {
            PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
            return null;
        }

        ArrayList<Package> packages = gson.fromJson(storedPackages, packagesTypeToken);

        // Only the first entry whose packageId equals the argument is returned, and later
        // duplicates are ignored.
        for (Package p : packages)
        {
            if (p.getPackageId().equals(packageId))
            {
                return gson.toJson(p);
            }
        }

        return null;
    }

    public Package getPackageObject(int id)
    {
        // When getPackage yields null, Gson's fromJson returns null for a null string, so callers
        // get null rather than an empty Package.
        return gson.fromJson(getPackage(id), Package.class);
    }

    public Package getPackageObject(String packageId)
    {
        return gson.fromJson(getPackage(packageId), Package.class);
    }

    public void processPackageJSON(JSONArray json)
    {
        // A null array, or a JSONException in any entry, leaves the previously stored list
        // untouched and ends in packagesNotAvailable.
        if(json != null)
        {
            try
            {
                ArrayList<Package> packages = new ArrayList<>();

                JsonParser parser = new JsonParser();

                for(int i = 0; i < json.length(); i++)
                {
                    Package p = gson.fromJson(json.getJSONObject(i).toString(), Package.class);

                    // Properties are parsed into a Gson JsonObject and set explicitly, replacing
                    // whatever the bulk deserialization put in that field.
                    if(json.getJSONObject(i).has("properties")) {
                        p.setProperties((JsonObject) parser.parse(json.getJSONObject(i).getJSONObject("properties").toString()));
                    }

                    packages.add(p);
                }

                storageUtil.putString("GamePackages", gson.toJson(packages));

                // The callback receives getAllPackages(), which rereads storage, so it gets "{}"
                // instead of the list if the feature flag is off.
                PelradexSDK.getInstance(context).getPackagesCallbacks().packagesAvailable(getAllPackages());
                // Returning here skips the trailing packagesNotAvailable, which is meant only for
                // the null and failure paths.
                return;

            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

        PelradexSDK.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
    }

    public void resetPackages()
    {
        // After removal, getPackage fires packagesNotAvailable and getAllPackages falls back to
        // its "{}" default.
        PelradexSDK.getInstance(context).getStorageUtil().remove("GamePackages");
    }
}
