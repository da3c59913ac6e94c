/*
 * Main-thread follow-ups of the VIP QR payment, by mode. 2: creating the order failed, so the
 * create button is enabled again with its price label and the error is shown. 3: the order is
 * not paid yet (or the check failed), so while the order is open and the dialog is showing, the
 * status check runs again in 3 seconds.
 */
package app.ui;

import android.app.Dialog;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatButton;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;

public final class OrderRetryTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public AppCompatButton button;
    public VipPlanItem plan;
    public Exception error;
    public BooleanRef orderState;
    public Dialog dialog;
    public ObjectRef pollState;

    public OrderRetryTask(AppCompatButton button, VipPlanItem plan, MainActivity activity, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.plan = plan;
        this.error = error;
    }

    public OrderRetryTask(BooleanRef orderState, Dialog dialog, ObjectRef pollState, MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.orderState = orderState;
        this.dialog = dialog;
        this.pollState = pollState;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 2:
                this.button.setEnabled(true);
                this.button.setText("Tạo mã VietQR " + MainActivity.formatVnd(this.plan.priceVnd));
                Toast.makeText(mainActivity, "Lỗi tạo đơn: " + this.error.getMessage(), 1).show();
                return;
            default:
                if (this.orderState.element && this.dialog.isShowing()) {
                    mainActivity.mainHandler.postDelayed((Runnable) this.pollState.element, 3000L);
                }
                return;
        }
    }
}
