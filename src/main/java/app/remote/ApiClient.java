/*
 * Wraps a JSON-over-HTTP backend for the app (auth, VIP payments, translation sessions, history,
 * video resolution, TV pairing and APK download), and the same class also acts as a one-shot
 * request builder and as a font-request value, with `kind` telling which role an instance plays.
 * API methods build a body, then call getJson or postJson, which create a builder instance, set
 * URL, method and headers on it, and hand the built request to execute on the API instance.
 * execute reads the response as JSON and turns a non-success response into an
 * IllegalStateException. Checked exceptions are rethrown unchecked through rethrow, so callers see
 * the original exception types without wrapping.
 */
package app.remote;

import android.util.Base64;

import app.ui.AppVersionInfo;
import app.ui.HistoryItem;
import app.ui.MainActivityCallback;
import app.ui.ResolvedVideo;
import app.ui.UserProfile;
import app.ui.VipOrderResult;
import app.ui.VipOrderStatus;
import app.parser.EpisodeParser;
import app.parser.HistoryItemParser;
import app.parser.UserParser;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    /** 0: font request, 1: request builder, 2: API client. */
    public final int kind;
    /** Base URL; HTTP method for a request builder; provider authority for a font request. */
    public String baseUrl;
    /** Device id supplier; URL for a request builder; provider package for a font request. */
    public Object tokenProvider;
    /** HTTP client; headers builder for a request builder; query for a font request. */
    public Object client;
    /** Download client; request body for a request builder; identifier for a font request. */
    public Object ttsClient;
    /** JSON media type; tags for a request builder; certificates for a font request. */
    public Object JSON;

    /**
     * Builder-role constructor that sets only the kind and leaves the method, header holder and
     * tag map unset.
     */
    public ApiClient(boolean ignored) {
        kind = 1;
    }

    /**
     * API-role constructor: every JSON call goes through `client`, while only downloadFile uses
     * `ttsClient`, and each is built from its own builder with its own numeric settings. The
     * device id supplier is read again on every request, so a changed id is picked up without
     * rebuilding the client.
     */
    public ApiClient(String baseUrl, Function0 tokenProvider) {
        kind = 2;
        this.baseUrl = baseUrl;
        this.tokenProvider = tokenProvider;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(35L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        this.client = builder.build();
        OkHttpClient.Builder downloadBuilder = new OkHttpClient.Builder();
        downloadBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        downloadBuilder.readTimeout(120L, TimeUnit.SECONDS);
        this.ttsClient = downloadBuilder.build();
        this.JSON = MediaType.get("application/json; charset=utf-8");
    }

    /**
     * Font-request constructor; authority, package and certificates are null-checked but query is
     * not. The identifier in `ttsClient` joins the three strings with dashes, so authority "a",
     * package "b" and query "c" give "a-b-c".
     */
    public ApiClient(String providerAuthority, String providerPackage, String query, List certificates) {
        kind = 0;
        Objects.requireNonNull(providerAuthority);
        this.baseUrl = providerAuthority;
        Objects.requireNonNull(providerPackage);
        this.tokenProvider = providerPackage;
        this.client = query;
        Objects.requireNonNull(certificates);
        this.JSON = certificates;
        this.ttsClient = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /**
     * Builder-role constructor used by every request: the method starts as GET, the tag map starts
     * empty, and the header holder collects headers until buildRequest.
     */
    public ApiClient() {
        kind = 1;
        JSON = new LinkedHashMap<>();
        baseUrl = "GET";
        client = new Headers.Builder();
    }

    /**
     * Encodes a path segment or query value as UTF-8 form encoding; any failure leaves as an
     * unchecked rethrow.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Sends a GET to baseUrl plus path. Callers pass 6 (2|4), which drops both the token and the
     * extra headers, so only the device id header can be sent.
     */
    public static JSONObject getJson(ApiClient api, String path, String token, Map extraHeaders, int defaults) {
        // Bits of defaults: 2 = no token, 4 = no extra headers.
        if ((defaults & 2) != 0) token = "";
        // With bit 4 set, the caller's map is ignored even if non-null, which is why callers may
        // pass null here.
        if ((defaults & 4) != 0) extraHeaders = Collections.emptyMap();
        ApiClient req = new ApiClient();
        req.setUrl(api.baseUrl + path);
        req.setMethod("GET", null);
        // The device id is fetched from the supplier on each call; a null id becomes empty, and an
        // empty id sends no X-Device-Id header.
        String deviceId = (String) ((Function0) api.tokenProvider).invoke();
        if (deviceId != null) deviceId = StringsKt.trim(deviceId).toString();
        if (deviceId == null) deviceId = "";
        if (deviceId.length() > 0) req.addHeader("X-Device-Id", deviceId);
        // The bearer header is added only for a non-empty token; the default bit turns a null
        // token into "" before this check.
        if (token.length() > 0) req.addHeader("Authorization", "Bearer " + token);
        for (Object item : extraHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            req.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        // Building can throw if setUrl did not produce a URL; execute then runs the request on the
        // API instance's client.
        return api.execute(req.buildRequest());
    }

    /**
     * Sends `body` as POST to baseUrl plus path, with bits numbered differently from getJson. For
     * example, 12 (4|8) sends neither token nor extra headers, 8 keeps the token but drops extra
     * headers, and 4 drops the token but sends the given extra headers.
     */
    public static JSONObject postJson(ApiClient api, String path, JSONObject body, String token,
                                      Map extraHeaders, int defaults) {
        // Bits of defaults: 4 = no token, 8 = no extra headers.
        if ((defaults & 4) != 0) token = "";
        if ((defaults & 8) != 0) extraHeaders = Collections.emptyMap();
        ApiClient req = new ApiClient();
        req.setUrl(api.baseUrl + path);
        String payload = body.toString();
        Charset charset = StandardCharsets.UTF_8;
        // The content type comes from the API instance's JSON field and decides which charset
        // encodes the payload.
        MediaType contentType = (MediaType) api.JSON;
        if (contentType != null) {
            Charset declared = contentType.charset(null);
            // When the content type declares no charset, "; charset=utf-8" is appended and
            // reparsed; if reparsing throws, contentType stays null and the body goes out with no
            // content type but still UTF-8 bytes.
            if (declared == null) {
                String withCharset = contentType + "; charset=utf-8";
                contentType = null;
                try {
                    contentType = MediaType.get(withCharset);
                } catch (IllegalArgumentException e) {
                    // Sent without a content type.
                }
            } else {
                // A declared charset wins over the UTF-8 default, so the bytes always match the
                // type sent in the header.
                charset = declared;
            }
        }
        byte[] bytes = payload.getBytes(charset);
        int length = bytes.length;
        // POST must carry a body or setMethod throws, so the body is built before the method is
        // set.
        req.setMethod("POST", RequestBody.create(bytes, contentType, 0, length));
        String deviceId = (String) ((Function0) api.tokenProvider).invoke();
        if (deviceId != null) deviceId = StringsKt.trim(deviceId).toString();
        if (deviceId == null) deviceId = "";
        if (deviceId.length() > 0) req.addHeader("X-Device-Id", deviceId);
        if (token.length() > 0) req.addHeader("Authorization", "Bearer " + token);
        for (Object item : extraHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            req.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
        return api.execute(req.buildRequest());
    }

    /**
     * Runs the request and returns the response parsed as a JSON object. The response is closed by
     * try-with-resources whatever happens.
     */
    public JSONObject execute(Request request) {
        try {
            try (Response response = ((OkHttpClient) client).newCall(request).execute()) {
                String text;
                ResponseBody b = response.body();
                if (b == null) {
                    // A response with no body is treated as an empty JSON object rather than an
                    // error.
                    text = "{}";
                } else {
                    // The charset comes from the body's content type when it yields one,
                    // otherwise UTF-8.
                    text = b.string();
                }
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                // When response.isSuccessful() is false, the server's "detail" text is used as the
                // message, or else "HTTP " plus the status code when detail is missing or empty.
                if (!response.isSuccessful()) {
                    String detail = json.optString("detail");
                    if (detail.length() == 0) {
                        detail = "HTTP " + response.code();
                    }
                    throw new IllegalStateException(detail);
                }
                return json;
            }
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Unauthenticated GET (6 = no token, no extra headers); every field has a default, so a sparse
     * response still yields a value.
     */
    public AppVersionInfo fetchAppVersion() {
        JSONObject json = getJson(this, "/api/app/mobile-version", null, null, 6);
        return new AppVersionInfo(
                json.optInt("version_code", 0),
                json.optString("version_name", ""),
                json.optBoolean("apk_available", false),
                json.optString("apk_url", "/download/android-apk"),
                json.optLong("apk_size_bytes", 0L),
                json.optString("release_notes", ""));
    }

    /**
     * Unauthenticated POST (12); a missing "token" or "user" makes getString or getJSONObject
     * throw, and that exception is rethrown unchecked.
     */
    public Pair login(String username, String password, String deviceName) {
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("password", password);
            body.put("device_name", deviceName);
            JSONObject json = postJson(this, "/api/auth/login", body, null, null, 12);
            String token = json.getString("token");
            JSONObject userJson = json.getJSONObject("user");
            Pair result = new Pair(token, UserParser.parse(userJson));
            return result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Unauthenticated POST; the server's "message" is returned when present, otherwise a fixed
     * default message.
     */
    public String sendOtp(String email, String purpose) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("email", StringsKt.trim(email).toString());
        body.put("purpose", purpose);
        JSONObject json = postJson(this, "/api/auth/send-otp", body, null, null, 12);
        String message = json.optString("message", "Đã gửi mã OTP tới email.");
        return message;
    }

    /**
     * Email and OTP code go through StringsKt.trim before sending; the new password and device name are
     * sent as given. The response needs "token" and "user" just as login does.
     */
    public Pair resetPassword(String email, String otpCode, String newPassword, String deviceName) {
        try {
            JSONObject body = new JSONObject();
            body.put("email", StringsKt.trim(email).toString());
            body.put("otp_code", StringsKt.trim(otpCode).toString());
            body.put("new_password", newPassword);
            body.put("device_name", deviceName);
            JSONObject json = postJson(this, "/api/auth/reset-password", body, null, null, 12);
            String token = json.getString("token");
            JSONObject userJson = json.getJSONObject("user");
            Pair result = new Pair(token, UserParser.parse(userJson));
            return result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * `referralCode` must be non-null, because its length is read; an empty referral code leaves
     * the key out of the body.
     */
    public Pair register(String username, String password, String displayName, String vipCode, String deviceName, String otpCode, String referralCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("password", password);
            body.put("display_name", displayName);
            body.put("vip_code", vipCode);
            body.put("device_name", deviceName);
            body.put("otp_code", otpCode);
            if (referralCode.length() > 0) body.put("referral_code", referralCode);
            JSONObject json = postJson(this, "/api/auth/register", body, null, null, 12);
            String token = json.getString("token");
            JSONObject userJson = json.getJSONObject("user");
            Pair result = new Pair(token, UserParser.parse(userJson));
            return result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Defaults 8 keep the bearer token but send no extra headers, and only the "user" object of
     * the response is parsed.
     */
    public UserProfile loginWithVipCode(String token, String vipCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("vip_code", vipCode);
            JSONObject json = postJson(this, "/api/auth/vip", body, token, null, 8);
            JSONObject userJson = json.getJSONObject("user");
            UserProfile u = UserParser.parse(userJson);
            return u;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * The existing key is upper-cased and sent only when it starts with "TD-": "td-abc" is sent as
     * "TD-ABC", and "ABC" leaves the key out. order_code and qr_url are required, while the plan
     * fields fall back to planId.
     */
    public VipOrderResult createOrder(String planId, String existingLicenseKey) {
        try {
            JSONObject body = new JSONObject();
            body.put("plan_id", planId);
            String existing = StringsKt.trim(existingLicenseKey).toString().toUpperCase(Locale.ROOT);
            if (existing.startsWith("TD-")) {
                body.put("existing_license_key", existing);
            }
            JSONObject json = postJson(this, "/api/payment/create-order", body, null, null, 12);
            VipOrderResult result = new VipOrderResult(
                    json.getString("order_code"),
                    json.optString("order_token", ""),
                    json.optString("plan_id", planId),
                    json.optString("plan_name", planId),
                    json.optLong("amount_vnd", 0L),
                    json.optString("amount_formatted", ""),
                    json.getString("qr_url"),
                    json.optString("bank_id", ""),
                    json.optString("account_no", ""),
                    json.optString("account_name", ""),
                    json.optString("transfer_memo", ""));
            return result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    public VipOrderStatus checkOrder(String orderCode, String orderToken) {
        // Order code and token are both URL-encoded; the token query is added only when it is
        // non-empty, e.g. "/api/payment/check-order/X1?token=t".
        String suffix = orderToken.length() > 0 ? "?token=" + urlEncode(orderToken) : "";
        JSONObject json = getJson(this, "/api/payment/check-order/" + urlEncode(orderCode) + suffix, null, null, 6);
        // Missing fields read as an unpaid PENDING order with no license key.
        VipOrderStatus result = new VipOrderStatus(
                json.optString("order_code", orderCode),
                json.optString("status", "PENDING"),
                json.optBoolean("paid", false),
                json.optString("license_key", ""),
                json.optString("plan_id", ""),
                json.optLong("amount_vnd", 0L));
        return result;
    }

    /**
     * Starts a translation session with the bearer token (defaults 8) and returns the raw response
     * JSON for the caller to read. `pageUrl`, `referer`, `accessKey` and `title` must be non-null,
     * as their lengths are read.
     */
    public JSONObject startSession(String token, String videoUrl, String pageUrl, String referer,
                                   double initialTimeSec, Double totalDurationSec,
                                   String style, String targetLang, String mode,
                                   String accessKey, String title) {
        try {
            JSONObject body = new JSONObject();
            body.put("video_url", videoUrl);
            if (pageUrl.length() > 0) body.put("page_url", pageUrl);
            JSONObject headers = new JSONObject();
            if (referer.length() > 0) headers.put("Referer", referer);
            // "headers" is always sent, as an empty object when there is no referer.
            body.put("headers", headers);
            body.put("initial_time_sec", initialTimeSec);
            // A null or non-positive duration is left out, so 0.0 never reaches the server.
            if (totalDurationSec != null && totalDurationSec > 0.0) body.put("total_duration_sec", totalDurationSec.doubleValue());
            body.put("style", style);
            body.put("target_language", targetLang);
            body.put("translation_mode", mode);
            // Voice and TTS engine are fixed values and are not taken from any parameter.
            body.put("voice_id", "nam_minh");
            body.put("tts_engine", "edge_tts");
            // The "TD-" test runs on the upper-cased key, but the key is sent as the caller gave
            // it: "td-1" passes and is sent as "td-1".
            String key = accessKey.toUpperCase(Locale.ROOT);
            if (key.startsWith("TD-")) {
                body.put("access_key", accessKey);
            }
            String rawDeviceId = (String) ((Function0) tokenProvider).invoke();
            String deviceId = null;
            if (rawDeviceId != null) {
                deviceId = StringsKt.trim(rawDeviceId).toString();
            }
            if (deviceId == null) deviceId = "";
            // The same device id is sent under two body keys, and neither key appears when the id
            // is null or empty.
            if (deviceId.length() > 0) {
                body.put("device_id", deviceId);
                body.put("client_browser_id", deviceId);
            }
            // An empty title falls back to "Mobile Video" for both title keys.
            body.put("title", title.length() == 0 ? "Mobile Video" : title);
            body.put("video_title", title.length() == 0 ? "Mobile Video" : title);
            return postJson(this, "/api/session/start", body, token, null, 8);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Session calls authenticate with the session token in X-Session-Token rather than a bearer
     * token: defaults 4 clear the token but keep the given extra headers. The response is
     * discarded.
     */
    public void sendHeartbeat(String sessionId, String sessionToken,
                              double currentTimeSec, boolean isSeeking, boolean isPaused) {
        try {
            String path = "/api/session/" + urlEncode(sessionId) + "/heartbeat";
            JSONObject body = new JSONObject();
            body.put("current_time_sec", currentTimeSec);
            body.put("is_seeking", isSeeking);
            body.put("is_paused", isPaused);
            postJson(this, path, body, null,
                    MapsKt.mapOf(new Pair("X-Session-Token", sessionToken)), 4);
        } catch (Throwable t) { throw rethrow(t); }
    }

    public void stopSession(String sessionId, String sessionToken) {
        // Empty ids or tokens skip the request entirely, so stopping a session that never started
        // costs nothing.
        if (sessionId.length() == 0 || sessionToken.length() == 0) {
            return;
        }
        try {
            String path = "/api/session/" + urlEncode(sessionId) + "/stop";
            postJson(this, path, new JSONObject(), null,
                    MapsKt.mapOf(new Pair("X-Session-Token", sessionToken)), 4);
        } catch (Exception e) {
            // Failures to stop are ignored.
        }
    }

    /**
     * Empty token or key makes this a silent no-op. Only the Authorization header is set here, so
     * unlike getJson and postJson no X-Device-Id is sent; a failure still throws from execute.
     */
    public void deleteHistoryItem(String token, String seriesKey) {
        if (token.length() == 0 || seriesKey.length() == 0) return;
        ApiClient req = new ApiClient();
        req.setUrl(baseUrl + "/api/history/item?series_key=" + urlEncode(seriesKey));
        req.setMethod("DELETE", RequestBody.create(new byte[0]));
        req.addHeader("Authorization", "Bearer " + token);
        this.execute(req.buildRequest());
    }

    /**
     * The caller builds the whole body; the response must contain an "item" object.
     */
    public HistoryItem addBookmark(String token, JSONObject body) {
        try {
            JSONObject json = postJson(this, "/api/history/bookmark", body, token, null, 8);
            JSONObject itemJson = json.getJSONObject("item");
            HistoryItem r = HistoryItemParser.parse(itemJson);
            return r;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Unauthenticated GET; the referer is added as "&ref=..." only when it is non-empty, and both
     * values are URL-encoded.
     */
    public ResolvedVideo resolveVideo(String sourceUrl, String referer) {
        String path = "/api/mobile/resolve-video?url=" + urlEncode(sourceUrl);
        StringBuilder sb = new StringBuilder(path);
        if (referer.length() > 0) sb.append("&ref=").append(urlEncode(referer));
        JSONObject json = getJson(this, sb.toString(), null, null, 6);
        String kind = json.optString("kind", "");
        ResolvedVideo r = new ResolvedVideo(
                kind,
                json.optString("playable_url", ""),
                json.optString("page_url", ""),
                json.optString("referer", ""),
                json.optString("title", ""),
                json.optString("youtube_id", ""),
                json.optBoolean("needs_proxy", false),
                // Defaults to true unless the kind is "embed".
                json.optBoolean("supports_ai", !"embed".equals(kind)),
                json.optDouble("duration_sec", 0.0),
                json.optString("message", ""),
                EpisodeParser.parse(json.optJSONObject("series_info")));
        return r;
    }

    /**
     * Same session-token pattern as the heartbeat, changing only the target language.
     */
    public void setLanguage(String sessionId, String sessionToken, String lang) {
        try {
            String path = "/api/session/" + urlEncode(sessionId) + "/language";
            JSONObject body = new JSONObject();
            body.put("target_language", lang);
            postJson(this, path, body, null,
                    MapsKt.mapOf(new Pair("X-Session-Token", sessionToken)), 4);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Same session-token pattern, changing only the translation mode.
     */
    public void setMode(String sessionId, String sessionToken, String mode) {
        try {
            String path = "/api/session/" + urlEncode(sessionId) + "/mode";
            JSONObject body = new JSONObject();
            body.put("translation_mode", mode);
            postJson(this, path, body, null,
                    MapsKt.mapOf(new Pair("X-Session-Token", sessionToken)), 4);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * The pair code is passed through StringsKt.trim and upper-cased before sending, and the device
     * name is always the fixed "Android TV".
     */
    public JSONObject issueHandoff(String token, String pairCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("pair_code", StringsKt.trim(pairCode).toString().toUpperCase(Locale.ROOT));
            body.put("device_name", "Android TV");
            return postJson(this, "/api/tv-auth/issue-handoff", body, token, null, 8);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Unlike issueHandoff, the pair code is sent exactly as given, under the key "code".
     */
    public JSONObject approveTvAuth(String token, String pairCode) {
        try {
            JSONObject body = new JSONObject();
            body.put("code", pairCode);
            return postJson(this, "/api/tv-auth/approve", body, token, null, 8);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Streams a file to disk through `ttsClient` and reports whole-percent progress. A value
     * without an "http" prefix (which also covers "https") is treated as a path on baseUrl, e.g.
     * "/download/android-apk" becomes baseUrl + "/download/android-apk".
     */
    public void downloadFile(String urlOrPath, File destFile, MainActivityCallback onProgress) {
        try {
            String url = urlOrPath;
            if (!url.startsWith("http")) {
                url = this.baseUrl + url;
            }
            File parent = destFile.getParentFile();
            if (parent != null) {
                // Missing parent directories are created before the file is opened; the result of
                // mkdirs is not checked.
                parent.mkdirs();
            }
            ApiClient req = new ApiClient();
            req.setUrl(url);
            req.setMethod("GET", null);
            Request request = req.buildRequest();
            try (Response response = ((OkHttpClient) this.ttsClient).newCall(request).execute()) {
                // Status and body are checked before the output stream is opened, so a failed
                // response never creates or truncates destFile.
                if (!response.isSuccessful()) {
                    throw new IllegalStateException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IllegalStateException("Empty APK response");
                }
                long total = body.contentLength();
                // A length below 1 is clamped to 1 so the percent division never divides by zero;
                // with total 1, the first bytes already report 100.
                if (total < 1L) total = 1L;
                try (InputStream input = body.byteStream();
                     FileOutputStream output = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[16384];
                    long downloaded = 0L;
                    // Starting at -1 guarantees that the first computed percent is always
                    // reported.
                    int lastPercent = -1;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) break;
                        output.write(buffer, 0, read);
                        downloaded += read;
                        // For example, 8192 of 32768 bytes gives 25. The min caps at 100 when more
                        // bytes arrive than the stated length, and the long product cannot
                        // overflow for any realistic file size.
                        int percent = Math.min((int) (downloaded * 100L / total), 100);
                        // Progress is reported only when the percent changes, so the callback
                        // fires at most 101 times whatever the buffer count.
                        if (percent != lastPercent) {
                            onProgress.invoke(percent);
                            lastPercent = percent;
                        }
                    }
                    output.flush();
                }
            }
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Adds a header to the builder's header holder, which checks name and value first.
     */
    public void addHeader(String name, String value) {
        Headers.Builder headers = (Headers.Builder) this.client;
        // Replaces any earlier value of the header.
        headers.set(name, value);
    }

    /**
     * Freezes the builder into a request; setUrl must have run first, or this throws.
     */
    public Request buildRequest() {
        HttpUrl url = (HttpUrl) this.tokenProvider;
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        String method = this.baseUrl;
        Headers headers = ((Headers.Builder) this.client).build();
        RequestBody requestBody = (RequestBody) this.ttsClient;
        return new Request.Builder().url(url).method(method, requestBody).headers(headers).build();
    }

    /**
     * Validates and stores the method and body. POST, PUT, PATCH, PROPPATCH and REPORT require a
     * body, a body is refused for GET and HEAD, and an empty method always throws.
     */
    public void setMethod(String method, RequestBody body) {
        if (method.length() <= 0) {
            throw new IllegalArgumentException("method.isEmpty() == true");
        }
        if (body == null) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")
                    || method.equals("PROPPATCH") || method.equals("REPORT")) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        this.baseUrl = method;
        this.ttsClient = body;
    }

    public void setUrl(String url) {
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl result = HttpUrl.get(url);

        // The parsed URL replaces any earlier one; buildRequest reads it from here.
        this.tokenProvider = result;
    }

    @Override
    public String toString() {
        // Only the font-request kind has a custom form; API and builder instances use Object's
        // toString.
        switch (kind) {
            case 0: {
                StringBuilder builder = new StringBuilder();
                builder.append("FontRequest {mProviderAuthority: " + baseUrl + ", mProviderPackage: " + (String) tokenProvider
                        + ", mQuery: " + (String) client + ", mCertificates:");
                // Certificates are a list of lists of byte arrays, each written as Base64 inside
                // its own bracket group.
                List certificates = (List) this.JSON;
                for (int i = 0; i < certificates.size(); i++) {
                    builder.append(" [");
                    List list = (List) certificates.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        builder.append(" \"");
                        builder.append(Base64.encodeToString((byte[]) list.get(j), Base64.DEFAULT));
                        builder.append("\"");
                    }
                    builder.append(" ]");
                }
                return builder.append("}mCertificatesArray: 0").toString();
            }
            default:
                return super.toString();
        }
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so a checked exception leaves unchanged. The
        // declared return type lets callers write "throw rethrow(t)", which tells the compiler the
        // path ends, though this method never actually returns.
        throw (T) thrown;
    }
}
