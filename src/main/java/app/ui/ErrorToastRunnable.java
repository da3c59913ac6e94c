/*
 * Runnable that reports a caught exception on the player activity in one of two ways, chosen by
 * mode. Mode 0 shows a long toast with the exception message. Any other mode switches the AI
 * feature off, refreshes its button, writes the error into the status line and also shows a toast.
 * It touches views, so it has to run on the UI thread.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class ErrorToastRunnable implements Runnable {
    public final int mode;
    public final MobilePlayerActivity activity;
    public final Exception error;

    public ErrorToastRunnable(MobilePlayerActivity mobilePlayerActivity, Exception exc, int mode) {
        this.mode = mode;
        this.activity = mobilePlayerActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exception exc = this.error;
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = MobilePlayerActivity.DEFAULT_MODE;
                String message = exc.getMessage();
                // getMessage can return null; in that case a fixed fallback text is shown instead.
                if (message == null) {
                    message = "Không thể lưu phim.";
                }
                Toast.makeText(mobilePlayerActivity, message, 1).show();
                break;
            default:
                // The flag is cleared before updateAiButton so the button shows the off state.
                mobilePlayerActivity.aiEnabled = false;
                mobilePlayerActivity.updateAiButton();
                TextView textView = mobilePlayerActivity.tvStatus;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                    throw null;
                }
                // Unlike mode 0, there is no fallback here: a null message is joined into the text
                // as "null".
                textView.setText("Lỗi bật LT AI: " + exc.getMessage());
                Toast.makeText(mobilePlayerActivity, "Lỗi: " + exc.getMessage(), 1).show();
                break;
        }
    }
}
