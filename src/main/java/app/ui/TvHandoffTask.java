/*
 * Runnable with two unrelated jobs, chosen by which constructor built it. The first constructor
 * (mode 0) sends a tv_auth_handoff JSON message through MainActivity's wsManager, carrying the
 * claim code, username, display name and force flag. The second (mode 1) handles a stream that
 * could not be resolved. It may take series info from the result, marks the failure, and if the
 * player does not switch to another server, shows the error in the status line, a toast, the
 * on-screen controls and the server menu. The fields are shared by both modes but hold different
 * things in each.
 */
package app.ui;

import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

import site.sysavex.browser.MainActivity;
import site.sysavex.browser.MobilePlayerActivity;

public final class TvHandoffTask implements Runnable {
    public final int mode;
    /**
     * Mode 0: the MainActivity; mode 1: the ResolvedVideo.
     */
    public final Object context;
    /**
     * Mode 0: the claim code; mode 1: the source that was being resolved, passed to
     * markServerFailed.
     */
    public final String code;
    /**
     * Mode 0: the username; mode 1: the message shown to the user and passed to autoSwitchServer.
     */
    public final String text;
    /**
     * Mode 0: the display name; mode 1: the MobilePlayerActivity.
     */
    public final Object payload;
    /**
     * Mode 0: the force value sent in the message; mode 1: whether to apply the result's series
     * info.
     */
    public final boolean flag;

    public TvHandoffTask(MainActivity mainActivity, String code, String text, String displayName, boolean force) {
        this.mode = 0;
        this.context = mainActivity;
        this.code = code;
        this.text = text;
        this.payload = displayName;
        this.flag = force;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            String str = this.text;
            String code = this.code;
            Object context = this.context;
            Object payload = this.payload;
            boolean flag = this.flag;
            switch (this.mode) {
                case 0:
                    TvPairManager tvPairManager = ((MainActivity) context).wsManager;
                    if (tvPairManager != null) {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("type", "tv_auth_handoff");
                        jSONObject.put("claim_code", code);
                        jSONObject.put("username", str);
                        jSONObject.put("display_name", (String) payload);
                        jSONObject.put("force", flag);
                        // JSONObject.put declares the checked JSONException, which is why the
                        // whole body sits in a try block that rethrows through sneakyThrow.
                        tvPairManager.sendMessage(jSONObject);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("wsManager");
                    throw null;
                default:
                    int i = MobilePlayerActivity.DEFAULT_MODE;
                    MobilePlayerActivity playerActivity = (MobilePlayerActivity) payload;
                    // Series info is applied only when refreshing was requested and the result
                    // carries it. The episode index is synced before the episode UI is redrawn, so
                    // the UI uses the new index.
                    if (flag) {
                        SeriesInfo seriesInfo = ((ResolvedVideo) context).seriesInfo;
                        if (seriesInfo != null) {
                            playerActivity.seriesInfo = seriesInfo;
                            playerActivity.syncEpisodeIndex();
                            playerActivity.updateEpisodeUi();
                        }
                    }
                    // The failure is recorded first; the error reaches the user only when
                    // autoSwitchServer returns false.
                    playerActivity.markServerFailed(code);
                    if (!playerActivity.autoSwitchServer(str)) {
                        // The message is kept as initialError and shown in the status line, a long
                        // toast, the on-screen controls and the server menu.
                        playerActivity.initialError = str;
                        TextView textView = playerActivity.tvStatus;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                            throw null;
                        }
                        textView.setText(str);
                        Toast.makeText(playerActivity, str, 1).show();
                        playerActivity.setOsdVisible(true);
                        playerActivity.showServerMenu(true);
                        return;
                    }
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Mode 1 constructor, used by StreamExtractTask when a resolution yields nothing playable.
     */
    public TvHandoffTask(boolean refreshSeries, ResolvedVideo resolvedVideo, MobilePlayerActivity mobilePlayerActivity, String source, String message) {
        this.mode = 1;
        this.flag = refreshSeries;
        this.context = resolvedVideo;
        this.payload = mobilePlayerActivity;
        this.code = source;
        this.text = message;
    }

    // Rethrows checked exceptions (such as those from JSONObject.put) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
