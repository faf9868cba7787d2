package com.sydalio.android;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Switches draft mode and closes the dialog when the key typed in is the app's; otherwise the
 * field says the key is wrong and the dialog stays.
 */
final class ConfirmClickListener implements View.OnClickListener {

    final ShowDraftDialogRunnable showDraftDialogRunnable;
    final Dialog dialog;

    ConfirmClickListener(ShowDraftDialogRunnable showDraftDialogRunnable, Dialog dialog) {
        this.showDraftDialogRunnable = showDraftDialogRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The overlay is reached through the dialog holder, so the toggle acts on the overlay
        // whose button was long-pressed.
        ScreenshotOverlay overlay = showDraftDialogRunnable.draftModeDialog.overlay;
        TextView key = (TextView) dialog.findViewById(R.id.sydalio_password);
        // Exact, case-sensitive match with the key from the settings.
        if (key.getText().toString().equals(overlay.config.secretKey)) {
            // Each correct entry flips the mode, so entering the key again turns draft mode back
            // off.
            overlay.draftMode = !overlay.draftMode;
            overlay.updateDraftMode();
            dialog.dismiss();
        } else {
            key.setError(dialog.getContext().getString(R.string.ID_SYDALIO_WRONG_PIN));
        }
    }
}
