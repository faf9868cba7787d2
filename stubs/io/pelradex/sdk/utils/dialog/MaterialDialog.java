// Stand-in for the relocated material-dialogs MaterialDialog, over android.app.AlertDialog.
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    final AlertDialog alertDialog;

    MaterialDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
