/*
 * The OTP resend countdown on btnMobSendOtp: each run takes one second off the counter and shows
 * it ("44s"), then runs again a second later on mainHandler. At zero the button is enabled again
 * with its label and the activity's countdown is cleared.
 */
package tasks;

import android.widget.TextView;
import kotlin.jvm.internal.Ref.IntRef;
import site.sysavex.browser.MainActivity;

public final class CountdownTask implements Runnable {
    public final IntRef counter;
    public final int mode;
    public final MainActivity activity;

    public CountdownTask(IntRef counter, int mode, MainActivity activity) {
        this.counter = counter;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        TextView button = mainActivity.btnMobSendOtp;
        if (button == null) {
            return;
        }
        this.counter.element--;
        if (this.counter.element > 0) {
            button.setText(this.counter.element + "s");
            mainActivity.mainHandler.postDelayed(this, 1000L);
        } else {
            button.setEnabled(true);
            button.setText("Gửi OTP");
            mainActivity.countdown = null;
        }
    }
}
