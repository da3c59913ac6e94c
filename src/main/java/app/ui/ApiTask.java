/*
 * Background or delayed work for MobilePlayerActivity, chosen by kind: 0 posts watch progress, 1
 * toggles a bookmark, and 2 casts the current video to the paired TV. Kinds 0 and 1 make blocking
 * ApiClient calls, so they run on the executor, and kind 1 posts its outcome back through the
 * activity handler. Kind 2 shows a Toast and changes playback, so it is posted to the handler
 * instead.
 */
package app.ui;

import android.os.Handler;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

import app.remote.ApiClient;
import app.tasks.UiUpdateTask;
import site.sysavex.browser.MobilePlayerActivity;

public final class ApiTask implements Runnable {

    public final int kind;

    public final MobilePlayerActivity activity;

    /**
     * Holds the auth token for kinds 0 and 1, and the TV pair code for kind 2, where it appears in
     * the toast.
     */
    public final String key;

    public final JSONObject payload;

    public ApiTask(MobilePlayerActivity mobilePlayerActivity, String key, JSONObject payload, int kind) {
        this.kind = kind;
        this.activity = mobilePlayerActivity;
        this.key = key;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        String key = this.key;
        JSONObject payload = this.payload;
        MobilePlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                ApiClient apiClient = activity.api;
                if (apiClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("api");
                    throw null;
                }
                String token = this.key;
                JSONObject progress = this.payload;
                // An empty token skips the request. Any failure is swallowed, so progress saving
                // never surfaces an error.
                if (token.length() != 0) {
                    try {
                        ApiClient.postJson(apiClient, "/api/history/progress", progress, token, null, 8);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            }
            case 1: {
                Handler handler = activity.handler;
                int stage = MobilePlayerActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = activity.api;
                    if (apiClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    // The result and any error are both posted to the handler, so UI changes
                    // happen on the handler's thread.
                    HistoryItem historyItem = apiClient.addBookmark(key, payload);
                    handler.post(new UiUpdateTask(activity, 13, historyItem));
                    return;
                } catch (Exception e) {
                    handler.post(new ErrorToastRunnable(activity, e, 0));
                    return;
                }
            }
            default: {
                TvPairManager tvPairManager = activity.wsManager;
                if (tvPairManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("wsManager");
                    throw null;
                }
                // sendMessage gives no confirmation and silently drops the message when no socket
                // is open.
                tvPairManager.sendMessage(payload);
                // Local playback is paused only if it is currently playing, so a paused player is
                // not resumed.
                if (activity.isPlayingNow()) {
                    activity.togglePlayPause();
                }
                Toast.makeText(activity, "Đã chiếu phim lên TV (" + key + ")", 1).show();
                return;
            }
        }
    }

    /**
     * Always creates kind 2. Note the argument order is payload then TV code, unlike the
     * four-argument constructor.
     */
    public ApiTask(MobilePlayerActivity mobilePlayerActivity, JSONObject payload, String key) {
        this.kind = 2;
        this.activity = mobilePlayerActivity;
        this.payload = payload;
        this.key = key;
    }
}
