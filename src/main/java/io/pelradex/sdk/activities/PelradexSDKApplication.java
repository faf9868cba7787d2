/*
 * An Application subclass that sets up process-wide services before any activity starts. It
 * installs multidex, registers a network job creator with the job manager, and configures the
 * shared image loader with a disk-only cache. Each step catches its own failure, so a missing
 * library turns off that one feature without stopping the app from starting. A nested
 * lifecycle-callbacks class reports activity resume and pause to Adjust.
 */
package io.pelradex.sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.pelradex.sdk.network.NetworkJobCreator;
import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;
import io.pelradex.sdk.utils.images.cache.disk.LruDiskCache;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;

public class PelradexSDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install throws NoClassDefFoundError when the multidex library is absent, so the
        // app keeps starting and only logs an error.
        try {
            MultiDex.install(this);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Multi-Dex dependency not included! Please add 'compile 'com.android.support:multidex:1.0.3'' to your Gradle File if you want to use Multi-Dexing");
        }
    }

    @Override
    public void onCreate() {
        LoggingUtil.v("Called PelradexSDKApplication.onCreate()");
        try {
            // Class.forName initialises AsyncTask here, on the thread running onCreate and before
            // super.onCreate; any error is ignored so startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        super.onCreate();

        try {
            // Disable WorkManager as a job API
            JobConfig.setApiEnabled(JobApi.WORK_MANAGER, false);

            // The job manager is created only after WorkManager is disabled, so it chooses from
            // the remaining job APIs. If this fails, offline events are lost for this session
            // only.
            JobManager.create(this).addJobCreator(new NetworkJobCreator());
        } catch (Exception e) {
            LoggingUtil.e("Unable to create Job Manager. Offline events will not work for this session.");
        }

        initialiseImageLoader();
    }

    private void initialiseImageLoader() {
        try {
            // Images are cached on disk only, never in memory. RGB_565 uses 2 bytes per pixel
            // instead of 4, and IN_SAMPLE_INT decodes large images downsampled by whole-number
            // factors.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

            File cacheDir = StorageUtils.getCacheDirectory(this);
            // The cache limit is 100 * 1024 * 1024 = 104,857,600 bytes, after which
            // least-recently-used files are evicted.
            LruDiskCache diskCache = new LruDiskCache(cacheDir, new ImageFileNameGenerator(), 100 * 1024 * 1024);
            // Three worker threads load images, and LIFO order serves the most recent request
            // first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory().diskCache(diskCache)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Only resume and pause do any work, reporting to Adjust; the other callbacks are empty.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public AdjustLifecycleCallbacks() {
        }

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    }
}
