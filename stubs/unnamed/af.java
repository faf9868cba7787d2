// Stand-in for the obfuscated Universal Image Loader DisplayImageOptions and its Builder (a_2).
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class af {
    final DisplayImageOptions options;

    private af(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 a(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public a_2 a(ap scaleType) {
            builder.imageScaleType(scaleType.type);
            return this;
        }

        public af a() {
            return new af(builder.build());
        }
    }
}
