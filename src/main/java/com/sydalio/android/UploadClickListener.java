/*
 * On click, reads the selected screen tag from the overlay's spinner and asks the overlay to
 * upload a screenshot with it. It passes null positions and an UploadResultCallback that reports
 * the result using that tag.
 */
package com.sydalio.android;

import android.view.View;
import android.widget.Spinner;

class UploadClickListener implements View.OnClickListener {
    final ScreenshotOverlay overlay;

    UploadClickListener(ScreenshotOverlay overlay) {
        this.overlay = overlay;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Spinner screenGroupSpinner = (Spinner) this.overlay.overlayView.findViewById(R.id.sydalio_spinner_screentag_select);
        String selectedTag = null;
        // An empty spinner has no selection, so a null tag is passed on.
        if (screenGroupSpinner.getSelectedItem() != null) {
            selectedTag = (String) screenGroupSpinner.getSelectedItem();
        }
        this.overlay.uploadScreenshot(selectedTag, null, new UploadResultCallback(this, selectedTag));
    }
}
