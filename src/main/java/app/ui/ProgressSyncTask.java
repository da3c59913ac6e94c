/*
 * Sends one heartbeat for a playback session with the position captured when the task was built.
 * Any failure, including a missing api, is swallowed, so a lost heartbeat neither reaches the
 * player nor stops later ones.
 */
package app.ui;

import app.remote.ApiClient;
import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class ProgressSyncTask implements Runnable {
    public final MobilePlayerActivity activity;
    public final String sessionId;
    public final String sessionToken;
    public final double positionSec;

    public ProgressSyncTask(MobilePlayerActivity mobilePlayerActivity, String str, String str2, double d) {
        this.activity = mobilePlayerActivity;
        this.sessionId = str;
        this.sessionToken = str2;
        this.positionSec = d;
    }

    @Override
    public final void run() {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        String str = this.sessionId;
        String str2 = this.sessionToken;
        double d = this.positionSec;
        int i = MobilePlayerActivity.DEFAULT_STAGE;
        try {
            ApiClient api = mobilePlayerActivity.api;
            if (api == null) {
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            // "true ^ isPlayingNow()" is a logical not: false while playing and true while paused.
            // Unlike the position, it is read when the task runs, not when it was created.
            api.sendHeartbeat(str, str2, d, true, true ^ mobilePlayerActivity.isPlayingNow());
        } catch (Exception unused) {
        }
    }
}
