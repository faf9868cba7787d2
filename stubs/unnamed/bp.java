// Stand-in for the obfuscated Universal Image Loader StorageUtils.
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class bp {
    public static File a(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}
