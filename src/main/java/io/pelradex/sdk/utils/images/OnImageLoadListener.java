/*
 * Image callbacks: a loaded image's local path with its context, a failure with an error code, and
 * the end of preloading.
 */
package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnImageLoadListener {
    void ImageLoadSuccess(String localPath, ImageContext imageContext);

    void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);

    void ImagePreLoadingCompleted();
}
