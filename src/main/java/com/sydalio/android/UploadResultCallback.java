/*
 * Turns an upload outcome into a message, logs it, and posts a ShowToastRunnable through the
 * overlay's runOnUiThread so the toast is shown on the UI thread.
 */
package com.sydalio.android;

class UploadResultCallback implements ResultCallback<Boolean> {
    final UploadClickListener uploadClickListener;
    final String tag;

    UploadResultCallback(UploadClickListener uploadClickListener, String tag) {
        this.uploadClickListener = uploadClickListener;
        this.tag = tag;
    }

    private void showUploadResult(Boolean uploaded) {
        String uploadResult;
        if (uploaded.booleanValue()) {
            uploadResult = "Successfully uploaded screenshot for tag: " + this.tag + "!";
        } else {
            uploadResult = "Failed to upload screenshot!";
        }
        Logger.debug(uploadResult);
        ScreenshotOverlay.runOnUiThread(this.uploadClickListener.overlay, new ShowToastRunnable(this, uploadResult));
    }

    @Override // com.sydalio.android.ResultCallback
    public void onResult(Boolean uploaded) {
        String uploadResult;
        // On success the message names the tag, e.g. tag "home" gives "Successfully uploaded
        // screenshot for tag: home!"; a null tag prints as "null".
        if (uploaded.booleanValue()) {
            uploadResult = "Successfully uploaded screenshot for tag: " + this.tag + "!";
        } else {
            uploadResult = "Failed to upload screenshot!";
        }
        Logger.debug(uploadResult);
        ScreenshotOverlay.runOnUiThread(this.uploadClickListener.overlay, new ShowToastRunnable(this, uploadResult));
    }
}
