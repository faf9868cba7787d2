// Stand-in for the relocated image cache's file-name generator: hands on to Universal Image
// Loader's own Md5FileNameGenerator (one file name per image URL).
package io.pelradex.sdk.utils.images.cache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class ImageFileNameGenerator extends Md5FileNameGenerator {
}
