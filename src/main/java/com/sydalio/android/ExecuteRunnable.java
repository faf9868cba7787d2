/*
 * Runnable that passes the overlay, the visible views from DeviceInfo, the stored tag, positions
 * and callback to ScreenshotOverlay.runUpload. The views are read when run executes, not when the
 * runnable is built.
 */
package com.sydalio.android;

import java.util.List;

final class ExecuteRunnable implements Runnable {

    final ScreenshotOverlay overlay;
    final String tag;
    final List positions;
    final ResultCallback callback;

    ExecuteRunnable(ScreenshotOverlay overlay, String tag, List positions, ResultCallback callback) {
        this.overlay = overlay;
        this.tag = tag;
        this.positions = positions;
        this.callback = callback;
    }

    @Override
    public void run() {
        ScreenshotOverlay.runUpload(overlay, DeviceInfo.getVisibleViews(), this.tag, positions, callback);
    }
}
