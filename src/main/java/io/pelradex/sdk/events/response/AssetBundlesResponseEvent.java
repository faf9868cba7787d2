/*
 * Wraps a generic response as an asset bundle answer. The constructor parses the bundle list with
 * Gson and copies the name, type, action and data. processData later passes that list, which may
 * be null, to AssetBundlesManager.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.models.assetbundles.AssetBundle;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Answer to requestAssetBundles: the list under "assetBundles". Without that key the stored
 * bundles are kept.
 */
public class AssetBundlesResponseEvent extends ResponseEvent {
    private ArrayList<AssetBundle> assetBundles = null;

    AssetBundlesResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called AssetBundlesResponseEvent.constructor(ResponseEvent responseEvent)");
        try {
            // Without the key, assetBundles stays null, and that null is what processData hands
            // on.
            if (responseEvent.responseData.has("assetBundles")) {
                assetBundles = new Gson().fromJson(responseEvent.responseData.getJSONArray("assetBundles").toString(), new TypeToken<ArrayList<AssetBundle>>(){}.getType());
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AssetBundlesResponseEvent");
        AssetBundlesManager.getInstance(context).processAssetBundles(assetBundles);
    }
}
