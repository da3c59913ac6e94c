/*
 * Resolves a link into something playable through the API and then hands the outcome to the main
 * thread. It asks the resolver for the request URL, retries with the page URL when nothing
 * playable comes back, and fetches an episode list separately if neither answer carried one.
 * Exactly one task is posted to the activity's main handler: a play task with a stream or YouTube
 * id, a page-opening task when only a page or episodes are known, a message task, or an error task
 * if anything outside the guarded retries throws. The result and series are passed in ObjectRef
 * holders so the posted task reads the final values chosen here.
 */
package app.ui;

import android.os.Handler;

import app.remote.ApiClient;
import app.parser.EpisodeParser;
import kotlin.text.StringsKt;
import runtime.Checks;
import kotlin.jvm.internal.Ref.ObjectRef;
import site.sysavex.browser.MainActivity;

/**
 * All inputs are captured in the constructor; run does blocking API calls, so it is meant for a
 * worker thread, while results only go through mainHandler.
 */
public final class VideoResolveTask implements Runnable {
    public final MainActivity activity;
    public final String requestUrl;
    public final String inputUrl;
    public final String sourceTag;
    public final double startPosition;
    public final boolean autoPlay;
    public final String pageUrl;
    public final String title;
    public final String userAgent;
    public final Double durationSeconds;
    public final boolean preferDirect;

    public VideoResolveTask(MainActivity activity, String requestUrl, String inputUrl, String pageUrl, boolean preferDirect,
            String title, double startPosition, boolean autoPlay, String sourceTag, Double durationSeconds, String userAgent) {
        this.activity = activity;
        this.requestUrl = requestUrl;
        this.inputUrl = inputUrl;
        this.pageUrl = pageUrl;
        this.preferDirect = preferDirect;
        this.title = title;
        this.startPosition = startPosition;
        this.autoPlay = autoPlay;
        this.sourceTag = sourceTag;
        this.durationSeconds = durationSeconds;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String url = this.requestUrl;
        String inputUrl = this.inputUrl;
        String pageUrl = this.pageUrl;
        try {
            ObjectRef result = new ObjectRef();
            ApiClient apiClient = activity.api;
            if (apiClient == null) {
                Checks.throwUninitialized("api");
                throw null;
            }
            // The resolver's second argument is the input URL, or the page URL when the input is
            // empty; the same choice is reused below as the default referer.
            ResolvedVideo resolvedVideo = apiClient.resolveVideo(url, inputUrl.length() == 0 ? pageUrl : inputUrl);
            result.element = resolvedVideo;
            // Retry with the page URL itself when nothing playable was found
            if ((resolvedVideo.kind.equals("unsupported") || (((ResolvedVideo) result.element).playableUrl.length() == 0 && ((ResolvedVideo) result.element).youtubeId.length() == 0)) && StringsKt.startsWith(pageUrl, "http", false) && !pageUrl.equalsIgnoreCase(url)) {
                try {
                    ApiClient apiClient2 = activity.api;
                    if (apiClient2 == null) {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                    ResolvedVideo resolvedVideo2 = apiClient2.resolveVideo(pageUrl, pageUrl);
                    // A second answer replaces the first when it is playable, or when it at least
                    // brings series info the first lacked; otherwise the first answer is kept.
                    if (!resolvedVideo2.kind.equals("unsupported") && (resolvedVideo2.playableUrl.length() > 0 || resolvedVideo2.youtubeId.length() > 0)) {
                        result.element = resolvedVideo2;
                    } else if (((ResolvedVideo) result.element).seriesInfo == null && resolvedVideo2.seriesInfo != null) {
                        result.element = resolvedVideo2;
                    }
                } catch (Exception ignored) {
                }
            }
            ObjectRef series = new ObjectRef();
            series.element = ((ResolvedVideo) result.element).seriesInfo;
            // Look up the episode list separately when the resolver returned none
            if (series.element == null && StringsKt.startsWith(pageUrl, "http", false) && !pageUrl.equals(url)) {
                try {
                    ApiClient apiClient3 = activity.api;
                    if (apiClient3 == null) {
                        Checks.throwUninitialized("api");
                        throw null;
                    }
                    // Any failure of this lookup leaves the series empty instead of failing the
                    // whole task.
                    series.element = EpisodeParser.parse(ApiClient.getJson(apiClient3, "/api/mobile/episodes?url=".concat(ApiClient.urlEncode(pageUrl)), null, null, 6));
                } catch (Exception ignored) {
                }
            }
            boolean unsupported = ((ResolvedVideo) result.element).kind.equals("unsupported");
            Handler handler = activity.mainHandler;
            String sourceTag = this.sourceTag;
            String userAgent = this.userAgent;
            boolean preferDirect = this.preferDirect;
            String title = this.title;
            double startPosition = this.startPosition;
            boolean autoPlay = this.autoPlay;
            Double durationSeconds = this.durationSeconds;
            String fallbackTitle = "Vidora Video";
            // Playable means a supported kind with either a stream URL or a YouTube id; a
            // YouTube-only result keeps the request URL as its url.
            if (!unsupported && (((ResolvedVideo) result.element).playableUrl.length() != 0 || ((ResolvedVideo) result.element).youtubeId.length() != 0)) {
                String playableUrl = ((ResolvedVideo) result.element).playableUrl;
                if (playableUrl.length() != 0) {
                    url = playableUrl;
                }
                String resolvedPageUrl = ((ResolvedVideo) result.element).pageUrl;
                if (resolvedPageUrl.length() == 0) {
                    resolvedPageUrl = pageUrl;
                }
                String referer = ((ResolvedVideo) result.element).referer;
                if (referer.length() == 0) {
                    // Without a referer from the resolver, the input URL is used, or the page URL
                    // when the input is empty.
                    referer = inputUrl.length() == 0 ? pageUrl : inputUrl;
                }
                if (title.length() == 0) {
                    String resolvedTitle = ((ResolvedVideo) result.element).title;
                    // The caller's title wins; otherwise the resolved title, and if that is empty
                    // too, the fixed fallback title.
                    title = resolvedTitle.length() == 0 ? "Vidora Video" : resolvedTitle;
                }
                handler.post(new SeriesPlayerLaunchTask(activity, preferDirect, url, resolvedPageUrl, referer, title, result, series, startPosition, autoPlay, sourceTag, durationSeconds, userAgent));
                return;
            }
            SeriesInfo seriesInfo = (SeriesInfo) series.element;
            // Series info counts only if it has at least one server or one episode.
            boolean hasEpisodes = seriesInfo != null && (!seriesInfo.servers.isEmpty() || !((SeriesInfo) series.element).episodes.isEmpty());
            String message = ((ResolvedVideo) result.element).message;
            if (message.length() == 0) {
                message = "Không tách được video từ link này.";
            }
            // No playable stream: open the page instead when there is something to show
            if (!preferDirect && (hasEpisodes || StringsKt.startsWith(((ResolvedVideo) result.element).pageUrl, "http", false) || StringsKt.startsWith(pageUrl, "http", false))) {
                String resolvedUrl = ((ResolvedVideo) result.element).pageUrl;
                // The URL to open is the resolved page URL, else the original page URL, else the
                // request URL; e.g. with both page URLs empty it is the request URL.
                String finalUrl = resolvedUrl.length() == 0 ? pageUrl.length() != 0 ? pageUrl : url : resolvedUrl;
                if (title.length() == 0) {
                    title = ((ResolvedVideo) result.element).title;
                    if (title.length() == 0) {
                        SeriesInfo seriesInfo2 = (SeriesInfo) series.element;
                        if (seriesInfo2 != null) {
                            String seriesTitle = seriesInfo2.seriesTitle;
                            if (seriesTitle.length() != 0) {
                                // In this path the series title is tried before the fixed fallback
                                // title.
                                fallbackTitle = seriesTitle;
                            }
                        }
                        title = fallbackTitle;
                    }
                }
                handler.post(new PlayerLaunchTask(activity, finalUrl, result, title, startPosition, series, autoPlay, sourceTag, durationSeconds, userAgent, message));
                return;
            }
            // Reached when nothing is playable and either preferDirect is set or there is no http
            // page or episode list to show.
            handler.post(new ActivityTask(activity, message, 3));
        } catch (Exception e) {
            // Any exception from the first resolve or the building steps ends here; the posted
            // task runs on the main thread.
            activity.mainHandler.post(new ErrorTask(activity, e, 6));
        }
    }
}
