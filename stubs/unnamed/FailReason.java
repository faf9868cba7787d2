// Stand-in for the relocated Universal Image Loader FailReason.
package unnamed;

import com.nostra13.universalimageloader.core.assist.FailReason.FailType;

public class FailReason {
    private final FailType type;

    FailReason(FailType type) {
        this.type = type;
    }

    public FailType getType() {
        return type;
    }
}
