/*
 * Builds and shows the draft-mode dialog from the sydalio_login layout in the draftModeDialog's
 * context. The title follows the overlay's current draftMode flag. The OK button gets a
 * ConfirmClickListener and the abort button a DismissClickListener, both bound to this dialog.
 */
package com.sydalio.android;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

final class ShowDraftDialogRunnable implements Runnable {

    final ScreenshotOverlay.DraftModeDialog draftModeDialog;

    ShowDraftDialogRunnable(ScreenshotOverlay.DraftModeDialog draftModeDialog) {
        this.draftModeDialog = draftModeDialog;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(draftModeDialog.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sydalio_login);

        TextView title = (TextView) dialog.findViewById(R.id.sydalio_pin_title);
        if (draftModeDialog.overlay.draftMode) {
            title.setText("Disable Draft Mode");
        } else {
            title.setText("Enable Draft Mode");
        }

        Button confirmButton = (Button) dialog.findViewById(R.id.sydalio_button_ok);
        confirmButton.setOnClickListener(new ConfirmClickListener(this, dialog));

        Button dismissButton = (Button) dialog.findViewById(R.id.sydalio_button_abort);
        dismissButton.setOnClickListener(new DismissClickListener(this, dialog));

        // updateDraftMode runs only after the title was picked from the draftMode value read
        // above.
        draftModeDialog.overlay.updateDraftMode();
        dialog.show();
        // The window exists once show has run; this asks for the soft keyboard to appear with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
