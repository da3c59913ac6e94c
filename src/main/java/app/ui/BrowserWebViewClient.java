/*
 * Watches every request a WebView makes, blocks clear ad requests and ad navigations, and reports
 * likely video stream URLs to MainActivity. Stream URLs, with their Referer, go through
 * activity.mainHandler as a MainActionTask with action 6. That task records the stream and
 * relabels the native-play button. onPageFinished stores the finished page as browserFallbackUrl,
 * which later stands in for a missing Referer. It also clears browserPendingTitle, so the next
 * stream found on a new page is announced again.
 */
package app.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import site.sysavex.browser.MainActivity;

/**
 * Bắt request m3u8/mp4 trong webview → báo luồng cho nút Phát Native. Chặn request và điều hướng quảng cáo.
 */
public final class BrowserWebViewClient extends WebViewClient {
    /**
     * Shared activity whose handler, address field, play button and browser state fields this
     * client reads and writes.
     */
    public final MainActivity activity;

    public BrowserWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    // Bắt request luồng m3u8/mp4/hls trong webview.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) return super.shouldInterceptRequest(view, request);
        String url = request.getUrl().toString();
        if (url == null) return super.shouldInterceptRequest(view, request);
        // Both lower and path are lowercase, so every match below ignores case.
        String lower = url.toLowerCase(Locale.ROOT);
        String path = StringsKt.substringBefore(lower, "?", lower);

        // 1) CHẶN quảng cáo — chỉ chặn REQUEST ad rõ ràng (mp4, vast, doubleclick, googlesyndication), KHÔNG chặn trang.
        if (MediaUrlDecoder.isAdUrl(url) && (path.endsWith(".mp4") ||
                StringsKt.contains(lower, "vast", false) || StringsKt.contains(lower, "doubleclick", false) ||
                StringsKt.contains(lower, "googlesyndication", false))) {
            // 204 No Content + empty stream → chặn hẳn request ad, browser không tải gì
            return new WebResourceResponse("text/plain", "utf-8", 204, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }

        // 2) Báo URL luồng media, bỏ qua URL hls có xác thực.
        if (!MediaUrlDecoder.isAdUrl(url)) {
            // The authenticated-HLS test works on the trimmed lowercase URL, while the media test
            // below uses lower and path.
            String u = StringsKt.trim(url).toString().toLowerCase(Locale.ROOT);
            boolean isAuth = StringsKt.contains(u, "streamfree.vip/hls/", false)
                    || StringsKt.contains(u, "streamfreevip.vip/hls/", false)
                    || (StringsKt.contains(u, "snonce=", false)
                        && StringsKt.contains(u, "cnonce=", false)
                        && StringsKt.contains(u, ".m3u8", false));

            // Path checks see only the path, so a query does not hide an extension. For example,
            // ".../hls/master.txt" counts as media because the path ends in .txt and contains
            // "master", while ".../notes.txt" does not.
            boolean looksLikeMedia = path.endsWith(".m3u8")
                    || StringsKt.contains(lower, "?media=", false)
                    || StringsKt.contains(lower, "/live/source/", false)
                    || StringsKt.contains(lower, "/file/em3u8", false)
                    || (path.endsWith(".txt") && (StringsKt.contains(lower, "master", false) || StringsKt.contains(lower, "index", false) || StringsKt.contains(lower, "playlist", false)))
                    || path.endsWith(".mp4");
            if (!isAuth && looksLikeMedia) {
                // Without a Referer header, the last finished page stands in, so the player can
                // still send a page origin.
                String ref = request.getRequestHeaders().get("Referer");
                if (ref == null) ref = activity.browserFallbackUrl;
                // The report is posted rather than run here because MainActionTask's action-6
                // branch sets button text. UI views must only be touched on the main thread.
                activity.mainHandler.post(new MainActionTask(activity, url, ref, 6));
            }
        }
        // Every request still ends in the default handling, so reporting a stream never changes
        // what the page loads.
        return super.shouldInterceptRequest(view, request);
    }

    /** Chặn scheme không phải http(s), URL quảng cáo và URL chứa từ khóa trong danh sách chặn. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) return false;
        String url = request.getUrl().toString();
        if (url == null) return false;
        String u = url.toLowerCase(Locale.ROOT);
        // Returning true stops the WebView from loading the URL. Any scheme other than http or
        // https is dropped here without being opened.
        if (!StringsKt.startsWith(u, "http://", false) && !StringsKt.startsWith(u, "https://", false)) {
            return true;
        }
        if (MediaUrlDecoder.isAdUrl(url)) return true;  // quảng cáo
        // Each keyword is matched as a substring of the whole lowercase URL, not just the host.
        // The list is rebuilt on every navigation.
        List<String> blockedHosts = CollectionsKt.listOf(new String[]{"popads", "adserver", "shopee.", "lazada.", "bet88", "8xbet", "fun88"});
        if (!blockedHosts.isEmpty()) {
            Iterator<String> it = blockedHosts.iterator();
            while (true) {
                if (!it.hasNext()) break;
                if (StringsKt.contains(u, it.next(), false)) { return true; }
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Blank URLs and URLs not starting with "http" leave all browser state untouched.
        if (url == null || url.length() == 0 || !StringsKt.startsWith(url, "http", false)) return;
        activity.browserFallbackUrl = url;
        activity.etBrUrl.setText(url);
        // Pages whose URL contains google.com update only the fallback URL and address bar. The
        // pending stream and button label stay as they were.
        if (StringsKt.contains(url, "google.com", false)) return;
        // Clearing the pending title resets the duplicate check in MainActionTask, so a stream
        // seen before is reported again on this page.
        activity.browserPendingTitle = "";
        activity.browserNotice = url;
        activity.btnBrPlayNative.setText("Tách link & Phát Native");
    }
}
