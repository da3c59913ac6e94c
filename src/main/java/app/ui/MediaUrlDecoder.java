/*
 * Rewrites media URLs into playable ones and extracts an encoded payload from PNG bytes.
 * resolveUrl is the main path. It resolves a link against its base and may swap in a host read
 * from an "fc" query parameter by readFcHost. It then passes the result to unwrapSegmentUrl, which
 * decrypts a "token" parameter through decryptToken and decodeBase64Url. extractPngPayload
 * separately joins iTXt text from a PNG and base64url-decodes it, and isAdUrl is a standalone
 * filter. The URL helpers catch exceptions and fall back to their input or null.
 */
package app.ui;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class MediaUrlDecoder {

    // AES keys and IV, each byte masked with 0x5a
    public static final byte[] firstKey = xorDecode(new int[32]);
    /**
     * tokenKey is the key unwrapSegmentUrl passes in; decryptToken always uses tokenIv, whatever
     * key it is given.
     */
    public static final byte[] tokenKey = xorDecode(new int[32]);
    public static final byte[] tokenIv = xorDecode(new int[16]);
    /**
     * The standard 8-byte PNG signature, compared byte for byte with the start of the data.
     */
    public static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};

    /**
     * Decodes the token as base64url, then AES-CBC decrypts it with the given key and tokenIv.
     * Malformed base64, a key of invalid length or bad PKCS5 padding all yield null rather than an
     * exception.
     */
    public static String decryptToken(String token, byte[] key) {
        try {
            byte[] encrypted = decodeBase64Url(token);
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            instance.init(2, new SecretKeySpec(key, "AES"), new IvParameterSpec(tokenIv));
            byte[] decrypted = instance.doFinal(encrypted);
            Intrinsics.checkNotNullExpressionValue(decrypted, "doFinal(...)");
            return new String(decrypted, Charsets.UTF_8);
        } catch (Exception unused) {
            return null;
        }
    }

    public static byte[] decodeBase64Url(String text) {
        String trimmed = StringsKt.trim(text).toString();
        String withPlus = StringsKt.replace(trimmed, "-", "+", false);
        String base64 = StringsKt.replace(withPlus, "_", "/", false);
        // padCount is how many '=' bring the length to a multiple of four. Length 6 gives (4 - 2)
        // % 4 = 2, so "==" is appended; length 8 gives 0 and nothing is added.
        int padCount = (4 - (base64.length() % 4)) % 4;
        if (padCount > 0) {
            if (padCount < 0) {
                throw new IllegalArgumentException(("Count 'n' must be non-negative, but was " + padCount + '.').toString());
            }
            String padding = "";
            switch (padCount) {
                case 0:
                    break;
                case 1:
                    padding = "=";
                    break;
                default:
                    char charAt = "=".charAt(0);
                    char[] charArray = new char[padCount];
                    int i = 0;
                    while (i < padCount) {
                        i++;
                        charArray[i - 1] = charAt;
                    }
                    padding = new String(charArray);
                    break;
            }
            base64 = base64 + padding;
        }
        // Flag 0 is Base64.DEFAULT. Android's decoder throws IllegalArgumentException on bad
        // input, which the callers here catch.
        byte[] decode = Base64.decode(base64, 0);
        Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
        return decode;
    }

    /**
     * Base64url-decodes the "fc" query parameter to text. It returns that text as a host only if
     * it passes the "." check and contains no space, slash, backslash, '?', '#' or ':'. An absent
     * parameter, a rejected value or any exception gives null.
     */
    public static String readFcHost(String url) {
        String host;
        try {
            String queryParameter = Uri.parse(url).getQueryParameter("fc");
            if (queryParameter == null) {
                return null;
            }
            String decoded = new String(decodeBase64Url(queryParameter), Charsets.UTF_8);
            if (StringsKt.contains(host = StringsKt.trim(decoded).toString(), ".", false)) {
                int i = 0;
                while (i < host.length()) {
                    char charAt = host.charAt(i);
                    i++;
                    if (StringsKt.contains(" /\\?#:", charAt, false)) {
                        return null;
                    }
                }
                return host;
            }
        } catch (Exception unused) {
        }
        return null;
    }

    // Collects the "payload-*" iTXt chunks of a PNG and decodes their joined text.
    public static byte[] extractPngPayload(byte[] data) throws IOException, DataFormatException {
        // Input under 32 bytes, or input that does not start with the signature, gives null before
        // any chunk is parsed.
        if (data.length < 32) {
            return null;
        }
        for (int j = 0; j < pngSignature.length; j++) {
            if (data[j] != pngSignature[j]) {
                return null;
            }
        }
        int length = data.length;
        ArrayList arrayList = new ArrayList();
        int chunkStart = 8;
        // Each chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte CRC, so
        // 12 bytes past chunkStart must exist. The next chunk starts at dataEnd + 4, which skips
        // the CRC without checking it.
        while (chunkStart + 12 <= length) {
            int dataLength = ByteBuffer.wrap(data, chunkStart, 4).getInt();
            // A negative length, or data running past the array, ends the scan but keeps the
            // chunks already collected.
            if (dataLength < 0) {
                break;
            }
            String type = new String(data, chunkStart + 4, 4, Charsets.ISO_8859_1);
            int dataStart = chunkStart + 8;
            int dataEnd = dataLength + dataStart;
            if (dataLength > length - dataStart) {
                break;
            }
            if (type.equals("iTXt")) {
                // keyword, NUL, compression flag, compression method, language tag, NUL, translated keyword, NUL, text
                int keywordEnd = dataStart;
                while (keywordEnd < dataEnd && data[keywordEnd] != 0) {
                    keywordEnd++;
                }
                // keywordLength is -1 when no NUL ends the keyword inside the chunk and 0 for an
                // empty keyword; both skip the chunk.
                int keywordLength = keywordEnd < dataEnd ? keywordEnd - dataStart : -1;
                if (keywordLength > 0) {
                    String keyword = new String(data, dataStart, keywordLength, Charsets.ISO_8859_1);
                    if (StringsKt.startsWith(keyword, "payload-", false)) {
                        // Example: keyword "payload-1" at dataStart D has its NUL at D+9, the
                        // compression flag at D+10 and the method byte at D+11. That gives
                        // tagStart = D+12, and the flag is read at tagStart - 2.
                        int tagStart = dataStart + keywordLength + 3;
                        if (tagStart <= dataEnd) {
                            int compressionFlag = data[tagStart - 2] & 255;
                            int tagEnd = tagStart;
                            while (true) {
                                if (tagEnd >= dataEnd) {
                                    tagEnd = -1;
                                    break;
                                }
                                if (data[tagEnd] == 0) {
                                    break;
                                }
                                tagEnd++;
                            }
                            // tagEnd and translatedEnd are the NULs closing the language tag and
                            // the translated keyword. Either being -1 drops the chunk; otherwise
                            // the text runs from translatedEnd + 1 to dataEnd.
                            int translatedEnd = -1;
                            if (tagEnd >= 0) {
                                int pos = tagEnd;
                                while (true) {
                                    pos++;
                                    if (pos >= dataEnd) {
                                        pos = -1;
                                        break;
                                    }
                                    if (data[pos] == 0) {
                                        break;
                                    }
                                }
                                translatedEnd = pos;
                            }
                            if (translatedEnd >= 0) {
                                byte[] payload = ArraysKt.copyOfRange(data, translatedEnd + 1, dataEnd);
                                if (compressionFlag == 1) {
                                    Inflater inflater = new Inflater();
                                    try {
                                        inflater.setInput(payload);
                                        ByteArrayOutputStream inflated = new ByteArrayOutputStream(payload.length * 2);
                                        byte[] buffer = new byte[4096];
                                        while (!inflater.finished()) {
                                            int count = inflater.inflate(buffer);
                                            if (count != 0) {
                                                inflated.write(buffer, 0, count);
                                                continue;
                                            }
                                            // When inflate yields nothing because it needs input
                                            // or a dictionary, the loop stops and keeps the bytes
                                            // produced so far. Corrupt data still throws
                                            // DataFormatException out of this method.
                                            if (inflater.needsInput() || inflater.needsDictionary()) {
                                                break;
                                            }
                                        }
                                        payload = inflated.toByteArray();
                                    } finally {
                                        // end() releases the native zlib state even when inflate
                                        // throws.
                                        inflater.end();
                                    }
                                }
                                arrayList.add(new kotlin.Pair(keyword, payload));
                            }
                        }
                    }
                }
            }
            if (type.equals("IEND")) {
                break;
            }
            chunkStart = dataEnd + 4;
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        if (arrayList.size() > 1) {
            // With more than one chunk, the list is sorted by this comparator, and the bytes are
            // joined in that order.
            final SortComparator comparator = new SortComparator(4);
            if (arrayList.size() > 1) {
                Collections.sort(arrayList, comparator);
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Iterator it = arrayList.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            byteArrayOutputStream.write((byte[]) ((kotlin.Pair) next).getSecond());
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        // The joined bytes are read as text and base64url-decoded. Empty text, a failed decode or
        // a result under 188 bytes all give null.
        String trim = StringsKt.trim(new String(byteArray, Charsets.ISO_8859_1)).toString();
        if (trim.length() == 0) {
            return null;
        }
        try {
            byte[] decoded = decodeBase64Url(trim);
            return decoded.length >= 188 ? decoded : null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns true for a null or blank URL, or for one whose lower-cased form contains any marker
     * string. The first hit ends the scan.
     */
    public static boolean isAdUrl(String url) {
        if (url == null || StringsKt.isBlank(url)) {
            return true;
        }
        // Locale.ROOT keeps lower-casing independent of the device locale; under a Turkish locale,
        // for example, 'I' would not become 'i'.
        String lowerCase = url.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        List markers = CollectionsKt.listOf(new String[]{"1s_blank", "virtual_master", "audio_playlist", "cliphot", "tvchi88", "ads_video", "vast", "vpaid", "preroll", "doubleclick", "googlesyndication", "/ads/", "/banner/", "uploads/images/", "blank.mp4", "dummy.mp4", "empty.mp4"});
        if (markers.isEmpty()) {
            return false;
        }
        Iterator it = markers.iterator();
        while (it.hasNext()) {
            if (StringsKt.contains(lowerCase, (String) it.next(), false)) {
                return true;
            }
        }
        return false;
    }

    public static String unwrapSegmentUrl(String url) {
        if (!StringsKt.contains(url, "/file/segment", false) || !StringsKt.contains(url, "token=", false)) {
            return url;
        }
        try {
            String queryParameter = Uri.parse(url).getQueryParameter("token");
            if (queryParameter == null) {
                return url;
            }
            String decrypted = decryptToken(queryParameter, tokenKey);
            String target = decrypted != null ? StringsKt.trim(decrypted).toString() : null;
            if (target == null) {
                return url;
            }
            return (!StringsKt.startsWith(target, "http://", false) && !StringsKt.startsWith(target, "https://", false)) ? url : target;
        } catch (Exception unused) {
            return url;
        }
    }

    /**
     * Resolves url against baseUrl with java.net.URI and takes the fc host from url first, then
     * from baseUrl. If the resolved URL has a non-empty host that differs from fcHost, ignoring case,
     * the URL is rebuilt with fcHost as its authority. Every branch ends in unwrapSegmentUrl, and
     * any exception, such as a malformed baseUrl, returns url as given.
     */
    public static String resolveUrl(String url, String baseUrl) {
        try {
            String resolved = new URI(baseUrl).resolve(StringsKt.trim(url).toString()).toString();
            Intrinsics.checkNotNullExpressionValue(resolved, "toString(...)");
            String fcHost = readFcHost(url);
            if (fcHost == null) {
                fcHost = readFcHost(baseUrl);
            }
            if (fcHost == null) {
                return unwrapSegmentUrl(resolved);
            }
            Uri parsed = Uri.parse(resolved);
            String host = parsed.getHost();
            return (host == null || host.length() == 0 || StringsKt.equals(parsed.getHost(), fcHost, true)) ? unwrapSegmentUrl(resolved) : unwrapSegmentUrl(parsed.buildUpon().authority(fcHost).build().toString());
        } catch (Exception unused) {
            return url;
        }
    }

    /**
     * XORs each int with 0x5a and keeps the low 8 bits, so 0x3b becomes 0x61. The output has the
     * same length as the input.
     */
    public static byte[] xorDecode(int[] masked) {
        byte[] out = new byte[masked.length];
        for (int i = 0; i < masked.length; i++) {
            out[i] = (byte) (90 ^ masked[i]);
        }
        return out;
    }
}
