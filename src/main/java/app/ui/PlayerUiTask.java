/*
 * Runnable actions for MobilePlayerActivity, chosen by kind. Most touch views or the activity
 * handler and so belong on the main thread. Kind 4 is the exception: it makes a blocking
 * episode-list request and posts the parsed SeriesInfo back through the handler as UiUpdateTask
 * 12.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.parser.EpisodeParser;
import app.remote.ApiClient;
import app.tasks.UiUpdateTask;
import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class PlayerUiTask implements Runnable {

    public final int kind;

    public final MobilePlayerActivity activity;

    public PlayerUiTask(MobilePlayerActivity mobilePlayerActivity, int kind) {
        this.kind = kind;
        this.activity = mobilePlayerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        MobilePlayerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int stage = MobilePlayerActivity.DEFAULT_STAGE;
                // Opens the server menu with true, unlike the click handler's false.
                activity.showServerMenu(true);
                return;
            }
            case 1: {
                int stage = MobilePlayerActivity.DEFAULT_STAGE;
                activity.setOsdVisible(false);
                return;
            }
            case 2: {
                View view = activity.tvHudFlash;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvHudFlash");
                    throw null;
                }
                // Visibility 8 is GONE, which hides the HUD flash and frees its layout space.
                view.setVisibility(8);
                return;
            }
            case 3:
                // Removing before posting keeps a single copy of the poll runnable queued and runs
                // it right away instead of waiting for its next scheduled turn.
                activity.handler.removeCallbacks(activity.pollAiRunnable);
                activity.handler.post(activity.pollAiRunnable);
                return;
            case 4: {
                int stage = MobilePlayerActivity.DEFAULT_STAGE;
                try {
                    ApiClient apiClient = activity.api;
                    if (apiClient == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    String pageUrl = activity.pageUrl;
                    Intrinsics.checkNotNullParameter(pageUrl, "pageUrl");
                    // The page URL is URL-encoded into the query. A null parse result posts
                    // nothing, and exceptions are ignored, so the current episode list stays as it
                    // was.
                    SeriesInfo seriesInfo = EpisodeParser.parse(ApiClient.getJson(apiClient, "/api/mobile/episodes?url=".concat(ApiClient.urlEncode(pageUrl)), null, null, 6));
                    if (seriesInfo != null) {
                        activity.handler.post(new UiUpdateTask(activity, 12, seriesInfo));
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 5: {
                int stage = MobilePlayerActivity.DEFAULT_STAGE;
                // Stops translation with false and then tells the user, through the status text,
                // to press the AI button again.
                activity.stopAiTranslation(false);
                TextView textView = activity.tvStatus;
                if (textView != null) {
                    textView.setText("Phiên dịch đã hết hạn — bấm 'LT AI' lại");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                    throw null;
                }
            }
            default:
                // Any other kind tries to move to the next episode automatically.
                MobilePlayerActivity.tryAutoNext(activity);
                return;
        }
    }
}
