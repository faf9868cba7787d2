/*
 * Ignores the result value, logs, and calls toggleOverlay on the stored overlay; the log names it
 * a gesture callback.
 */
package com.sydalio.android;

final class ToggleOverlayCallback implements ResultCallback<Object> {

    final ScreenshotOverlay overlay;

    ToggleOverlayCallback(ScreenshotOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onResult(Object result) {
        Logger.debug("Executing gesture callback - toggleOverlay");
        overlay.toggleOverlay();
    }
}
