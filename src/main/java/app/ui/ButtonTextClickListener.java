/*
 * Click listener that runs a supplied action and then sets the button's text to whatever the label
 * supplier returns. The button is read from a shared mutable holder at click time, so the holder
 * can be filled after the listener is created.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import site.sysavex.browser.MobilePlayerActivity;

public final class ButtonTextClickListener implements View.OnClickListener {
    public final Function0 action;
    public final Ref.ObjectRef buttonRef;
    public final Function0 labelSupplier;

    public ButtonTextClickListener(Function0 action, Ref.ObjectRef buttonRef, Function0 labelSupplier) {
        this.action = action;
        this.buttonRef = buttonRef;
        this.labelSupplier = labelSupplier;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MobilePlayerActivity.DEFAULT_MODE;
        // The action runs first, so the label supplier sees the state the action has just changed.
        this.action.invoke();
        Ref.ObjectRef objectRef = this.buttonRef;
        AppCompatButton appCompatButton = (AppCompatButton) objectRef.element;
        // If the holder is still empty at click time, the code throws the uninitialized-property
        // error named "btn" instead of skipping the relabel.
        if (appCompatButton != null) {
            appCompatButton.setText((CharSequence) this.labelSupplier.invoke());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btn");
            throw null;
        }
    }
}
