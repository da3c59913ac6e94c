/*
 * Runnable that sends one player setting to the server through MobilePlayerActivity.api, passing
 * videoId, token and reason unchanged. Mode 0 calls setLanguage and every other mode calls
 * setMode. Errors from either call are caught and dropped, so the caller gets no result or failure
 * signal. The UI is not touched, which lets it run off the main thread.
 */
package app.ui;

import app.remote.ApiClient;
import runtime.Checks;
import site.sysavex.browser.MobilePlayerActivity;

public final class ApiCallTask implements Runnable {
    public final int mode;
    public final MobilePlayerActivity playerActivity;
    public final String videoId;
    public final String token;
    public final String reason;

    public ApiCallTask(MobilePlayerActivity playerActivity, String videoId, String token, String reason, int mode) {
        this.mode = mode;
        this.playerActivity = playerActivity;
        this.videoId = videoId;
        this.token = token;
        this.reason = reason;
    }

    @Override
    public final void run() {
        String reason = this.reason;
        String token = this.token;
        String videoId = this.videoId;
        MobilePlayerActivity playerActivity = this.playerActivity;
        // Any mode value other than 0, not only 1, reaches setMode.
        switch (this.mode) {
            case 0:
                int i = MobilePlayerActivity.STATE;
                // A missing api leads to Checks.throwUninitialized inside the try.
                try {
                    ApiClient apiClient = playerActivity.api;
                    if (apiClient != null) {
                        apiClient.setLanguage(videoId, token, reason);
                    } else {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                } catch (Exception unused) {
                }
                break;
            default:
                int i2 = MobilePlayerActivity.STATE;
                try {
                    ApiClient apiClient2 = playerActivity.api;
                    if (apiClient2 != null) {
                        apiClient2.setMode(videoId, token, reason);
                    } else {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                } catch (Exception unused2) {
                }
                break;
        }
    }
}
