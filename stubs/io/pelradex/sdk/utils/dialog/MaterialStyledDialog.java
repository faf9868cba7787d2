// Stand-in for the relocated MaterialStyledDialogs dialog (a header image, a title, a description
// and up to three buttons), over android.app.AlertDialog.
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private int headerDrawable;
        private boolean autoDismiss = true;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private MaterialDialog.SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderDrawable(int headerDrawable) {
            this.headerDrawable = headerDrawable;
            return this;
        }

        /**
         * With autoDismiss off, a button press leaves the dialog open; the callback dismisses it.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * The stand-in shows the dialog with the platform's own animation.
         */
        public Builder withDialogAnimation(boolean withAnimation) {
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(description);
            // The header image becomes the title icon, not a header banner.
            if (headerDrawable != 0)
                builder.setIcon(headerDrawable);
            if (positiveText != null)
                builder.setPositiveButton(positiveText, null);
            if (negativeText != null)
                builder.setNegativeButton(negativeText, null);
            if (neutralText != null)
                builder.setNeutralButton(neutralText, null);

            final MaterialDialog dialog = new MaterialDialog(builder.show());
            // The buttons get their listeners after show, so that a press only dismisses the
            // dialog when autoDismiss is on.
            listen(dialog, DialogInterface.BUTTON_POSITIVE, DialogAction.POSITIVE, onPositive);
            listen(dialog, DialogInterface.BUTTON_NEGATIVE, DialogAction.NEGATIVE, onNegative);
            listen(dialog, DialogInterface.BUTTON_NEUTRAL, DialogAction.NEUTRAL, onNeutral);
            return dialog;
        }

        private void listen(final MaterialDialog dialog, int whichButton, final DialogAction action, final MaterialDialog.SingleButtonCallback callback) {
            Button button = dialog.alertDialog.getButton(whichButton);
            if (button == null)
                return;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onClick(dialog, action);
                    if (autoDismiss)
                        dialog.dismiss();
                }
            });
        }
    }
}
