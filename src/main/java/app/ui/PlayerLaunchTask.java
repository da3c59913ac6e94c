/*
 * Opens MobilePlayerActivity after hiding the home status view. video_url and youtube_id are left
 * empty, needs_proxy is false, the server drawer is flagged open and initialError is passed along.
 * All values are fixed at construction. The ResolvedVideo and SeriesInfo held in the element field of
 * its two Ref.ObjectRef arguments are read only when run.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import site.sysavex.browser.MainActivity;
import site.sysavex.browser.MobilePlayerActivity;

public final class PlayerLaunchTask implements Runnable {

    public PlayerLaunchTask(MainActivity activity, String pageUrl, Ref.ObjectRef finalSource, String title, double startTime, Ref.ObjectRef seriesInfo, boolean bookmarked, String seriesKey, Double lastEpNum, String lastEpLabel, String initialError) {
        this.activity = activity; this.pageUrl = pageUrl; this.finalSource = finalSource; this.title = title; this.startTime = startTime; this.seriesInfo = seriesInfo; this.bookmarked = bookmarked; this.seriesKey = seriesKey; this.lastEpNum = lastEpNum; this.lastEpLabel = lastEpLabel; this.initialError = initialError;
    }
    public final MainActivity activity;
    public final String pageUrl;
    public final Ref.ObjectRef finalSource;
    public final String title;
    public final double startTime;
    public final Ref.ObjectRef seriesInfo;
    public final boolean bookmarked;
    public final String seriesKey;
    public final Double lastEpNum;
    public final String lastEpLabel;
    public final String initialError;

    @Override
    public final void run() {
        View view = this.activity.tvHomeStatus;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvHomeStatus");
            throw null;
        }
        // 8 is View.GONE, so the status view also stops taking layout space while the player
        // opens.
        view.setVisibility(8);
        Intent intent = new Intent(this.activity, MobilePlayerActivity.class);
        intent.putExtra("video_url", "");
        intent.putExtra("page_url", this.pageUrl);
        // When the resolved video's referer is empty, pageUrl is sent as the referer instead.
        String referer = ((ResolvedVideo) this.finalSource.element).referer;
        if (referer.length() == 0) {
            referer = this.pageUrl;
        }
        intent.putExtra("referer", referer);
        intent.putExtra("title", this.title);
        intent.putExtra("youtube_id", "");
        intent.putExtra("needs_proxy", false);
        intent.putExtra("start_time_sec", this.startTime);
        SeriesInfo info = (SeriesInfo) this.seriesInfo.element;
        String seriesJson = null;
        if (info != null) {
            seriesJson = info.toJson().toString();
        }
        // A missing SeriesInfo is sent as an empty string rather than a null extra.
        intent.putExtra("series_info_json", seriesJson != null ? seriesJson : "");
        intent.putExtra("is_bookmarked", this.bookmarked);
        intent.putExtra("series_key", this.seriesKey);
        Double epNum = this.lastEpNum;
        // last_ep_num is put only when known, so the intent lacks the key rather than carrying a
        // placeholder number.
        if (epNum != null) {
            intent.putExtra("last_ep_num", epNum.doubleValue());
        }
        intent.putExtra("last_ep_label", this.lastEpLabel);
        intent.putExtra("open_server_drawer", true);
        intent.putExtra("initial_error", this.initialError);
        this.activity.startActivity(intent);
    }
}
