/*
 * Connects an ExoPlayer's events to MobilePlayerActivity: it keeps the play button label in step,
 * applies a pending seek once the media is ready and starts the next item when playback ends.
 * Errors are handled in a fixed order: one proxy retry for an http stream, then marking the
 * failing URL and active server as failed, then an automatic server switch, and only when that
 * also fails a message plus the server menu. The proxyTried flag and startTimeSec live on the
 * activity and are changed here.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Iterator;

import kotlin.text.StringsKt;
import runtime.Checks;
import site.sysavex.browser.MobilePlayerActivity;
import util.HashUtil;

public final class PlayerEventListener implements Player.Listener {
    public final MobilePlayerActivity activity;
    public final ExoPlayer player;

    public PlayerEventListener(MobilePlayerActivity mobilePlayerActivity, ExoPlayer exoPlayer) {
        this.activity = mobilePlayerActivity;
        this.player = exoPlayer;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        // The label follows the player's real playing state, so it also changes when playback
        // stops on its own.
        TextView textView = this.activity.btnPlay;
        if (textView != null) {
            textView.setText(isPlaying ? "Tạm dừng" : "Phát");
        } else {
            Checks.throwUninitialized("btnPlay");
            throw null;
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int state) {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        // State 3 is Player.STATE_READY; the seek waits for it so the position is applied to
        // loaded media.
        if (state == 3) {
            double seekSec = mobilePlayerActivity.startTimeSec;
            // Seeks of 2 seconds or less are ignored and the value is left as it is; e.g. 90.5
            // seeks to 90500 ms and is then reset to 0 so it runs once.
            if (seekSec > 2.0d) {
                this.player.seekTo((long) (seekSec * 1000.0d));
                mobilePlayerActivity.startTimeSec = 0.0d;
                return;
            }
        }
        // State 4 is Player.STATE_ENDED.
        if (state == 4) {
            MobilePlayerActivity.tryAutoNext(mobilePlayerActivity);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        Checks.checkParameterNotNull("error", playbackException);
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        // First failure on an http stream: retry once through the proxy
        if (!mobilePlayerActivity.proxyTried && StringsKt.startsWith(mobilePlayerActivity.videoUrl, "http", false)) {
            mobilePlayerActivity.proxyTried = true;
            TextView textView = mobilePlayerActivity.tvStatus;
            if (textView == null) {
                Checks.throwUninitialized("tvStatus");
                throw null;
            }
            textView.setText("Đang chuyển luồng dự phòng qua Proxy...");
            // The true argument asks loadDirectStream for the proxy path on the same URL.
            mobilePlayerActivity.loadDirectStream(mobilePlayerActivity.videoUrl, true);
            return;
        }
        mobilePlayerActivity.markServerFailed(mobilePlayerActivity.videoUrl);
        SeriesInfo seriesInfo = mobilePlayerActivity.seriesInfo;
        if (seriesInfo != null) {
            // Only the first server marked active is taken; if none is active, only the current
            // URL is marked failed.
            Iterator it = seriesInfo.servers.iterator();
            Object found;
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                found = it.next();
                if (((ServerItem) found).active) {
                    break;
                }
            }
            ServerItem serverItem = (ServerItem) found;
            if (serverItem != null) {
                mobilePlayerActivity.markServerFailed(serverItem.url);
            }
        }
        // A true result means another server was started, so no error is shown.
        if (mobilePlayerActivity.autoSwitchServer("Server lỗi (" + playbackException.getErrorCodeName() + ")")) {
            return;
        }
        String message = HashUtil.concat("Tất cả server đều lỗi (", playbackException.getErrorCodeName(), ") — hãy đổi Server hoặc Mở trong Bắt link");
        TextView textView2 = mobilePlayerActivity.tvStatus;
        if (textView2 == null) {
            Checks.throwUninitialized("tvStatus");
            throw null;
        }
        textView2.setText(message);
        // A duration of 1 is Toast.LENGTH_LONG, and the same text also stays in the status line.
        Toast.makeText(mobilePlayerActivity, message, 1).show();
        mobilePlayerActivity.setOsdVisible(true);
        // The controls are made visible so the user can pick a server by hand.
        mobilePlayerActivity.showServerMenu(true);
    }
}
