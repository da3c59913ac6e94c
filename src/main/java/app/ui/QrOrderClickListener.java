/*
 * Starts creation of a VietQR payment order for the chosen VIP plan when its button is tapped. All
 * dialog views and shared refs are forwarded unchanged to a QrPaymentLoader on the activity's
 * background executor, so network work stays off the main thread.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;

public final class QrOrderClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LinearLayout contentLayout;
    public final LinearLayout footerLayout;
    public final AppCompatButton button;
    public final BooleanRef flagRef;
    public final ObjectRef resultRef;
    public final ObjectRef requestRef;
    public final ObjectRef dataRef;
    public final Dialog dialog;
    /**
     * The selected plan, passed as is to the loader.
     */
    public final VipPlanItem request;
    public final String userName;

    public QrOrderClickListener(Dialog dialog, LinearLayout contentLayout, LinearLayout footerLayout, AppCompatButton button, BooleanRef flagRef, ObjectRef resultRef, ObjectRef requestRef, ObjectRef dataRef, String userName, MainActivity activity, VipPlanItem request) {
        this.activity = activity;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.button = button;
        this.flagRef = flagRef;
        this.resultRef = resultRef;
        this.requestRef = requestRef;
        this.dataRef = dataRef;
        this.dialog = dialog;
        this.userName = userName;
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_STYLE;
        // The button is disabled before the job is queued, so repeated taps cannot start a second
        // order while the first is being created.
        this.button.setEnabled(false);
        this.button.setText("Đang tạo đơn VietQR...");
        Executor executor = this.activity.executor;
        // Constructor arguments keep the same order as this listener's own, so each ref reaches
        // the loader in the same position.
        executor.execute(new QrPaymentLoader(this.dialog, this.contentLayout, this.footerLayout, this.button, this.flagRef, this.resultRef, this.requestRef, this.dataRef, this.userName, this.activity, this.request));
    }
}
