/*
 * Switches the payment dialog from the QR panel back to the plan picker on click. It first passes
 * the shared order flag and ref to cancelPendingDismiss, then sets the detail layout to GONE and
 * the picker layout to VISIBLE.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import site.sysavex.browser.MainActivity;

public final class PickerToggleListener implements View.OnClickListener {
    public final LinearLayout detailLayout;
    public final LinearLayout pickerLayout;
    public final BooleanRef order;
    /**
     * QrPaymentLoader passes its pollState into this field.
     */
    public final ObjectRef holderState;
    public final MainActivity activity;

    public PickerToggleListener(LinearLayout linearLayout, LinearLayout linearLayout2, BooleanRef booleanRef, ObjectRef objectRef, MainActivity mainActivity) {
        this.detailLayout = linearLayout;
        this.pickerLayout = linearLayout2;
        this.order = booleanRef;
        this.holderState = objectRef;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.cancelPendingDismiss(this.order, this.holderState, this.activity);
        this.detailLayout.setVisibility(8);
        this.pickerLayout.setVisibility(0);
    }
}
