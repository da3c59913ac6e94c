/*
 * Closing the dialog this listener is attached to hands the three references captured at
 * construction to MainActivity.cancelPendingDismiss, which does all the work; the listener keeps
 * no state of its own.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;

public final class VideoDismissListener implements DialogInterface.OnDismissListener {

    public final BooleanRef state;
    public final ObjectRef config;
    public final MainActivity activity;

    public VideoDismissListener(BooleanRef state, ObjectRef config, MainActivity activity) {
        this.state = state;
        this.config = config;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainActivity.cancelPendingDismiss(state, config, activity);
    }
}
