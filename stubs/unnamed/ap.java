// Stand-in for the obfuscated Universal Image Loader ImageScaleType.
package unnamed;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum ap {
    IN_SAMPLE_INT(ImageScaleType.IN_SAMPLE_INT);

    final ImageScaleType type;

    ap(ImageScaleType type) {
        this.type = type;
    }
}
