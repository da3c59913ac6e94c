/*
 * Copies a resolved video into MobilePlayerActivity fields, then refreshes the episode and AI
 * controls and starts loading the source. Empty values from ResolvedVideo fall back to the
 * constructor's fallbackUrl or fallbackTitle. Which one is used depends on autoPlay. AI
 * translation starts only after loadCurrentSource has been called, and only when the computed
 * aiEnabled flag is true.
 */
package app.ui;

import runtime.Checks;
import site.sysavex.browser.MobilePlayerActivity;

public final class MediaLoadTask implements Runnable {
    public final MobilePlayerActivity activity;
    public final ResolvedVideo info;
    public final boolean autoPlay;
    public final String fallbackTitle;
    public final boolean isEmbed;
    public final String fallbackUrl;

    public MediaLoadTask(MobilePlayerActivity activity, ResolvedVideo info, boolean autoPlay, String fallbackTitle, boolean isEmbed, String fallbackUrl) {
        this.activity = activity;
        this.info = info;
        this.autoPlay = autoPlay;
        this.fallbackTitle = fallbackTitle;
        this.isEmbed = isEmbed;
        this.fallbackUrl = fallbackUrl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MobilePlayerActivity activity = this.activity;
        ResolvedVideo info = this.info;

        activity.initialError = "";
        // An empty playableUrl from the resolver is replaced by fallbackUrl, so the player always
        // gets some URL to try.
        activity.videoUrl = info.playableUrl.length() == 0 ? this.fallbackUrl : info.playableUrl;
        String pageUrl = this.fallbackUrl;
        // With autoPlay, pageUrl is info.pageUrl when that is non-empty, otherwise fallbackUrl.
        // Without autoPlay, pageUrl is fallbackTitle whatever the resolver found.
        if (this.autoPlay) {
            if (info.pageUrl.length() != 0) {
                pageUrl = info.pageUrl;
            }
        } else {
            pageUrl = this.fallbackTitle;
        }
        activity.pageUrl = pageUrl;
        String referer = info.referer;
        if (referer.length() == 0) {
            referer = this.fallbackTitle;
        }
        activity.referer = referer;
        activity.videoKind = info.kind;
        activity.youtubeId = info.youtubeId;
        activity.needsProxy = info.needsProxy;
        // Each newly applied source restarts from position zero.
        activity.startTimeSec = 0.0d;
        if (this.autoPlay) {
            SeriesInfo seriesInfo = info.seriesInfo;
            // Series data is only replaced on autoPlay and when non-null. syncEpisodeIndex then
            // realigns the current episode with the new series.
            if (seriesInfo != null) {
                activity.seriesInfo = seriesInfo;
                activity.syncEpisodeIndex();
            }
        }
        // All three must hold: the kind is not "embed", the resolver says AI is supported, and the
        // caller passed isEmbed true. The flag is set before updateAiButton so the button reflects
        // it.
        activity.aiEnabled = !Checks.areEqual(activity.videoKind, "embed") && this.info.supportsAi && this.isEmbed;
        activity.updateEpisodeUi();
        activity.updateAiButton();
        activity.loadCurrentSource();
        if (activity.aiEnabled) {
            activity.startAiTranslation();
        }
    }
}
