/*
 * Closes the draft-mode dialog when its abort button is clicked; ShowDraftDialogRunnable creates
 * one per dialog and attaches it to that button.
 */
package com.sydalio.android;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final ShowDraftDialogRunnable showDraftDialogRunnable;
    final Dialog dialog;

    DismissClickListener(ShowDraftDialogRunnable showDraftDialogRunnable, Dialog dialog) {
        this.showDraftDialogRunnable = showDraftDialogRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
