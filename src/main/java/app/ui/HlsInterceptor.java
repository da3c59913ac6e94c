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

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public final class HlsInterceptor implements Interceptor {
    public final String nativeHost;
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
        b3.d.d("toLowerCase(...)", requestHost);
        String nativeHost = this.nativeHost;
        if (nativeHost.length() > 0) {
            String nativeHostLower = nativeHost.toLowerCase(Locale.ROOT);
            b3.d.d("toLowerCase(...)", nativeHostLower);
            // Requests to the native host only get the marker header
            if (h3.e_2.A0(requestHost, nativeHostLower, false)) {
                Request.Builder nativeBuilder = request.newBuilder();
                nativeBuilder.header("X-SysaVex-Native", "td-native-v220");
                return chain.proceed(nativeBuilder.build());
            }
        }

        String urlLower = urlString.toLowerCase(Locale.ROOT);
        b3.d.d("toLowerCase(...)", urlLower);
        String urlPath = h3.e_2.M0(urlLower);
        boolean notCdn = !h3.e_2.A0(requestHost, "ibyteimg.com", false) && !h3.e_2.A0(requestHost, "bytecdn.cn", false) && !h3.e_2.A0(requestHost, "byteoversea.com", false) && !h3.e_2.A0(requestHost, "tiktokcdn.com", false) && !h3.e_2.A0(requestHost, "bytedapm.com", false) && !h3.e_2.A0(requestHost, "akamaized.net", false) && !h3.e_2.A0(requestHost, "xhscdn.com", false) && !h3.e_2.A0(requestHost, "alicdn.com", false) && !h3.e_2.A0(requestHost, "bilivideo.com", false);
        Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        builder.header("Accept", "*/*");
        builder.header("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
        String referer = h3.e_2.O0((String) this.urlSource.invoke()).toString();
        if (notCdn) {
            String existingReferer = request.header("Referer");
            if ((existingReferer == null || existingReferer.length() == 0) && h3.m_2.z0(referer, "http", false)) {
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
        Integer[] retryCodeArray = {400, 401, 403};
        List retryCodes = q2.h.n0(retryCodeArray);
        Integer boxedCode = Integer.valueOf(code);
        // Retry once without credentials when the server rejects the request
        if (retryCodes.contains(boxedCode)) {
            response.close();
            Request.Builder retryBuilder = request.newBuilder();
            retryBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
            retryBuilder.header("Accept", "*/*");
            retryBuilder.header("Accept-Language", "vi-VN,vi;q=0.9,en-US;q=0.8,en;q=0.7");
            retryBuilder.removeHeader("Cookie");
            retryBuilder.removeHeader("Authorization");
            if (notCdn) {
                retryBuilder.removeHeader("Referer");
                retryBuilder.removeHeader("Origin");
            } else if (h3.m_2.z0(referer, "http", false)) {
                retryBuilder.header("Referer", referer);
            }
            response = chain.proceed(retryBuilder.build());
        }
        if (!response.isSuccessful()) {
            return response;
        }
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        String contentTypeLower = contentType.toLowerCase(Locale.ROOT);
        b3.d.d("toLowerCase(...)", contentTypeLower);
        ResponseBody body = response.body();
        if (body != null) {
            boolean playlistType = h3.e_2.A0(contentTypeLower, "mpegurl", false) || h3.e_2.A0(contentTypeLower, "text/plain", false);
            if (playlistType || urlPath.endsWith(".m3u8") || urlPath.endsWith(".txt") || h3.e_2.A0(urlLower, "?media=", false) || h3.e_2.A0(urlLower, "/live/source/", false) || h3.e_2.A0(urlLower, "/file/em3u8", false)) {
                byte[] bytes = body.bytes();
                String text = new String(bytes, h3.a_2.a);
                byte[] key = MediaUrlDecoder.firstKey;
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
                        String payload = MediaUrlDecoder.decryptToken((String) nonEmptyLines.get(q2.h.m0(nonEmptyLines)), MediaUrlDecoder.firstKey);
                        if (payload != null) {
                            try {
                                byte[] payloadBytes = MediaUrlDecoder.decodeBase64Url(payload);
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
                                        String replaced;
                                        int lineLength = line.length();
                                        StringBuilder sb = new StringBuilder(lineLength);
                                        int pos = 0;
                                        while (matcher.find()) {
                                            sb.append(line, pos, matcher.start());
                                            sb.append("URI=\"" + MediaUrlDecoder.resolveUrl(matcher.group(1), urlString) + "\"");
                                            pos = matcher.end();
                                        }
                                        if (pos < lineLength) {
                                            sb.append(line, pos, lineLength);
                                        }
                                        replaced = sb.toString();
                                        b3.d.d("toString(...)", replaced);
                                        outLines.add(replaced);
                                    } else {
                                        outLines.add(line);
                                    }
                                }
                            } else {
                                outLines.add(MediaUrlDecoder.resolveUrl(trimmedLine, urlString));
                            }
                        }
                    }
                    result = a1.d.h(q2.g_2.t0(outLines, "\n", null, 62), "\n");
                }
                if (b3.d.a(result, text) && !h3.e_2.A0(contentTypeLower, "text/plain", false)) {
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
                rewritten.removeHeader("Content-Encoding");
                MediaType mediaType = MediaType.get("application/vnd.apple.mpegurl");
                b3.d.e("<this>", result);
                Charset charset = h3.a_2.a;
                Charset declaredCharset = mediaType.charset(null);
                if (declaredCharset == null) {
                    String withCharset = mediaType + "; charset=utf-8";
                    b3.d.e("<this>", withCharset);
                    mediaType = null;
                    try {
                        mediaType = MediaType.get(withCharset);
                    } catch (IllegalArgumentException ignored) {
                    }
                } else {
                    charset = declaredCharset;
                }
                Buffer buffer = new Buffer();
                b3.d.e("charset", charset);
                int resultLength = result.length();
                b3.d.e("string", result);
                if (resultLength < 0) {
                    throw new IllegalArgumentException(("endIndex < beginIndex: " + resultLength + " < 0").toString());
                } else if (resultLength > result.length()) {
                    throw new IllegalArgumentException(("endIndex > string.length: " + resultLength + " > " + result.length()).toString());
                } else {
                    if (charset.equals(h3.a_2.a)) {
                        buffer.writeUtf8(result, 0, resultLength);
                    } else {
                        String substring = result.substring(0, resultLength);
                        b3.d.d("this as java.lang.String\u2026ing(startIndex, endIndex)", substring);
                        byte[] encoded = substring.getBytes(charset);
                        b3.d.d("this as java.lang.String).getBytes(charset)", encoded);
                        buffer.write(encoded, 0, encoded.length);
                    }
                    rewritten.body(ResponseBody.create(buffer, mediaType, buffer.size()));
                    return rewritten.build();
                }
            } else {
                boolean knownMedia = urlPath.endsWith(".mp4") || urlPath.endsWith(".m4s") || urlPath.endsWith(".key");
                long contentLength = body.contentLength();
                // Only buffer segments of unknown size or up to 24 MiB
                if (!knownMedia && (contentLength == -1L || contentLength <= 25165824L) && (h3.m_2.z0(contentTypeLower, "image/", false) || h3.e_2.A0(contentTypeLower, "octet-stream", false) || h3.e_2.A0(contentTypeLower, "mp2t", false) || urlPath.endsWith(".png") || urlPath.endsWith(".jpg") || urlPath.endsWith(".jpeg") || urlPath.endsWith(".webp") || urlPath.endsWith(".ts") || h3.e_2.A0(urlLower, "/seg/", false))) {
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
                    if (length < 752) {
                        aligned = new Pair(payload, Boolean.valueOf(decoded));
                    } else if (payload[0] != 71 || payload[188] != 71 || payload[376] != 71 || payload[564] != 71) {
                        aligned = null;
                        int limit = Math.min(length - 752, 65536);
                        for (int i = 0; i < limit; i++) {
                            if (payload[i] == 71 && payload[i + 188] == 71 && payload[i + 376] == 71 && payload[i + 564] == 71) {
                                byte[] tail = q2.f_2.h0(payload, i, length);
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
                    rewritten.header("Content-Type", "video/mp2t");
                    rewritten.removeHeader("Content-Encoding");
                    MediaType mediaType = MediaType.get("video/mp2t");
                    b3.d.e("<this>", tsData);
                    rewritten.body(ResponseBody.create(tsData, mediaType));
                    return rewritten.build();
                }
            }
        }
        return response;
    }
}
