/*
 * Receives the tag list from LoadScreentagsTask on its background thread. When the list is
 * non-null and the overlay view exists, it posts a PopulateScreentagsRunnable to the UI thread;
 * otherwise it only logs.
 */
package com.sydalio.android;

import java.util.List;

final class ScreentagsCallback implements ResultCallback<List<String>> {

    final ScreenshotOverlay overlay;

    ScreentagsCallback(ScreenshotOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onResult(List<String> screentags) {
        // A null list gives a null size, so the debug line prints in both cases.
        Integer screentagCount = screentags != null ? Integer.valueOf(screentags.size()) : null;
        Logger.debug("loadScreentags result %s, size %s", screentags, screentagCount);
        if (screentags == null) {
            Logger.debug("Screen Tag List returned null!");
        } else if (overlay.overlayView == null) {
            Logger.debug("Overlay not found!");
        } else {
            ScreenshotOverlay.runOnUiThread(overlay, new PopulateScreentagsRunnable(this, screentags));
        }
    }
}
