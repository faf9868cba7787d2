/*
 * Wraps the shared ImageLoader from the image loader library in a lazily created singleton that
 * loads single images, preloads every image URL found in the game data and maps URLs to cached
 * files. Results go to an ImageLoadCallbacks given by the caller or, failing that, to the one held
 * by the SDK singleton. Preloading runs in a background AsyncTask that loads the URLs one after
 * another and reports completion on the main thread. The Context from the first getInstance call
 * is kept for later lookups of the SDK and game data.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.ImageEntry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageLoaderUtil {

    // Singleton Stuff

    private static ImageLoaderUtil mInstance = null;
    /**
     * Guards only the first creation of the singleton.
     */
    private static final Object lock = new Object();
    /**
     * Only the first caller's context is kept; contexts passed to later getInstance calls are
     * ignored.
     */
    private Context context;

    /**
     * Each public method checks this for null before use and logs an error instead of loading.
     */
    private ImageLoader imageLoader;

    private ImageLoaderUtil(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ImageLoaderUtil getInstance(Context context) {

        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil(context);
                }
            }
        }

        return mInstance;
    }

    // Util Methods

    public void clearDiskCache() {
        LoggingUtil.v("Called ImageLoaderUtil.clearDiskCache()");
        if (imageLoader != null)
            imageLoader.clearDiskCache();
        else
            LoggingUtil.e("Error clearing disk cache!");
    }

    public Bitmap getBitmapImage(String imageUri) {
        LoggingUtil.v("Called ImageLoaderUtil.getBitmapImage(String url)");
        if (imageLoader != null)
            return imageLoader.loadImageSync(imageUri);
        else {
            LoggingUtil.e("Error loading bitmap!");
            return null;
        }
    }

    public String getImageLocalPath(String url) {
        LoggingUtil.v("Called ImageLoaderUtil.getImageLocalPath(String url)");
        try {
            if (imageLoader != null) {
                File file = imageLoader.getDiskCache().get(url);
                // The disk cache returns null for a URL it has never stored.
                if (file == null) return null;
                // A cache entry can still point to a file that was removed from disk.
                if (file.exists()) {
                    String value = "file://" + file.getAbsolutePath();
                    LoggingUtil.d("Request url " + url);
                    LoggingUtil.d("Local file path: " + value);
                    return value;
                }
            } else {
                LoggingUtil.e("Error retrieving image!");
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Gathers the URLs of bundles, items, currencies, shop tab images and images of each tab
     * entry, skipping null URLs. Duplicates are not removed, so a URL shared by two entries is
     * requested once per entry.
     */
    public void preloadImages() {
        LoggingUtil.v("Called ImageLoaderUtil.preloadImages()");
        ArrayList<String> urls = new ArrayList<>();
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

        for (Bundle b : gameData.getBundlesMap().values())
            if (b.getImageUrl() != null)
                urls.add(b.getImageUrl());

        for (Item i : gameData.getItemsMap().values())
            if (i.getImageUrl() != null)
                urls.add(i.getImageUrl());

        for (Currency c : gameData.getCurrenciesMap().values())
            if (c.getImageUrl() != null)
                urls.add(c.getImageUrl());

        for (Tab tab : gameData.getShop()) {
            for (ImageEntry entry : tab.getImageEntries()) {
                if (entry.getImageUrl() != null)
                    urls.add(entry.getImageUrl());
            }

            for (Entry entry : tab.getEntries())
                for (ImageEntry imageEntry : entry.getImageEntries())
                    if (imageEntry.getImageUrl() != null)
                        urls.add(imageEntry.getImageUrl());
        }

        // Loading happens off the main thread, so this returns at once; the end is reported only
        // by the completion callback.
        SynchronousImageDownloading imageDownloadRequest = new SynchronousImageDownloading(urls);
        imageDownloadRequest.execute();
    }

    // Image Requests

    public void requestImage(final String url, final int id, final String imageType, final ImageLoadCallbacks imageLoadCallbacks) {
        LoggingUtil.v("Called ImageLoaderUtil.requestImage(final String url, final int id, final String imageType)");
        if (imageLoader != null) {
            imageLoader.loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LoggingUtil.d("Image failed to download with reason: " + failReason.getType().name());
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    ImageLoadCallbacks imageLoadCallback = imageLoadCallbacks != null ? imageLoadCallbacks : PelradexSDK.getInstance(context).getImageLoadCallbacks();
                    imageLoadCallback.imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailedError);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // This can be null when getImageLocalPath finds no cached file, and it is
                    // passed on as it is.
                    String localPath = getImageLocalPath(url);
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    ImageLoadCallbacks imageLoadCallback = imageLoadCallbacks != null ? imageLoadCallbacks : PelradexSDK.getInstance(context).getImageLoadCallbacks();
                    imageLoadCallback.imageLoadSuccess(localPath, imageContext);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            LoggingUtil.e("Error retrieving image!");
        }
    }

    /**
     * Downloading all the images needed from the applications in a synchronised way
     */
    class SynchronousImageDownloading extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> urlList;

        /**
         * The list is used as built by preloadImages and is only read afterwards.
         */
        SynchronousImageDownloading(ArrayList<String> urlList) {
            this.urlList = urlList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each loadImageSync blocks until its image is done, so the URLs load strictly in
            // order; a failed load only skips that URL.
            for (int i = 0; i < urlList.size(); i++) {
                LoggingUtil.d("Preload url: " + urlList.get(i));
                imageLoader.loadImageSync(urlList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Preloading takes no caller callbacks, so completion always goes to the SDK-wide
            // ones.
            ImageLoadCallbacks imageLoadCallbacks = PelradexSDK.getInstance(context).getImageLoadCallbacks();
            imageLoadCallbacks.imagePreLoadingCompleted();
        }
    }
}
