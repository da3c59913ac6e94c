/*
 * Runnable that asks the API client to resolve a source on a given server, then posts the outcome
 * to the player activity's handler. A result counts as failed when its kind is "unsupported", or
 * when it has neither a playable URL nor a YouTube id. Failures go to the player mode of
 * TvHandoffTask, which marks the server failed and may switch servers. Playable results go to
 * MediaLoadTask together with the refresh and autoplay flags. Any exception is posted as a
 * PlayerTask carrying the error text.
 */
package app.ui;

import android.os.Handler;

import app.remote.ApiClient;
import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;

public final class StreamExtractTask implements Runnable {
    public final MobilePlayerActivity activity;
    public final String source;
    public final String server;
    public final boolean refreshSeries;
    public final boolean autoPlay;

    public StreamExtractTask(MobilePlayerActivity mobilePlayerActivity, String source, String server, boolean refreshSeries, boolean autoPlay) {
        this.activity = mobilePlayerActivity;
        this.source = source;
        this.server = server;
        this.refreshSeries = refreshSeries;
        this.autoPlay = autoPlay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        String str = this.source;
        String server = this.server;
        boolean autoPlay = this.autoPlay;
        int i = MobilePlayerActivity.DEFAULT_MODE;
        try {
            ApiClient apiClient = mobilePlayerActivity.api;
            if (apiClient == null) {
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            ResolvedVideo resolvedVideo = apiClient.resolveVideo(str, server);
            boolean unsupported = resolvedVideo.kind.equals("unsupported");
            Handler handler = mobilePlayerActivity.handler;
            boolean refresh = this.refreshSeries;
            // For example, an empty playableUrl with youtubeId "abc" still counts as playable,
            // while kind "unsupported" fails even if a URL is present.
            if (unsupported || (resolvedVideo.playableUrl.length() == 0 && resolvedVideo.youtubeId.length() == 0)) {
                String message = resolvedVideo.message;
                // An empty server message is replaced by a fixed text, so the failure path never
                // shows a blank reason.
                if (message.length() == 0) {
                    message = "Không tách được nguồn phát từ server này";
                }
                handler.post(new TvHandoffTask(refresh, resolvedVideo, mobilePlayerActivity, str, message));
            } else {
                handler.post(new MediaLoadTask(mobilePlayerActivity, resolvedVideo, refresh, server, autoPlay, str));
            }
        } catch (Exception e) {
            // A missing api field also lands here, because its uninitialized-property error is an
            // Exception. A null exception message appears as "null" in the text.
            mobilePlayerActivity.handler.post(new PlayerTask(mobilePlayerActivity, str, "Lỗi tải luồng: " + e.getMessage(), 3));
        }
    }
}
