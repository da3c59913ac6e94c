/*
 * Handles a button in an episode dialog: it dismisses the dialog, then acts on the stored episode
 * index in the player activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import site.sysavex.browser.MobilePlayerActivity;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    public final MobilePlayerActivity activity;
    public final int index;

    public DialogButtonClickListener(AlertDialog dialog, MobilePlayerActivity activity, int index, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        MobilePlayerActivity activity = this.activity;
        Dialog dialog = this.dialog;
        // Mode 0 selects the server at index, and every other mode selects the episode at
        // index. In both branches the dialog is dismissed before the activity call.
        switch (mode) {
            case 0:
                dialog.dismiss();
                activity.selectServer(index, false);
                break;
            default:
                dialog.dismiss();
                activity.selectEpisode(index);
                break;
        }
    }
}
