// Stand-in for the relocated Universal Image Loader ImageLoader: hands on to the real singleton.
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void clearDiskCache() {
        loader.clearDiskCache();
    }

    public Bitmap loadImageSync(String uri) {
        return loader.loadImageSync(uri);
    }

    public DiskCache getDiskCacheFiles() {
        return loader.getDiskCache();
    }

    public void loadImage(String uri, final ImageLoadingListener listener) {
        loader.loadImage(uri, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason.getType()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}
