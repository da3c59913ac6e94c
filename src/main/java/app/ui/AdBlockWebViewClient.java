/*
 * Filters what an embedded WebView loads and where it may navigate. Every resource request is
 * checked against a list of ad words and answered with an empty 204 response on a match, so the
 * page never receives that content. Navigation is checked separately with a broader list, an
 * ad-URL test from MediaUrlDecoder, and, for top-level pages, the two host names given to the
 * constructor. Both checks lower-case the whole URL first, so matching is case-insensitive.
 */
package app.ui;

import android.net.Uri;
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
import runtime.Checks;

public final class AdBlockWebViewClient extends WebViewClient {
    public final String allowedHost;
    public final String mainHost;

    public AdBlockWebViewClient(String mainHost, String allowedHost) {
        this.mainHost = mainHost;
        this.allowedHost = allowedHost;
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String url;
        if (webResourceRequest != null) {
            Uri uri = webResourceRequest.getUrl();
            if (uri != null && (url = uri.toString()) != null) {
                String lowerCase = url.toLowerCase(Locale.ROOT);
                Checks.checkExpressionNotNull("toLowerCase(...)", lowerCase);
                List blocked = CollectionsKt.listOf(new String[]{"doubleclick", "googlesyndication", "popads", "adserver",
                        "juicyads", "bet88", "8xbet", "vast"});
                Iterator it = blocked.iterator();
                while (it.hasNext()) {
                    if (StringsKt.contains(lowerCase, (String) it.next(), false)) {
                        // An empty 204 body with no headers replaces the real response, so the
                        // request never reaches the network.
                        return new WebResourceResponse("text/plain", "utf-8", 204, "Blocked", MapsKt.emptyMap(),
                                new ByteArrayInputStream(new byte[0]));
                    }
                }
            }
        }
        // A request without a URL, or one that matches nothing, goes to the default handling.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String url;
        if (webResourceRequest != null) {
            Uri uri = webResourceRequest.getUrl();
            if (uri != null && (url = uri.toString()) != null) {
                String lowerCase = url.toLowerCase(Locale.ROOT);
                Checks.checkExpressionNotNull("toLowerCase(...)", lowerCase);
                // Any scheme other than http and https falls through to the final return true, so
                // such links are never opened.
                if (StringsKt.startsWith(lowerCase, "http://", false) || StringsKt.startsWith(lowerCase, "https://", false)) {
                    if (!MediaUrlDecoder.isAdUrl(url)) {
                        // This list adds shopping and betting names not used for resource
                        // blocking, so they only stop navigation, not embedded resources.
                        Iterator it = CollectionsKt.listOf(new String[]{"popads", "adserver", "shopee.", "lazada.", "bet88",
                                "8xbet", "789bet", "fun88", "juicyads"}).iterator();
                        while (it.hasNext()) {
                            if (StringsKt.contains(lowerCase, (String) it.next(), false)) {
                                return true;
                            }
                        }
                        // Main-frame navigation is only allowed to the two known hosts
                        if (webResourceRequest.isForMainFrame()) {
                            Uri mainUri = webResourceRequest.getUrl();
                            String host;
                            if (mainUri == null || (host = mainUri.getHost()) == null) {
                                host = "";
                            }
                            String hostLower = host.toLowerCase(Locale.ROOT);
                            Checks.checkExpressionNotNull("toLowerCase(...)", hostLower);
                            if (!hostLower.equals(this.mainHost) && !hostLower.equals(this.allowedHost)) {
                                return true;
                            }
                        }
                        // Sub-frame navigations that pass the word checks are allowed to any host.
                        return false;
                    }
                }
            }
        }
        // Reached for a missing request or URL, a non-http scheme, or a URL that isResolved as an
        // ad by MediaUrlDecoder.isAdUrl; all of these are cancelled.
        return true;
    }
}
