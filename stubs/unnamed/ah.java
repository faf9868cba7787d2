// Stand-in for the obfuscated Universal Image Loader ImageLoaderConfiguration and its Builder (a_2).
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ah {
    final ImageLoaderConfiguration configuration;

    private ah(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a_2 a(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public a_2 a(as order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        public a_2 a(af options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public ah b() {
            return new ah(builder.build());
        }
    }
}
