package app.ui;

import android.net.Uri;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsInterceptor implements i3.x_2 {
    public final String nativeHost;
    public final OptionLabelProvider urlSource;
    public HlsInterceptor(String nativeHost, OptionLabelProvider urlSource) {
        this.nativeHost = nativeHost;
        this.urlSource = urlSource;
    }

    @Override
    public final i3.f0_2 a(n3.f_2 chain) {
        i3.c0_2 request = chain.e;
        i3.w_2 url = request.a;
        String urlString = url.h;
        String requestHost = url.d_2.toLowerCase(Locale.ROOT);
        b3.d.d("toLowerCase(...)", requestHost);
        String nativeHost = this.nativeHost;
        if (nativeHost.length() > 0) {
            String nativeHostLower = nativeHost.toLowerCase(Locale.ROOT);
            b3.d.d("toLowerCase(...)", nativeHostLower);
            // Requests to the native host only get the marker header
            if (h3.e_2.A0(requestHost, nativeHostLower, false)) {
                g0.c_2 nativeBuilder = request.a();
                nativeBuilder.l("X-SysaVex-Native", "td-native-v220");
                return chain.b(nativeBuilder.c());
            }
        }

        String urlLower = urlString.toLowerCase(Locale.ROOT);
        b3.d.d("toLowerCase(...)", urlLower);
        String urlPath = h3.e_2.M0(urlLower);
        boolean notCdn = !h3.e_2.A0(requestHost, "ibyteimg.com", false) && !h3.e_2.A0(requestHost, "bytecdn.cn", false) && !h3.e_2.A0(requestHost, "byteoversea.com", false) && !h3.e_2.A0(requestHost, "tiktokcdn.com", false) && !h3.e_2.A0(requestHost, "bytedapm.com", false) && !h3.e_2.A0(requestHost, "akamaized.net", false) && !h3.e_2.A0(requestHost, "xhscdn.com", false) && !h3.e_2.A0(requestHost, "alicdn.com", false) && !h3.e_2.A0(requestHost, "bilivideo.com", false);
        g0.c_2 builder = request.a();
        builder.l("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        builder.l("Accept", "*/*");
        builder.l("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
        String referer = h3.e_2.O0((String) this.urlSource.a()).toString();
        if (notCdn) {
            String existingReferer = request.c.a("Referer");
            if ((existingReferer == null || existingReferer.length() == 0) && h3.m_2.z0(referer, "http", false)) {
                builder.l("Referer", referer);
                try {
                    Uri parse = Uri.parse(referer);
                    String scheme = parse.getScheme();
                    if (scheme != null && scheme.length() != 0) {
                        String host = parse.getHost();
                        if (host != null && host.length() != 0) {
                            try {
                                String originScheme = parse.getScheme();
                                String originHost = parse.getHost();
                                try {
                                    builder.l("Origin", originScheme + "://" + originHost);
                                } catch (Exception ignored) {
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (!notCdn) {
            a1.e_2 headers = (a1.e_2) builder.d_2;
            headers.D("Cookie");
            headers.D("Authorization");
        }
        i3.f0_2 response = chain.b(builder.c());
        int code = response.d_2;
        Integer[] retryCodeArray = {400, 401, 403};
        List retryCodes = q2.h.n0(retryCodeArray);
        Integer boxedCode = Integer.valueOf(code);
        // Retry once without credentials when the server rejects the request
        if (retryCodes.contains(boxedCode)) {
            response.close();
            g0.c_2 retryBuilder = request.a();
            retryBuilder.l("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
            retryBuilder.l("Accept", "*/*");
            retryBuilder.l("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
            a1.e_2 retryHeaders = (a1.e_2) retryBuilder.d_2;
            retryHeaders.D("Cookie");
            retryHeaders.D("Authorization");
            if (notCdn) {
                retryHeaders.D("Referer");
                retryHeaders.D("Origin");
            } else if (h3.m_2.z0(referer, "http", false)) {
                retryBuilder.l("Referer", referer);
            }
            response = chain.b(retryBuilder.c());
        }
        if (!response.l()) {
            return response;
        }
        String contentType = i3.f0_2.k(response, "Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        String contentTypeLower = contentType.toLowerCase(Locale.ROOT);
        b3.d.d("toLowerCase(...)", contentTypeLower);
        i3.h0_2 body = response.g;
        if (body != null) {
            boolean playlistType = h3.e_2.A0(contentTypeLower, "mpegurl", false) || h3.e_2.A0(contentTypeLower, "text/plain", false);
            if (playlistType || urlPath.endsWith(".m3u8") || urlPath.endsWith(".txt") || h3.e_2.A0(urlLower, "?media=", false) || h3.e_2.A0(urlLower, "/live/source/", false) || h3.e_2.A0(urlLower, "/file/em3u8", false)) {
                byte[] bytes = body.j();
                String text = new String(bytes, h3.a_2.a);
                byte[] key = UrlFilter.KEY;
                // Skip a leading BOM and whitespace
                char[] trimChars = {65279, ' ', '\t', '\r', '\n'};
                int length = text.length();
                int i = 0;
                CharSequence trimmed;
                while (true) {
                    if (i >= length) {
                        trimmed = "";
                        break;
                    }
                    char charAt = text.charAt(i);
                    int k = 0;
                    while (true) {
                        if (k >= 5) {
                            k = -1;
                            break;
                        }
                        if (charAt == trimChars[k]) {
                            break;
                        }
                        k++;
                    }
                    if (k < 0) {
                        trimmed = text.subSequence(i, text.length());
                        break;
                    }
                    i++;
                }
                String playlist = trimmed.toString();
                b3.d.e("text", playlist);
                // Encrypted playlists carry their payload on the last non-empty line
                if (h3.e_2.A0(playlist, "#ENC-AESGCM", false) || h3.e_2.A0(playlist, "#EXT-X-B65", false)) {
                    Iterable lines = h3.e_2.J0(playlist);
                    ArrayList trimmedLines = new ArrayList(q2.i.p0(lines));
                    for (String line : (Iterable<String>) lines) {
                        trimmedLines.add(h3.e_2.O0(line).toString());
                    }
                    ArrayList nonEmptyLines = new ArrayList();
                    for (Object next : trimmedLines) {
                        if (((String) next).length() > 0) {
                            nonEmptyLines.add(next);
                        }
                    }
                    if (!nonEmptyLines.isEmpty()) {
                        if (nonEmptyLines.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        String payload = UrlFilter.extractPayload((String) nonEmptyLines.get(q2.h.m0(nonEmptyLines)), UrlFilter.KEY);
                        if (payload != null) {
                            try {
                                byte[] payloadBytes = UrlFilter.decodePayload(payload);
                                String decoded = new String(payloadBytes, h3.a_2.a);
                                int decodedLength = decoded.length();
                                int index = 0;
                                CharSequence decodedTrimmed;
                                while (true) {
                                    if (index >= decodedLength) {
                                        decodedTrimmed = "";
                                        break;
                                    } else if (!r3.d.M(decoded.charAt(index))) {
                                        decodedTrimmed = decoded.subSequence(index, decoded.length());
                                        break;
                                    } else {
                                        index++;
                                    }
                                }
                                if (h3.m_2.z0(decodedTrimmed.toString(), "#EXTM3U", false) && (h3.e_2.A0(decoded, "#EXTINF:", false) || h3.e_2.A0(decoded, "#EXT-X-STREAM-INF", false))) {
                                    playlist = decoded;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                String result;
                if (!h3.e_2.A0(playlist, "#EXTM3U", false)) {
                    result = text;
                } else {
                    Pattern uriPattern = Pattern.compile("URI=\"([^\"]+)\"");
                    b3.d.d("compile(...)", uriPattern);
                    ArrayList outLines = new ArrayList();
                    for (String line : (List<String>) h3.e_2.J0(playlist)) {
                        String trimmedLine = h3.e_2.O0(line).toString();
                        if (trimmedLine.length() != 0) {
                            if (h3.m_2.z0(trimmedLine, "#", false)) {
                                String upperCase = trimmedLine.toUpperCase(Locale.ROOT);
                                b3.d.d("toUpperCase(...)", upperCase);
                                if (!h3.m_2.z0(upperCase, "#HDC-", false)) {
                                    if (h3.e_2.A0(trimmedLine, "URI=\"", false)) {
                                        // Rewrite every URI="..." attribute of the tag
                                        Matcher matcher = uriPattern.matcher(line);
                                        b3.d.d("matcher(...)", matcher);
                                        androidx.fragment.app.f_2 match = !matcher.find(0) ? null : new androidx.fragment.app.f_2(matcher, 3, line);
                                        String replaced;
                                        if (match != null) {
                                            int lineLength = line.length();
                                            StringBuilder sb = new StringBuilder(lineLength);
                                            int pos = 0;
                                            do {
                                                Matcher current = (Matcher) match.b;
                                                sb.append(line, pos, r3.l_2.n0(current.start(), current.end()).a);
                                                byte[] keyRef = UrlFilter.KEY;
                                                if (((h3.d) match.d) == null) {
                                                    match.d = new h3.d(match);
                                                }
                                                h3.d groups = (h3.d) match.d;
                                                b3.d.b(groups);
                                                sb.append((CharSequence) ("URI=\"" + UrlFilter.rewriteUrl((String) groups.get(1), urlString) + "\""));
                                                pos = r3.l_2.n0(current.start(), current.end()).b + 1;
                                                int nextStart = current.end();
                                                if (current.end() == current.start()) {
                                                    nextStart++;
                                                }
                                                String input = (String) match.c;
                                                if (nextStart <= input.length()) {
                                                    Matcher nextMatcher = current.pattern().matcher(input);
                                                    b3.d.d("matcher(...)", nextMatcher);
                                                    match = !nextMatcher.find(nextStart) ? null : new androidx.fragment.app.f_2(nextMatcher, 3, input);
                                                } else {
                                                    match = null;
                                                }
                                            } while (pos < lineLength && match != null);
                                            if (pos < lineLength) {
                                                sb.append(line, pos, lineLength);
                                            }
                                            replaced = sb.toString();
                                            b3.d.d("toString(...)", replaced);
                                        } else {
                                            replaced = line.toString();
                                        }
                                        outLines.add(replaced);
                                    } else {
                                        outLines.add(line);
                                    }
                                }
                            } else {
                                outLines.add(UrlFilter.rewriteUrl(trimmedLine, urlString));
                            }
                        }
                    }
                    result = a1.d.h(q2.g_2.t0(outLines, "\n", null, 62), "\n");
                }
                if (b3.d.a(result, text) && !h3.e_2.A0(contentTypeLower, "text/plain", false)) {
                    i3.y_2 mediaType = body.l();
                    if (mediaType == null) {
                        Pattern mediaTypePattern = i3.y_2.c;
                        mediaType = android.support.v4.media.session.b_2.A("application/vnd.apple.mpegurl");
                    }
                    i3.e0 unchanged = response.m();
                    x3.j_2 buffer = new x3.j_2();
                    buffer.A(bytes);
                    unchanged.g = new i3.g0_2(mediaType, (long) bytes.length, buffer, 0);
                    return unchanged.a();
                }
                i3.e0 rewritten = response.m();
                a1.e_2 headers = rewritten.f;
                headers.getClass();
                r3.l_2.j("Content-Type");
                r3.l_2.m("application/vnd.apple.mpegurl; charset=utf-8", "Content-Type");
                headers.D("Content-Type");
                headers.w("Content-Type", "application/vnd.apple.mpegurl; charset=utf-8");
                rewritten.f.D("Content-Encoding");
                Pattern mediaTypePattern = i3.y_2.c;
                i3.y_2 mediaType = android.support.v4.media.session.b_2.A("application/vnd.apple.mpegurl");
                b3.d.e("<this>", result);
                Charset charset = h3.a_2.a;
                Charset declaredCharset = mediaType.a(null);
                if (declaredCharset == null) {
                    String withCharset = mediaType + "; charset=utf-8";
                    b3.d.e("<this>", withCharset);
                    mediaType = null;
                    try {
                        mediaType = android.support.v4.media.session.b_2.A(withCharset);
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    charset = declaredCharset;
                }
                x3.j_2 buffer = new x3.j_2();
                b3.d.e("charset", charset);
                int resultLength = result.length();
                b3.d.e("string", result);
                if (resultLength < 0) {
                    throw new IllegalArgumentException(("endIndex < beginIndex: " + resultLength + " < 0").toString());
                } else if (resultLength > result.length()) {
                    throw new IllegalArgumentException(("endIndex > string.length: " + resultLength + " > " + result.length()).toString());
                } else {
                    if (charset.equals(h3.a_2.a)) {
                        buffer.I(0, resultLength, result);
                    } else {
                        String substring = result.substring(0, resultLength);
                        b3.d.d("this as java.lang.String\u2026ing(startIndex, endIndex)", substring);
                        byte[] encoded = substring.getBytes(charset);
                        b3.d.d("this as java.lang.String).getBytes(charset)", encoded);
                        buffer.B(encoded, encoded.length);
                    }
                    rewritten.g = new i3.g0_2(mediaType, buffer.b, buffer, 0);
                    return rewritten.a();
                }
            } else {
                boolean knownMedia = urlPath.endsWith(".mp4") || urlPath.endsWith(".m4s") || urlPath.endsWith(".key");
                long contentLength = body.k();
                // Only buffer segments of unknown size or up to 24 MiB
                if (!knownMedia && (contentLength == -1L || contentLength <= 25165824L) && (h3.m_2.z0(contentTypeLower, "image/", false) || h3.e_2.A0(contentTypeLower, "octet-stream", false) || h3.e_2.A0(contentTypeLower, "mp2t", false) || urlPath.endsWith(".png") || urlPath.endsWith(".jpg") || urlPath.endsWith(".jpeg") || urlPath.endsWith(".webp") || urlPath.endsWith(".ts") || h3.e_2.A0(urlLower, "/seg/", false))) {
                    byte[] data = body.j();
                    byte[] key = UrlFilter.KEY;
                    byte[] payload = data;
                    boolean decoded = false;
                    // Decode segments that start with the magic header
                    if (data.length >= 32) {
                        byte[] magic = UrlFilter.MAGIC;
                        boolean magicMatches = true;
                        for (int i = 0; i < magic.length; i++) {
                            if (data[i] != magic[i]) {
                                magicMatches = false;
                                break;
                            }
                        }
                        if (magicMatches) {
                            try {
                                byte[] decodedData = UrlFilter.decodeSegment(data);
                                if (decodedData != null) {
                                    payload = decodedData;
                                    decoded = true;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Find the MPEG-TS sync byte (0x47) repeated every 188 bytes
                    int length = payload.length;
                    p2.a_2 aligned;
                    if (length < 752) {
                        aligned = new p2.a_2(payload, Boolean.valueOf(decoded));
                    } else if (payload[0] != 71 || payload[188] != 71 || payload[376] != 71 || payload[564] != 71) {
                        aligned = null;
                        int limit = Math.min(length - 752, 65536);
                        for (int i = 0; i < limit; i++) {
                            if (payload[i] == 71 && payload[i + 188] == 71 && payload[i + 376] == 71 && payload[i + 564] == 71) {
                                byte[] tail = q2.f_2.h0(payload, i, length);
                                aligned = new p2.a_2(tail, Boolean.TRUE);
                                break;
                            }
                        }
                        if (aligned == null) {
                            aligned = new p2.a_2(payload, Boolean.valueOf(decoded));
                        }
                    } else {
                        aligned = new p2.a_2(payload, Boolean.valueOf(decoded));
                    }
                    byte[] tsData = (byte[]) aligned.a;
                    if (!((Boolean) aligned.b) && (tsData.length < 4 || tsData[0] != 71)) {
                        i3.y_2 mediaType = body.l();
                        if (mediaType == null) {
                            Pattern mediaTypePattern = i3.y_2.c;
                            mediaType = android.support.v4.media.session.b_2.A("application/octet-stream");
                        }
                        i3.e0 unchanged = response.m();
                        x3.j_2 buffer = new x3.j_2();
                        buffer.A(data);
                        unchanged.g = new i3.g0_2(mediaType, (long) data.length, buffer, 0);
                        return unchanged.a();
                    }
                    i3.e0 rewritten = response.m();
                    a1.e_2 headers = rewritten.f;
                    headers.getClass();
                    r3.l_2.j("Content-Type");
                    r3.l_2.m("video/mp2t", "Content-Type");
                    headers.D("Content-Type");
                    headers.w("Content-Type", "video/mp2t");
                    rewritten.f.D("Content-Encoding");
                    Pattern mediaTypePattern = i3.y_2.c;
                    i3.y_2 mediaType = android.support.v4.media.session.b_2.A("video/mp2t");
                    b3.d.e("<this>", tsData);
                    x3.j_2 buffer = new x3.j_2();
                    buffer.A(tsData);
                    long tsLength = (long) tsData.length;
                    rewritten.g = new i3.g0_2(mediaType, tsLength, buffer, 0);
                    return rewritten.a();
                }
            }
        }
        return response;
    }
}
