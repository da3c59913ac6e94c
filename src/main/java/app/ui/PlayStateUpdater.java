/*
 * Carries one playback snapshot (playing flag, position and duration in seconds) into
 * MobilePlayerActivity's fields and sets the play button's label to match. YoutubePlayerBridge
 * posts instances to the activity's handler, so the view is not touched inside the JavaScript
 * bridge call.
 */
package app.ui;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class PlayStateUpdater implements Runnable {

    public PlayStateUpdater(MobilePlayerActivity activity, boolean playing, double posSec, double durSec) {
        this.activity = activity; this.playing = playing; this.posSec = posSec; this.durSec = durSec;
    }
    public final MobilePlayerActivity activity;
    public final boolean playing;
    public final double posSec;
    public final double durSec;

    @Override
    public final void run() {
        this.activity.ytPlaying = this.playing;
        this.activity.ytPosSec = this.posSec;
        this.activity.ytDurSec = this.durSec;
        TextView textView = this.activity.btnPlay;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnPlay");
            throw null;
        }
        textView.setText(this.playing ? "Tạm dừng" : "Phát");
    }
}
