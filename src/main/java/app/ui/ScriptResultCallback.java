/*
 * Takes the result of a WebView JavaScript evaluation and starts playback in MainActivity. The
 * result is a JSON-encoded string that holds a JSON object with rm, video, href and title fields.
 * From it the code picks a media URL, a page URL and a title, falling back to values already
 * stored on the activity and to fallbackUrl. Candidates that MediaUrlDecoder.isAdUrl flags are
 * skipped.
 */
package app.ui;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

import site.sysavex.browser.MainActivity;

public final class ScriptResultCallback implements ValueCallback {

    public final MainActivity activity;

    public final String title;

    public final String fallbackUrl;

    public final boolean autoPlay;

    public ScriptResultCallback(MainActivity mainActivity, String title, String fallbackUrl, boolean autoPlay) {
        this.activity = mainActivity;
        this.title = title;
        this.fallbackUrl = fallbackUrl;
        this.autoPlay = autoPlay;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String title = this.title;
        String result = (String) obj;
        MainActivity mainActivity = this.activity;
        // Starting values: the media URL comes from browserPendingTitle and the page URL from
        // browserNotice. An empty page URL falls back to fallbackUrl.
        String mediaUrl = mainActivity.browserPendingTitle;
        String pageUrl = mainActivity.browserNotice;
        String fallbackUrl = this.fallbackUrl;
        if (pageUrl.length() == 0) {
            pageUrl = fallbackUrl;
        }
        try {
            // The raw result is a JSON literal, so wrapping it as the value of "v" and reading it
            // back decodes one level of string escaping. Any unparsable or non-object result ends
            // up in the catch.
            JSONObject wrapper = new JSONObject("{\"v\":" + result + "}");
            String payload = wrapper.getString("v");
            JSONObject jSONObject = new JSONObject(payload);
            String rmUrl = jSONObject.optString("rm", "");
            String videoUrl = jSONObject.optString("video", "");
            String href = jSONObject.optString("href", fallbackUrl);
            String pageTitle = jSONObject.optString("title", title);
            Intrinsics.checkNotNull(pageTitle);
            // An empty title field keeps the constructor's title.
            if (pageTitle.length() > 0) {
                title = pageTitle;
            }
            Intrinsics.checkNotNull(href);
            if (StringsKt.startsWith(href, "http", false)) {
                pageUrl = href;
            }
            Intrinsics.checkNotNull(rmUrl);
            if (rmUrl.length() > 0 && !MediaUrlDecoder.isAdUrl(rmUrl)) {
                mediaUrl = rmUrl;
            } else if (mainActivity.browserPendingTitle.length() > 0 && !MediaUrlDecoder.isAdUrl(mainActivity.browserPendingTitle)) {
                mediaUrl = mainActivity.browserPendingTitle;
            } else {
                Intrinsics.checkNotNull(videoUrl);
                if (videoUrl.length() > 0 && !MediaUrlDecoder.isAdUrl(videoUrl)) {
                    mediaUrl = videoUrl;
                } else {
                    mediaUrl = href;
                }
            }
        } catch (Exception e) {
            // On a parse failure the stored value is kept unless it is empty or an ad, in which
            // case fallbackUrl is used.
            if (mediaUrl.length() == 0 || MediaUrlDecoder.isAdUrl(mediaUrl)) {
                mediaUrl = fallbackUrl;
            }
        }
        if (mediaUrl.length() > 0) {
            // Nothing plays when no media URL remains. An empty page URL is replaced by the media
            // URL itself.
            mainActivity.playStream(mediaUrl, pageUrl.length() == 0 ? mediaUrl : pageUrl, 0.0, title, autoPlay, "", "", false, null, "");
        }
    }
}
