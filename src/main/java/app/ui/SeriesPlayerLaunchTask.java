/*
 * Starts playback of a resolved video after hiding the home status view, in one of two ways chosen
 * by useSeriesPlayback. It either hands everything to MainActivity.sendInitSession or launches
 * MobilePlayerActivity with the same data as intent extras. Both paths read kind, youtubeId and
 * needsProxy from the ResolvedVideo held in finalSource's element field, and the SeriesInfo from
 * seriesInfo's element field. These are read when run, not at construction.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import site.sysavex.browser.MainActivity;
import site.sysavex.browser.MobilePlayerActivity;

public final class SeriesPlayerLaunchTask implements Runnable {

    public SeriesPlayerLaunchTask(MainActivity activity, boolean useSeriesPlayback, String videoUrl, String pageUrl, String referer, String title, Ref.ObjectRef finalSource, Ref.ObjectRef seriesInfo, double startTime, boolean bookmarked, String seriesKey, Double lastEpNum, String lastEpLabel) {
        this.activity = activity; this.useSeriesPlayback = useSeriesPlayback; this.videoUrl = videoUrl; this.pageUrl = pageUrl; this.referer = referer; this.title = title; this.finalSource = finalSource; this.seriesInfo = seriesInfo; this.startTime = startTime; this.bookmarked = bookmarked; this.seriesKey = seriesKey; this.lastEpNum = lastEpNum; this.lastEpLabel = lastEpLabel;
    }
    public final MainActivity activity;
    public final boolean useSeriesPlayback;
    public final String videoUrl;
    public final String pageUrl;
    public final String referer;
    public final String title;
    public final Ref.ObjectRef finalSource;
    public final Ref.ObjectRef seriesInfo;
    public final double startTime;
    public final boolean bookmarked;
    public final String seriesKey;
    public final Double lastEpNum;
    public final String lastEpLabel;

    @Override
    public final void run() {
        View view = this.activity.tvHomeStatus;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvHomeStatus");
            throw null;
        }
        // 8 is View.GONE. The view is hidden before the branch because the session path returns
        // early.
        view.setVisibility(8);
        // The session path returns right after sendInitSession. No activity is started, and the
        // bookmark, series key and last-episode values go unused on this path.
        if (this.useSeriesPlayback) {
            String kind = ((ResolvedVideo) this.finalSource.element).kind;
            String youtubeId = ((ResolvedVideo) this.finalSource.element).youtubeId;
            boolean needsProxy = ((ResolvedVideo) this.finalSource.element).needsProxy;
            SeriesInfo info = (SeriesInfo) this.seriesInfo.element;
            String videoUrl2 = this.videoUrl;
            String pageUrl2 = this.pageUrl;
            String referer2 = this.referer;
            String title2 = this.title;
            this.activity.sendInitSession(videoUrl2, pageUrl2, referer2, title2, kind, youtubeId, needsProxy, info, this.startTime);
            return;
        }
        Intent intent = new Intent(this.activity, MobilePlayerActivity.class);
        intent.putExtra("video_url", this.videoUrl);
        intent.putExtra("page_url", this.pageUrl);
        // Unlike PlayerLaunchTask, the referer is passed as given with no pageUrl fallback. The
        // real video URL, video_kind, youtube_id and needs_proxy are sent, and no
        // open_server_drawer or initial_error extras are added.
        intent.putExtra("referer", this.referer);
        intent.putExtra("title", this.title);
        intent.putExtra("video_kind", ((ResolvedVideo) this.finalSource.element).kind);
        intent.putExtra("youtube_id", ((ResolvedVideo) this.finalSource.element).youtubeId);
        intent.putExtra("needs_proxy", ((ResolvedVideo) this.finalSource.element).needsProxy);
        intent.putExtra("start_time_sec", this.startTime);
        SeriesInfo seriesData = (SeriesInfo) this.seriesInfo.element;
        String seriesJson = null;
        if (seriesData != null) {
            seriesJson = seriesData.toJson().toString();
        }
        // A null SeriesInfo becomes an empty string, and a null lastEpNum leaves last_ep_num out
        // entirely.
        intent.putExtra("series_info_json", seriesJson != null ? seriesJson : "");
        intent.putExtra("is_bookmarked", this.bookmarked);
        intent.putExtra("series_key", this.seriesKey);
        Double epNum = this.lastEpNum;
        if (epNum != null) {
            intent.putExtra("last_ep_num", epNum.doubleValue());
        }
        intent.putExtra("last_ep_label", this.lastEpLabel);
        this.activity.startActivity(intent);
    }
}
