// Stand-in for the obfuscated Universal Image Loader QueueProcessingType.
package unnamed;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum as {
    LIFO(QueueProcessingType.LIFO);

    final QueueProcessingType type;

    as(QueueProcessingType type) {
        this.type = type;
    }
}
