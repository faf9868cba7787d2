package com.sydalio.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of the translator overlay; screenshots leave its window out.
 */
final class ALOverlay extends FrameLayout {

    /**
     * Built only from code; ScreenshotOverlay inflates its layout straight into this view.
     */
    ALOverlay(Context context) {
        super(context);
    }
}
