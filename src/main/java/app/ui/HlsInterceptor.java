/*
 * OkHttp interceptor that adjusts the headers of outgoing media requests and rewrites HLS
 * playlists and segment bodies in their responses. Requests whose host contains nativeHost only
 * get a marker header and are passed on otherwise as they are. Other requests get browser-like
 * headers, plus a Referer and Origin taken from the string urlSource returns, except on a fixed
 * set of CDN hosts, which instead lose Cookie and Authorization. A 400, 401 or 403 answer triggers
 * one retry without credentials. Successful playlist responses may be decrypted through
 * MediaUrlDecoder and have their URIs resolved against the request URL. Small segment-like
 * responses may be unwrapped and trimmed to the first MPEG-TS sync position.
 */
package app.ui;

import android.net.Uri;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public final class HlsInterceptor implements Interceptor {
    /**
     * Matched case-insensitively as a substring of the request host; an empty string turns the
     * native-host shortcut off.
     */
    public final String nativeHost;
    /**
     * Invoked once for each non-native request; its trimmed result is used as Referer only when it
     * starts with "http".
     */
    public final OptionLabelProvider urlSource;
    public HlsInterceptor(String nativeHost, OptionLabelProvider urlSource) {
        this.nativeHost = nativeHost;
        this.urlSource = urlSource;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String urlString = url.toString();
        String requestHost = url.host().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(requestHost, "toLowerCase(...)");
        String nativeHost = this.nativeHost;
        if (nativeHost.length() > 0) {
            String nativeHostLower = nativeHost.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(nativeHostLower, "toLowerCase(...)");
            // Requests to the native host only get the marker header
            if (StringsKt.contains(requestHost, nativeHostLower, false)) {
                Request.Builder nativeBuilder = request.newBuilder();
                nativeBuilder.header("X-SysaVex-Native", "td-native-v220");
                return chain.proceed(nativeBuilder.build());
            }
        }

        String urlLower = urlString.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(urlLower, "toLowerCase(...)");
        // Path used for the extension checks: everything before the first '?', or the whole URL
        // when there is none. For example, "a/b.m3u8?x=1" yields "a/b.m3u8".
        String urlPath = StringsKt.substringBefore(urlLower, "?", urlLower);
        // Substring match, so subdomains count as well: "p3.tiktokcdn.com" is a CDN host. CDN
        // hosts skip Referer and Origin injection and have Cookie and Authorization removed.
        boolean notCdn = !StringsKt.contains(requestHost, "ibyteimg.com", false) && !StringsKt.contains(requestHost, "bytecdn.cn", false) && !StringsKt.contains(requestHost, "byteoversea.com", false) && !StringsKt.contains(requestHost, "tiktokcdn.com", false) && !StringsKt.contains(requestHost, "bytedapm.com", false) && !StringsKt.contains(requestHost, "akamaized.net", false) && !StringsKt.contains(requestHost, "xhscdn.com", false) && !StringsKt.contains(requestHost, "alicdn.com", false) && !StringsKt.contains(requestHost, "bilivideo.com", false);
        Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        builder.header("Accept", "*/*");
        builder.header("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
        // Read even for CDN hosts, because the retry below sends this value as Referer to them.
        String referer = StringsKt.trim((String) this.urlSource.invoke()).toString();
        if (notCdn) {
            String existingReferer = request.header("Referer");
            // A non-empty Referer already set by the caller is kept, and in that case Origin is
            // not added either.
            if ((existingReferer == null || existingReferer.length() == 0) && StringsKt.startsWith(referer, "http", false)) {
                builder.header("Referer", referer);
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
                                    builder.header("Origin", originScheme + "://" + originHost);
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
            builder.removeHeader("Cookie");
            builder.removeHeader("Authorization");
        }
        Response response = chain.proceed(builder.build());
        int code = response.code();
        // The status codes that cause the single retry; any other failure is returned as it came.
        Integer[] retryCodeArray = {400, 401, 403};
        List retryCodes = CollectionsKt.listOf(retryCodeArray);
        Integer boxedCode = Integer.valueOf(code);
        // Retry once without credentials when the server rejects the request
        if (retryCodes.contains(boxedCode)) {
            // Releases the rejected response before the chain is called a second time.
            response.close();
            Request.Builder retryBuilder = request.newBuilder();
            retryBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
            retryBuilder.header("Accept", "*/*");
            retryBuilder.header("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
            retryBuilder.removeHeader("Cookie");
            retryBuilder.removeHeader("Authorization");
            // The retry is built from the original request, not from the first attempt's headers.
            // Non-CDN hosts get no Referer or Origin at all, while CDN hosts now get the referer
            // the first attempt left out.
            if (notCdn) {
                retryBuilder.removeHeader("Referer");
                retryBuilder.removeHeader("Origin");
            } else if (StringsKt.startsWith(referer, "http", false)) {
                retryBuilder.header("Referer", referer);
            }
            response = chain.proceed(retryBuilder.build());
        }
        // Failures that remain after the retry are returned with their body untouched.
        if (!response.isSuccessful()) {
            return response;
        }
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        String contentTypeLower = contentType.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(contentTypeLower, "toLowerCase(...)");
        ResponseBody body = response.body();
        if (body != null) {
            boolean playlistType = StringsKt.contains(contentTypeLower, "mpegurl", false) || StringsKt.contains(contentTypeLower, "text/plain", false);
            // Treated as a playlist when the content type mentions mpegurl or text/plain, or the
            // path or URL matches one of these patterns; everything else goes to the segment
            // branch.
            if (playlistType || urlPath.endsWith(".m3u8") || urlPath.endsWith(".txt") || StringsKt.contains(urlLower, "?media=", false) || StringsKt.contains(urlLower, "/live/source/", false) || StringsKt.contains(urlLower, "/file/em3u8", false)) {
                // bytes() consumes the body, so every later return has to attach a new body; the
                // original bytes are kept for the unchanged case.
                byte[] bytes = body.bytes();
                String text = new String(bytes, Charsets.UTF_8);
                byte[] key = MediaUrlDecoder.firstKey;
                // Skip a leading BOM and whitespace
                char[] trimChars = {65279, ' ', '\t', '\r', '\n'};
                int length = text.length();
                int i = 0;
                CharSequence trimmed;
                while (true) {
                    // A body made only of BOM or whitespace gives an empty playlist, so result
                    // stays the original text.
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
                Intrinsics.checkNotNullParameter(playlist, "text");
                // Encrypted playlists carry their payload on the last non-empty line
                if (StringsKt.contains(playlist, "#ENC-AESGCM", false) || StringsKt.contains(playlist, "#EXT-X-B65", false)) {
                    Iterable lines = StringsKt.lines(playlist);
                    ArrayList trimmedLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines, 10));
                    for (String line : (Iterable<String>) lines) {
                        trimmedLines.add(StringsKt.trim(line).toString());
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
                        // The last non-empty line is decrypted with firstKey; a null result keeps
                        // the playlist as received.
                        String payload = MediaUrlDecoder.decryptToken((String) nonEmptyLines.get(CollectionsKt.getLastIndex(nonEmptyLines)), MediaUrlDecoder.firstKey);
                        if (payload != null) {
                            try {
                                // The decrypted token is base64url-decoded into UTF-8 text. Any
                                // exception keeps the trimmed original playlist.
                                byte[] payloadBytes = MediaUrlDecoder.decodeBase64Url(payload);
                                String decoded = new String(payloadBytes, Charsets.UTF_8);
                                int decodedLength = decoded.length();
                                int index = 0;
                                CharSequence decodedTrimmed;
                                while (true) {
                                    if (index >= decodedLength) {
                                        decodedTrimmed = "";
                                        break;
                                    } else if (!CharsKt.isWhitespace(decoded.charAt(index))) {
                                        decodedTrimmed = decoded.subSequence(index, decoded.length());
                                        break;
                                    } else {
                                        index++;
                                    }
                                }
                                // The decoded text replaces the playlist only if, after leading
                                // whitespace, it starts with #EXTM3U and holds a segment or
                                // variant tag.
                                if (StringsKt.startsWith(decodedTrimmed.toString(), "#EXTM3U", false) && (StringsKt.contains(decoded, "#EXTINF:", false) || StringsKt.contains(decoded, "#EXT-X-STREAM-INF", false))) {
                                    playlist = decoded;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                String result;
                // Text without #EXTM3U is not rewritten, so result is the raw original, including
                // any BOM.
                if (!StringsKt.contains(playlist, "#EXTM3U", false)) {
                    result = text;
                } else {
                    // Captures the quoted value of a URI attribute, up to the closing quote.
                    Pattern uriPattern = Pattern.compile("URI=\"([^\"]+)\"");
                    Intrinsics.checkNotNullExpressionValue(uriPattern, "compile(...)");
                    ArrayList outLines = new ArrayList();
                    for (String line : (List<String>) StringsKt.lines(playlist)) {
                        String trimmedLine = StringsKt.trim(line).toString();
                        // Blank lines are dropped from the output.
                        if (trimmedLine.length() != 0) {
                            if (StringsKt.startsWith(trimmedLine, "#", false)) {
                                String upperCase = trimmedLine.toUpperCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                                // Tags starting with #HDC- (in any case) are dropped entirely;
                                // other tags without a URI attribute are copied as the untrimmed
                                // line.
                                if (!StringsKt.startsWith(upperCase, "#HDC-", false)) {
                                    if (StringsKt.contains(trimmedLine, "URI=\"", false)) {
                                        // Rewrite every URI="..." attribute of the tag
                                        Matcher matcher = uriPattern.matcher(line);
                                        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                                        String replaced;
                                        int lineLength = line.length();
                                        StringBuilder sb = new StringBuilder(lineLength);
                                        int pos = 0;
                                        // Copies the text between matches and replaces each match.
                                        // For example, METHOD=AES-128,URI="k.key" keeps its prefix
                                        // while k.key becomes the result of resolveUrl against the
                                        // request URL.
                                        while (matcher.find()) {
                                            sb.append(line, pos, matcher.start());
                                            sb.append("URI=\"" + MediaUrlDecoder.resolveUrl(matcher.group(1), urlString) + "\"");
                                            pos = matcher.end();
                                        }
                                        if (pos < lineLength) {
                                            sb.append(line, pos, lineLength);
                                        }
                                        replaced = sb.toString();
                                        Intrinsics.checkNotNullExpressionValue(replaced, "toString(...)");
                                        outLines.add(replaced);
                                    } else {
                                        outLines.add(line);
                                    }
                                }
                            } else {
                                // Lines that are not tags are segment or variant URIs and are
                                // resolved against the full request URL string.
                                outLines.add(MediaUrlDecoder.resolveUrl(trimmedLine, urlString));
                            }
                        }
                    }
                    // Joined with "\n" and given a trailing newline, so even a playlist with no
                    // URIs differs from the original when its line endings, blank lines or final
                    // newline differ.
                    result = CollectionsKt.joinToString(outLines, "\n", "", "", -1, "...", null) + "\n";
                }
                // The original bytes are returned only when the text is unchanged and the type is
                // not text/plain; the body is rebuilt because it was consumed.
                if (Intrinsics.areEqual(result, text) && !StringsKt.contains(contentTypeLower, "text/plain", false)) {
                    MediaType mediaType = body.contentType();
                    if (mediaType == null) {
                        mediaType = MediaType.get("application/vnd.apple.mpegurl");
                    }
                    Response.Builder unchanged = response.newBuilder();
                    unchanged.body(ResponseBody.create(bytes, mediaType));
                    return unchanged.build();
                }
                Response.Builder rewritten = response.newBuilder();
                rewritten.header("Content-Type", "application/vnd.apple.mpegurl; charset=utf-8");
                // Content-Encoding is removed because the new body is written as plain UTF-8 text.
                rewritten.removeHeader("Content-Encoding");
                MediaType mediaType = MediaType.get("application/vnd.apple.mpegurl");
                Intrinsics.checkNotNullParameter(result, "<this>");
                Charset charset = Charsets.UTF_8;
                // The fixed media type has no charset parameter, so this takes the null branch and
                // the body is encoded as UTF-8 under "application/vnd.apple.mpegurl;
                // charset=utf-8".
                Charset declaredCharset = mediaType.charset(null);
                if (declaredCharset == null) {
                    String withCharset = mediaType + "; charset=utf-8";
                    Intrinsics.checkNotNullParameter(withCharset, "<this>");
                    mediaType = null;
                    try {
                        mediaType = MediaType.get(withCharset);
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    charset = declaredCharset;
                }
                Buffer buffer = new Buffer();
                Intrinsics.checkNotNullParameter(charset, "charset");
                int resultLength = result.length();
                Intrinsics.checkNotNullParameter(result, "string");
                if (resultLength < 0) {
                    throw new IllegalArgumentException(("endIndex < beginIndex: " + resultLength + " < 0").toString());
                } else if (resultLength > result.length()) {
                    throw new IllegalArgumentException(("endIndex > string.length: " + resultLength + " > " + result.length()).toString());
                } else {
                    if (charset.equals(Charsets.UTF_8)) {
                        buffer.writeUtf8(result, 0, resultLength);
                    } else {
                        String substring = result.substring(0, resultLength);
                        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                        byte[] encoded = substring.getBytes(charset);
                        Intrinsics.checkNotNullExpressionValue(encoded, "this as java.lang.String).getBytes(charset)");
                        buffer.write(encoded, 0, encoded.length);
                    }
                    // The body is created with the buffer's exact byte count as its length.
                    rewritten.body(ResponseBody.create(buffer, mediaType, buffer.size()));
                    return rewritten.build();
                }
            } else {
                // .mp4, .m4s and .key paths are left alone, as is any body with a declared length
                // above 24 MiB; -1 means the length is unknown.
                boolean knownMedia = urlPath.endsWith(".mp4") || urlPath.endsWith(".m4s") || urlPath.endsWith(".key");
                long contentLength = body.contentLength();
                // Only buffer segments of unknown size or up to 24 MiB
                if (!knownMedia && (contentLength == -1L || contentLength <= 25165824L) && (StringsKt.startsWith(contentTypeLower, "image/", false) || StringsKt.contains(contentTypeLower, "octet-stream", false) || StringsKt.contains(contentTypeLower, "mp2t", false) || urlPath.endsWith(".png") || urlPath.endsWith(".jpg") || urlPath.endsWith(".jpeg") || urlPath.endsWith(".webp") || urlPath.endsWith(".ts") || StringsKt.contains(urlLower, "/seg/", false))) {
                    // The whole segment is held in memory from here on.
                    byte[] data = body.bytes();
                    byte[] key = MediaUrlDecoder.firstKey;
                    byte[] payload = data;
                    boolean decoded = false;
                    // Decode segments that start with the magic header
                    if (data.length >= 32) {
                        byte[] magic = MediaUrlDecoder.pngSignature;
                        boolean magicMatches = true;
                        for (int i = 0; i < magic.length; i++) {
                            if (data[i] != magic[i]) {
                                magicMatches = false;
                                break;
                            }
                        }
                        if (magicMatches) {
                            try {
                                byte[] decodedData = MediaUrlDecoder.extractPngPayload(data);
                                // If extraction returns null or throws, the raw bytes are kept and
                                // decoded stays false.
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
                    Pair aligned;
                    // Payloads under 752 bytes (four 188-byte packets) are not scanned for
                    // alignment.
                    if (length < 752) {
                        aligned = new Pair(payload, Boolean.valueOf(decoded));
                    } else if (payload[0] != 71 || payload[188] != 71 || payload[376] != 71 || payload[564] != 71) {
                        aligned = null;
                        // When offset 0 is not aligned, up to 65536 offsets are tried. The bound
                        // length - 752 keeps i + 564 inside the array.
                        int limit = Math.min(length - 752, 65536);
                        for (int i = 0; i < limit; i++) {
                            if (payload[i] == 71 && payload[i + 188] == 71 && payload[i + 376] == 71 && payload[i + 564] == 71) {
                                // A hit drops the leading bytes and marks the data as converted; a
                                // sync run at offset 20, for example, keeps bytes 20 to the end.
                                byte[] tail = ArraysKt.copyOfRange(payload, i, length);
                                aligned = new Pair(tail, Boolean.TRUE);
                                break;
                            }
                        }
                        if (aligned == null) {
                            aligned = new Pair(payload, Boolean.valueOf(decoded));
                        }
                    } else {
                        aligned = new Pair(payload, Boolean.valueOf(decoded));
                    }
                    byte[] tsData = (byte[]) aligned.getFirst();
                    // The response is passed on unchanged when nothing was decoded or realigned
                    // and the data does not start with 0x47, or is shorter than 4 bytes. The
                    // original bytes are re-wrapped because the body was consumed.
                    if (!((Boolean) aligned.getSecond()) && (tsData.length < 4 || tsData[0] != 71)) {
                        MediaType mediaType = body.contentType();
                        if (mediaType == null) {
                            mediaType = MediaType.get("application/octet-stream");
                        }
                        Response.Builder unchanged = response.newBuilder();
                        unchanged.body(ResponseBody.create(data, mediaType));
                        return unchanged.build();
                    }
                    Response.Builder rewritten = response.newBuilder();
                    // Anything else is served as video/mp2t with the decoded or trimmed bytes.
                    rewritten.header("Content-Type", "video/mp2t");
                    rewritten.removeHeader("Content-Encoding");
                    MediaType mediaType = MediaType.get("video/mp2t");
                    Intrinsics.checkNotNullParameter(tsData, "<this>");
                    rewritten.body(ResponseBody.create(tsData, mediaType));
                    return rewritten.build();
                }
            }
        }
        // Reached for null bodies and for responses that match neither the playlist nor the
        // segment conditions.
        return response;
    }
}
