/*
 * Receives player callbacks from page JavaScript. Because JavascriptInterface methods run off the
 * UI thread, it only posts Runnables to the activity's handler: a PlayStateUpdater for progress,
 * or a PlayerUiTask with code 6 for the end event.
 */
package app.ui;

import android.webkit.JavascriptInterface;

import site.sysavex.browser.MobilePlayerActivity;

public final class YoutubePlayerBridge {

    public YoutubePlayerBridge(MobilePlayerActivity activity) { this.activity = activity; }
    public final MobilePlayerActivity activity;

    @JavascriptInterface
    public final void onYtProgress(boolean playing, double posSec, double durSec) {
        this.activity.handler.post(new PlayStateUpdater(this.activity, playing, posSec, durSec));
    }

    @JavascriptInterface
    public final void onYtEnded() {
        this.activity.handler.post(new PlayerUiTask(this.activity, 6));
    }
}
