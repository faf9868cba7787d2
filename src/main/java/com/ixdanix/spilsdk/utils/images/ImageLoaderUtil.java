/*
 * Wraps the process-wide Universal Image Loader instance in a lazily created singleton that
 * fetches, caches and locates the images named in the game data. A single image is loaded
 * asynchronously, and the result goes to the per-request callbacks or, when those are null, to the
 * SDK's global callbacks, together with the cached file's local path. preloadImages gathers every
 * non-null image URL from bundles, items, currencies and shop tabs and downloads them one after
 * another on a background task. It then signals completion through the global callbacks. All
 * methods share the loader's disk cache, which clearDiskCache empties and getImageLocalPath reads.
 */
package com.ixdanix.spilsdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.models.gamedata.shop.Entry;
import com.ixdanix.spilsdk.models.gamedata.shop.ImageEntry;
import com.ixdanix.spilsdk.models.gamedata.shop.Tab;
import com.ixdanix.spilsdk.models.image.ImageContext;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImageLoaderUtil {

    /**
     * Context kept from the first getInstance call; used to reach the game data manager and the
     * SDK's global image callbacks.
     */
    private Context context;
    /**
     * Process-wide loader from the library; every load, cache lookup and cache clear in this class
     * goes through it, so its caches are shared with any other code using ImageLoader.
     */
    private ImageLoader imageLoader;

    /**
     * volatile so a thread that sees a non-null reference in the unsynchronised first check also
     * sees a fully constructed instance.
     */
    private static volatile ImageLoaderUtil mInstance = null;
    private static final Object lock = new Object();

    private ImageLoaderUtil(Context context) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Double-checked locking: only the first call builds the instance, so the context passed then
     * is the one kept and later context arguments are ignored.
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

    public void clearDiskCache() {
        LoggingUtil.v("Called ImageLoaderUtil.clearDiskCache()");
        if (this.imageLoader != null) {
            this.imageLoader.clearDiskCache();
        } else {
            LoggingUtil.e("Error clearing disk cache!");
        }
    }

    /**
     * Blocks the calling thread until the library returns the decoded bitmap; yields null when no
     * loader is available.
     */
    public Bitmap getBitmapImage(String url) {
        LoggingUtil.v("Called ImageLoaderUtil.getBitmapImage(String url)");
        Bitmap imageBitmap = null;

        if (this.imageLoader != null) {
            imageBitmap = this.imageLoader.loadImageSync(url);
        } else {
            LoggingUtil.e("Error loading bitmap!");
        }

        return imageBitmap;
    }

    public String getImageLocalPath(String url) {
        LoggingUtil.v("Called ImageLoaderUtil.getImageLocalPath(String url)");
        String path = null;
        try {

            if (this.imageLoader != null) {
                //get local cached file path
                File localImage = this.imageLoader.getDiskCache().get(url);
                path = "file://" + localImage.getAbsolutePath();

                LoggingUtil.d("Request url " + url);
                LoggingUtil.d("Local file path: " + path);
            } else {
                LoggingUtil.e("Error retrieving image!");
            }

        } catch (Exception e) {
            path = null;
        }
        return path;
    }

    /**
     * Reads the current game data and collects every non-null image URL from bundles, items,
     * currencies, each shop tab's images and each tab entry's images. Duplicates are kept, so a
     * URL shared by two items is requested twice.
     */
    public void preloadImages() {
        LoggingUtil.v("Called ImageLoaderUtil.preloadImages()");
        SpilGameData gameData = SpilGameDataManager.getInstance(context).getGameData();
        ArrayList<String> imageUrls = new ArrayList<>();

        for (Bundle bundle : gameData.getBundlesMap().values()) {
            if (bundle.getImageUrl() != null) {
                imageUrls.add(bundle.getImageUrl());
            }
        }
        for (Item item : gameData.getItemsMap().values()) {
            if (item.getImageUrl() != null) {
                imageUrls.add(item.getImageUrl());
            }
        }
        for (Currency currency : gameData.getCurrenciesMap().values()) {
            if (currency.getImageUrl() != null) {
                imageUrls.add(currency.getImageUrl());
            }
        }
        for (Tab tab : gameData.getShop()) {

            for (ImageEntry imageEntry : tab.getImageEntries()) {
                if (imageEntry.getImageUrl() != null) {
                    imageUrls.add(imageEntry.getImageUrl());
                }
            }

            for (Entry entry : tab.getEntries()) {
                for (ImageEntry imageEntry : entry.getImageEntries()) {
                    if (imageEntry.getImageUrl() != null) {
                        imageUrls.add(imageEntry.getImageUrl());
                    }
                }
            }
        }

        // Downloads run off the calling thread; completion is reported later through the global
        // callbacks, not by this method returning.
        SynchronousImageDownloading sid = new SynchronousImageDownloading(imageUrls);
        sid.execute();
    }

    /**
     * Starts an asynchronous load. id and imageType play no part in the download; they are wrapped
     * with the URL into an ImageContext so the receiver can tell which request a callback belongs
     * to. Null callbacks route the result to the SDK's global ones.
     */
    public void requestImage(final String url, final int id, final String imageType, final ImageLoadCallbacks imageLoadCallbacks) {
        LoggingUtil.v("Called ImageLoaderUtil.requestImage(final String url, final int id, final String imageType)");

        if (this.imageLoader != null) {
            this.imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // do nothing
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LoggingUtil.d("Image failed to download with reason: " + failReason.getType().name());
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    if (imageLoadCallbacks != null) {
                        imageLoadCallbacks.imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailedError);
                    } else {
                        //fall back to the global callback
                        SpilSdk.getInstance(context).getImageLoadCallbacks().imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailedError);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Resolves the disk-cache path after a successful load; the path can still be
                    // null if that lookup fails, and it is passed on unchanged.
                    String imagePath = getImageLocalPath(url);
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    if (imageLoadCallbacks != null) {
                        imageLoadCallbacks.imageLoadSuccess(imagePath, imageContext);
                    } else {
                        //fall back to the global callback
                        SpilSdk.getInstance(context).getImageLoadCallbacks().imageLoadSuccess(imagePath, imageContext);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // do nothing.
                }
            });
        } else {
            LoggingUtil.e("Error retrieving image!");
        }
    }


    /**
     * Inner, non-static task: it uses the outer instance's loader and context.
     */
    class SynchronousImageDownloading extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> urlList;

        SynchronousImageDownloading(ArrayList<String> urlList) {
            this.urlList = urlList;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loads run sequentially in list order, each blocking this background thread until it
            // finishes.
            for (int i = 0; i < this.urlList.size(); i++) {
                LoggingUtil.d("Preload url: " + this.urlList.get(i));
                ImageLoaderUtil.this.imageLoader.loadImageSync(this.urlList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread once every URL has been attempted.
            SpilSdk.getInstance(context).getImageLoadCallbacks().imagePreLoadingCompleted();
        }
    }
}
