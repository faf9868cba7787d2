// Stand-in for the relocated material-dialogs DialogAction: which button of a dialog was pressed.
package io.pelradex.sdk.utils.dialog.internal;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
