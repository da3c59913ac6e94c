/*
 * Applies a background result to the player on its handler. Mode 12: the fetched series, kept
 * only when the player has none yet, then the episode controls are refreshed. Mode 13: the
 * saved history item of a bookmark toggle, whose flag sets the bookmark button.
 */
package app.tasks;

import android.widget.Toast;
import app.ui.HistoryItem;
import app.ui.SeriesInfo;
import site.sysavex.browser.MobilePlayerActivity;

public final class UiUpdateTask implements Runnable {
    public final MobilePlayerActivity activity;
    public final int mode;
    public final Object value;

    public UiUpdateTask(MobilePlayerActivity activity, int mode, Object value) {
        this.activity = activity;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final void run() {
        MobilePlayerActivity activity = this.activity;
        switch (this.mode) {
            case 12:
                if (activity.seriesInfo == null) {
                    activity.seriesInfo = (SeriesInfo) this.value;
                    activity.syncEpisodeIndex();
                }
                activity.updateEpisodeUi();
                return;
            default:
                HistoryItem item = (HistoryItem) this.value;
                activity.isBookmarked = item.isBookmarked;
                if (activity.seriesKey.length() == 0) {
                    activity.seriesKey = item.seriesKey;
                }
                activity.btnBookmark.setText(item.isBookmarked ? "Đã lưu" : "Lưu");
                Toast.makeText(activity, item.isBookmarked ? "Đã lưu vào tủ phim." : "Đã bỏ khỏi tủ phim.", 0).show();
                return;
        }
    }
}
