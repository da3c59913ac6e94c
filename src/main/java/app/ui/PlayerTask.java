/*
 * Runnable for MobilePlayerActivity whose mode picks between ending a session and handling a
 * failed server. Modes 0, 1 and 2 all call api.stopSession with videoId and message. Every other
 * mode marks the server for videoId as failed and shows message to the user only when
 * autoSwitchServer declines. That last branch touches views, so it has to run on the main thread.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import app.remote.ApiClient;
import runtime.Checks;
import site.sysavex.browser.MobilePlayerActivity;

public final class PlayerTask implements Runnable {
    public final int mode;
    public final MobilePlayerActivity playerActivity;
    public final String videoId;
    public final String message;

    public PlayerTask(MobilePlayerActivity playerActivity, String videoId, String message, int mode) {
        this.mode = mode;
        this.playerActivity = playerActivity;
        this.videoId = videoId;
        this.message = message;
    }

    @Override
    public final void run() {
        String message = this.message;
        MobilePlayerActivity playerActivity = this.playerActivity;
        String videoId = this.videoId;
        switch (this.mode) {
            // The three stop modes run identical code; api must already be assigned, or
            // Checks.throwUninitialized is called.
            case 0:
                ApiClient apiClient = playerActivity.api;
                if (apiClient != null) {
                    apiClient.stopSession(videoId, message);
                } else {
                    Checks.throwUninitialized("api");
                    throw null;
                }
                return;
            case 1:
                ApiClient apiClient2 = playerActivity.api;
                if (apiClient2 != null) {
                    apiClient2.stopSession(videoId, message);
                } else {
                    Checks.throwUninitialized("api");
                    throw null;
                }
                return;
            case 2:
                ApiClient apiClient3 = playerActivity.api;
                if (apiClient3 != null) {
                    apiClient3.stopSession(videoId, message);
                } else {
                    Checks.throwUninitialized("api");
                    throw null;
                }
                return;
            default:
                int i = MobilePlayerActivity.STATE;
                // The failure is recorded before autoSwitchServer is asked to move on. A true
                // result means it handled the switch, and nothing is shown here.
                playerActivity.markServerFailed(videoId);
                if (!playerActivity.autoSwitchServer(message)) {
                    // Otherwise message is kept as initialError and shown in tvStatus and a long
                    // toast, and the OSD and server menu are opened so another server can be
                    // picked.
                    playerActivity.initialError = message;
                    TextView textView = playerActivity.tvStatus;
                    if (textView == null) {
                        Checks.throwUninitialized("tvStatus");
                        throw null;
                    }
                    textView.setText(message);
                    Toast.makeText(playerActivity, message, 1).show();
                    playerActivity.setOsdVisible(true);
                    playerActivity.showServerMenu(true);
                }
        }
    }
}
