package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import site.sysavex.browser.MobilePlayerActivity;

public final class ButtonTextClickListener implements View.OnClickListener {
    public final a3.a_2 action;
    public final b3.i buttonRef;
    public final a3.a_2 labelSupplier;

    public ButtonTextClickListener(a3.a_2 action, b3.i buttonRef, a3.a_2 labelSupplier) {
        this.action = action;
        this.buttonRef = buttonRef;
        this.labelSupplier = labelSupplier;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MobilePlayerActivity.DEFAULT_MODE;
        this.action.a();
        b3.i objectRef = this.buttonRef;
        AppCompatButton appCompatButton = (AppCompatButton) objectRef.b;
        if (appCompatButton != null) {
            appCompatButton.setText((CharSequence) this.labelSupplier.a());
        } else {
            b3.d.h("btn");
            throw null;
        }
    }
}
