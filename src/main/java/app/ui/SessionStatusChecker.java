/*
 * Runs one heartbeat-and-status round for the player session on the executor. PlayerTicker mode 0
 * starts it and passes itself as retry. The round sends a heartbeat with the current position,
 * then fetches the session status with the token in an X-Session-Token header and hands the
 * response to parseSubtitles. After success or most failures it reposts the ticker after 1.1 s,
 * which closes the loop; a 401 or 404 ends the loop instead.
 */
package app.ui;

import android.os.Handler;

import kotlin.Pair;
import app.remote.ApiClient;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import runtime.Checks;

import site.sysavex.browser.MobilePlayerActivity;

public final class SessionStatusChecker implements Runnable {
    public final MobilePlayerActivity activity;
    public final String sessionId;
    public final String sessionToken;
    public final double position;
    /**
     * True when the player was not playing at the moment PlayerTicker built this task.
     */
    public final boolean flag;
    public final PlayerTicker retry;

    public SessionStatusChecker(MobilePlayerActivity activity, String sessionId, String sessionToken, double position, boolean flag, PlayerTicker retry) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
        this.position = position;
        this.flag = flag;
        this.retry = retry;
    }

    @Override
    public final void run() {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        final Handler handler = mobilePlayerActivity.handler;
        String string = this.sessionId;
        String string2 = this.sessionToken;
        double d2 = this.position;
        try {
            ApiClient apiClient = mobilePlayerActivity.api;
            if (apiClient == null) {
                Checks.throwUninitialized("api");
                throw null;
            }
            apiClient.sendHeartbeat(string, string2, d2, false, this.flag);
            ApiClient apiClient2 = mobilePlayerActivity.api;
            if (apiClient2 == null) {
                Checks.throwUninitialized("api");
                throw null;
            }
            String path = "/api/session/" + ApiClient.urlEncode(string) + "/status";
            mobilePlayerActivity.parseSubtitles(ApiClient.getJson(apiClient2, path, null, MapsKt.mapOf(new Pair("X-Session-Token", (String) string2)), 2));
        } catch (Exception e) {
            String message = e.getMessage();
            // Failures are told apart only by the exception message. A message containing "401" or
            // "404" posts PlayerUiTask mode 5 and schedules no retry; a null message or any other
            // error retries after 1100 ms.
            if ((message == null || !StringsKt.contains(message, "401", false)) && ((message = e.getMessage()) == null || !StringsKt.contains(message, "404", false))) {
                handler.postDelayed(this.retry, 1100L);
            } else {
                handler.post(new PlayerUiTask(mobilePlayerActivity, 5));
            }
            return;
        }
        handler.postDelayed(this.retry, 1100L);
    }
}
