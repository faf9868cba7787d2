package io.pelradex.sdk.assetbundles;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.AssetBundlesEvent;
import io.pelradex.sdk.models.assetbundles.AssetBundle;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;

/**
 * The AssetBundlesManager class which stores the asset bundles, requests them
 * and reports their availability through the SDK callbacks.
 */
public class AssetBundlesManager
{
	/**
	 * Private
	 */
	private Context context;
	private Gson gson;
	private StorageUtil storageUtil;
	private ArrayList<AssetBundle> assetBundles;
	
	private static final Object lock = new Object();
    /**
     * Holds the context from the first getInstance call. Contexts passed later are ignored until
     * resetAssetBundlesData runs.
     */
    private static volatile AssetBundlesManager mInstance = null;
    
	/**
	 * Constructor, initialises all variables.
	 */
	private AssetBundlesManager(Context context)
	{
		this.context = context;
		this.gson = PelradexSDK.getInstance(this.context).getGson();
		this.storageUtil = PelradexSDK.getInstance(this.context).getStorageUtil();
		// The "[]" default makes the first run start with an empty list rather than null.
		this.assetBundles = gson.fromJson(storageUtil.getString("spilAssetBundles", "[]"), new TypeToken<ArrayList<AssetBundle>>(){}.getType());
	}
	
	/**
	 * Gets the instance of this manager (singleton).
	 * @return The instance of this class
	 */
	public static AssetBundlesManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			synchronized (lock)
			{
				if (mInstance == null)
				{
					mInstance = new AssetBundlesManager(context);
				}
			}
		}
		
		return mInstance;
	}
	
	/**
	 * Returns the list of AssetBundle objects.
	 * @return ArrayList<AssetBundle>
	 */
	public ArrayList<AssetBundle> getAssetBundles()
	{
		return assetBundles;
	}
	
	/**
	 * Returns the AssetBundles as JSON.
	 * @return String
	 */
	public String getAssetBundlesJSON()
	{
		return gson.toJson(this.assetBundles);
	}
	
	/**
	 * Processes Asset Bundles.
	 * @param assetBundles ArrayList<AssetBundle>
	 */
	public void processAssetBundles(ArrayList<AssetBundle> assetBundles)
	{
		// A null list is ignored, keeping the previous bundles and sending no callback. An empty
		// list is stored and reported as not available.
		if (assetBundles != null)
		{
			this.assetBundles = assetBundles;
			storageUtil.putString("spilAssetBundles", gson.toJson(this.assetBundles));

			if (!this.assetBundles.isEmpty())
			{
				PelradexSDK.getInstance(this.context).getAssetBundlesCallbacks().assetBundlesAvailable();
			}
			else
			{
				PelradexSDK.getInstance(this.context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
			}
		}
	}
	
	/**
	 * Request AssetBundles manually.
	 * Without an internet connection, availability is reported from the stored bundles.
	 */
	public void requestAssetBundles()
	{
		AssetBundlesEvent event = new AssetBundlesEvent(this.context);
		event.setRequestAssetBundles();
		PelradexSDK.getInstance(this.context).trackEvent(event, null);
		
        // When online, no callback is sent here. processAssetBundles is the other place that
        // reports availability.
        if (!NetworkUtil.isInternetAvailable(this.context))
    	{
            if (!this.assetBundles.isEmpty())
            {
                PelradexSDK.getInstance(this.context).getAssetBundlesCallbacks().assetBundlesAvailable();
            }
            else
            {
                PelradexSDK.getInstance(this.context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
            }
    	}
	}
	
	/**
	 * Resets all Asset Bundles data.
	 */
	public void resetAssetBundlesData()
	{
		// Set variables to null
		this.context = null;
		// The list is cleared in place, so a list already returned by getAssetBundles is emptied
		// too.
		this.assetBundles.clear();
		
		// Clear stored data
		this.storageUtil.remove("spilAssetBundles");
		
		// Set instance as null
		mInstance = null;
	}
}
