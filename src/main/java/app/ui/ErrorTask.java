/*
 * Runnable that reports an exception to the user on MainActivity, with mode choosing the wording
 * and which views are reset. It touches views and toasts, so it must run on the main thread. Each
 * branch reads the exception message, several substituting fixed text when it is null. The OTP and
 * login branches re-enable their buttons and show the message in tvMobAuthErr in red, the download
 * branch hides the progress view, and one branch may also open the VIP purchase dialog.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.text.StringsKt;
import runtime.Checks;
import site.sysavex.browser.MainActivity;

public final class ErrorTask implements Runnable {
    public final int mode;
    public final Exception error;
    public final MainActivity activity;

    /**
     * This two-argument constructor always selects mode 2, and its argument order, error then
     * activity, is the reverse of the three-argument constructor.
     */
    public ErrorTask(Exception error, MainActivity activity) {
        this.mode = 2;
        this.error = error;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Throwable th = this.error;
        switch (this.mode) {
            case 0:
                int i = MainActivity.DEFAULT_STAGE;
                // String.valueOf turns a null message into the text null instead of failing.
                Toast.makeText(mainActivity, String.valueOf(th.getMessage()), 1).show();
                break;
            case 1:
                View view = mainActivity.pbMobApkDl;
                if (view == null) {
                    Checks.throwUninitialized("pbMobApkDl");
                    throw null;
                }
                // 8 is View.GONE, hiding the download progress; the update button is re-enabled so
                // the check can be retried.
                view.setVisibility(8);
                TextView textView = mainActivity.btnMobCheckUpdate;
                if (textView == null) {
                    Checks.throwUninitialized("btnMobCheckUpdate");
                    throw null;
                }
                textView.setEnabled(true);
                Toast.makeText(mainActivity, "Lỗi tải APK: " + th.getMessage(), 1).show();
                break;
            case 2:
                int i2 = MainActivity.DEFAULT_STAGE;
                String message = th.getMessage();
                if (message == null) {
                    message = "Không thể lưu phim.";
                }
                Toast.makeText(mainActivity, message, 1).show();
                // The purchase dialog opens when the message contains any of the three markers; a
                // message mentioning VIP triggers it. The null fallback text contains none of them
                // and does not.
                if (StringsKt.contains(message, "tối đa", false) || StringsKt.contains(message, "VIP", false) || StringsKt.contains(message, "Free", false)) {
                    mainActivity.showVipPurchaseDialog();
                }
                break;
            case 3:
                TextView textView2 = mainActivity.btnMobSendOtp;
                if (textView2 == null) {
                    Checks.throwUninitialized("btnMobSendOtp");
                    throw null;
                }
                textView2.setEnabled(true);
                TextView textView3 = mainActivity.tvMobAuthErr;
                if (textView3 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                // Red here contrasts with the green that ActivityTask mode 1 uses on the same view
                // for its success notice.
                textView3.setTextColor(Color.parseColor("#F87171"));
                TextView textView4 = mainActivity.tvMobAuthErr;
                if (textView4 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                String message2 = th.getMessage();
                // A null message falls back to fixed text, so the error view never shows null.
                if (message2 == null) {
                    message2 = "Không gửi được mã OTP.";
                }
                textView4.setText(message2);
                TextView textView5 = mainActivity.tvMobAuthErr;
                if (textView5 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                textView5.setVisibility(0);
                break;
            case 4:
                View view2 = mainActivity.btnMobAuthSubmit;
                if (view2 == null) {
                    Checks.throwUninitialized("btnMobAuthSubmit");
                    throw null;
                }
                // Re-enabling submit lets the user try again after the failure.
                view2.setEnabled(true);
                TextView textView7 = mainActivity.tvMobAuthErr;
                if (textView7 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                textView7.setTextColor(Color.parseColor("#F87171"));
                TextView textView8 = mainActivity.tvMobAuthErr;
                if (textView8 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                String message3 = th.getMessage();
                if (message3 == null) {
                    message3 = "Đăng nhập thất bại.";
                }
                textView8.setText(message3);
                TextView textView9 = mainActivity.tvMobAuthErr;
                if (textView9 == null) {
                    Checks.throwUninitialized("tvMobAuthErr");
                    throw null;
                }
                textView9.setVisibility(0);
                break;
            case 5:
                int i3 = MainActivity.DEFAULT_STAGE;
                String message4 = th.getMessage();
                Toast.makeText(mainActivity, message4 == null ? "Không thể xóa tài khoản." : message4, 1).show();
                break;
            case 6:
                TextView textView10 = mainActivity.tvHomeStatus;
                if (textView10 == null) {
                    Checks.throwUninitialized("tvHomeStatus");
                    throw null;
                }
                // String concatenation prints a null message as null, so this branch can show the
                // prefix followed by null.
                textView10.setText("Lỗi: " + th.getMessage());
                Toast.makeText(mainActivity, "Lỗi: " + th.getMessage(), 1).show();
                break;
            default:
                int i4 = MainActivity.DEFAULT_STAGE;
                Toast.makeText(mainActivity, String.valueOf(th.getMessage()), 1).show();
                break;
        }
    }

    /**
     * Lets the caller pick any mode; values outside 0 to 6 reach the default branch, which behaves
     * like mode 0.
     */
    public ErrorTask(MainActivity activity, Exception error, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.error = error;
    }
}
