/*
 * Gates one round of payment-status polling. When run on the handler, it starts a StatusPollTask
 * on the activity's executor, but only while the shared order flag is true and the dialog is still
 * showing. It schedules nothing itself, so polling stops here if either condition fails.
 */
package app.ui;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import site.sysavex.browser.MainActivity;

public final class PaymentPoller implements Runnable {
    public final BooleanRef orderState;
    public final Dialog dialog;
    public final MainActivity activity;
    public final ObjectRef holderState;
    public final ObjectRef bankState;
    public final TextView messageView;
    public final AppCompatButton actionButton;
    public final ObjectRef pollState;

    /**
     * Parameters come in this order: dialog, message view, button, order flag, then the holder,
     * bank and poll refs. QrPaymentLoader passes its waiting text and memo copy button in that
     * order.
     */
    public PaymentPoller(Dialog dialog, TextView textView, AppCompatButton appCompatButton, BooleanRef booleanRef, ObjectRef objectRef, ObjectRef objectRef2, ObjectRef objectRef3, MainActivity mainActivity) {
        this.orderState = booleanRef;
        this.dialog = dialog;
        this.activity = mainActivity;
        this.holderState = objectRef;
        this.bankState = objectRef2;
        this.messageView = textView;
        this.actionButton = appCompatButton;
        this.pollState = objectRef3;
    }

    @Override
    public final void run() {
        if (this.orderState.element && this.dialog.isShowing()) {
            this.activity.executor.execute(new StatusPollTask(this.dialog, this.messageView, this.actionButton, this.orderState, this.holderState, this.bankState, this.pollState, this.activity));
        }
    }
}
