/*
 * Connects the player's seek bar to MobilePlayerActivity. While the user drags, it previews the
 * target time, raises the seeking flag that pauses PlayerTicker's label and progress updates, and
 * cancels the pending hide of the on-screen display. On release it seeks and schedules the hide
 * again.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import runtime.Checks;

import site.sysavex.browser.MobilePlayerActivity;

public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MobilePlayerActivity activity;

    public SeekListener(MobilePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags update the label; setProgress calls from the ticker arrive with false
        // and are ignored. Progress 250 of 1000 on a 120 s video shows 30 s.
        if (z) {
            int stage = MobilePlayerActivity.DEFAULT_STAGE;
            MobilePlayerActivity mobilePlayerActivity = this.activity;
            double durationSec = mobilePlayerActivity.getDurationSec();
            if (durationSec > 0.0d) {
                TextView textView = mobilePlayerActivity.tvPos;
                if (textView != null) {
                    textView.setText(MobilePlayerActivity.formatTime((i / 1000.0) * durationSec));
                } else {
                    Checks.throwUninitialized("tvPos");
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        mobilePlayerActivity.seeking = true;
        mobilePlayerActivity.handler.removeCallbacks(mobilePlayerActivity.hideOsdRunnable);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        mobilePlayerActivity.seeking = false;
        double durationSec = mobilePlayerActivity.getDurationSec();
        // A zero duration skips the seek, but seeking is cleared and the hide is rescheduled
        // either way.
        if (durationSec > 0.0d && seekBar != null) {
            mobilePlayerActivity.seekTo((seekBar.getProgress() / 1000.0) * durationSec);
        }
        mobilePlayerActivity.scheduleOsdHide();
    }
}
