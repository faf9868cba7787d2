package com.sydalio.android;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final UploadResultCallback resultCallback;
    final String message;

    ShowToastRunnable(UploadResultCallback resultCallback, String message) {
        this.resultCallback = resultCallback;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public void run() {
        // A toast needs a Looper thread, which is why callers post this runnable via runOnUiThread.
        Toast.makeText(this.resultCallback.uploadClickListener.overlay.hostContext.getApplicationContext(), this.message, Toast.LENGTH_SHORT).show();
    }
}
