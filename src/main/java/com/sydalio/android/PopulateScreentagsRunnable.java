/*
 * Replaces the entries of the screen-tag spinner in the overlay view with the loaded tags;
 * ScreentagsCallback posts it to the UI thread.
 */
package com.sydalio.android;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

class PopulateScreentagsRunnable implements Runnable {
    final ScreentagsCallback screentagsCallback;
    final List screentags;

    PopulateScreentagsRunnable(ScreentagsCallback screentagsCallback, List screentags) {
        this.screentagsCallback = screentagsCallback;
        this.screentags = screentags;
    }

    @Override // java.lang.Runnable
    public void run() {
        Spinner screenGroupSpinner = (Spinner) this.screentagsCallback.overlay.overlayView.findViewById(R.id.sydalio_spinner_screentag_select);
        // Assumes the spinner already has an ArrayAdapter. Clearing first drops earlier tags, and
        // the adds keep the list's order.
        ArrayAdapter<String> adapter = (ArrayAdapter) screenGroupSpinner.getAdapter();
        adapter.clear();
        for (String tag : (List<String>) this.screentags) {
            adapter.add(tag);
        }
    }
}
