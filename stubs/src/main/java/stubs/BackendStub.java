/*
 * Stand-in for the app's backend server, which cannot be had here: the JSON API under /api, the
 * HLS proxy, the APK download and the TV pairing WebSocket relay /ws/tv-pair/{CODE}, all on one
 * 127.0.0.1 port (the app builds ws://host:port/ws/tv-pair/CODE from the same base URL).
 * History (a free account bookmarks at most FREE_BOOKMARKS titles), video resolving, episodes, the
 * HLS proxy, the update file, the TV relay and the TV approve/handoff claim codes do real work from
 * what they are sent. Accounts, OTP mail, VIP codes, payment and AI translation are plain
 * stand-ins: users and tokens live in memory, the OTP is
 * printed to the log instead of mailed, VIP codes are always refused, orders stay unpaid unless
 * test code calls markPaid, and AI sessions answer cues that say they are stand-in text. The tier
 * reported is always free. Errors are non-2xx with {"detail": "..."}.
 * A front socket takes every connection, peeks at the request head and forwards the bytes either
 * to a Java-WebSocket server (upgrades to /ws/tv-pair/) or to a JDK HttpServer (all else), both
 * on internal ports. Every HTTP answer says Connection: close, so one connection = one request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStub {
    static final InetAddress LOOPBACK = loopback();
    static final String UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36";
    static final String[] ITEM_KEYS = {"title", "page_url", "stream_url", "referer_url", "video_kind", "youtube_id",
            "needs_proxy", "last_ep_num", "last_ep_label", "last_ep_url", "position_sec", "duration_sec"};
    static final Pattern YOUTUBE = Pattern.compile("(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|shorts/|live/)|youtu\\.be/)([A-Za-z0-9_-]{11})");
    static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    static final Pattern SRC = Pattern.compile("(?is)<(video|source|iframe)\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']");
    static final Pattern ABS_MEDIA = Pattern.compile("(?i)https?:(?:\\\\?/){2}[^\\s\"'<>]+?\\.(?:m3u8|mp4)(?![A-Za-z0-9])(?:\\?[^\\s\"'<>]*)?");
    static final Pattern LINK = Pattern.compile("(?is)<a\\b[^>]*?\\shref\\s*=\\s*[\"']([^\"'#]+)[\"'][^>]*>(.*?)</a>");
    static final Pattern EPISODE = Pattern.compile("(?iu)^(?:tập|tap|episode|ep\\.?)\\s*(\\d+(?:\\.\\d+)?)");
    static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]*)\"");
    static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket");
    static final Object[][] PLANS = {
            {"TRIAL_1D", "1-Day Pass", 10000L, 1, "Dùng thử VIP 1 ngày", "Dùng thử"},
            {"VIP_30D", "VIP Pro 30 Ngày", 69000L, 30, "Tự động chuyển tập, Smart TV Cast, Dịch AI trọn tập", "Phổ biến"},
            {"VIP_365D", "VIP Pro 1 Năm", 500000L, 365, "Mọi tính năng VIP trong 1 năm", "Tiết kiệm"}};
    public static final int FREE_BOOKMARKS = 3;

    public ServerSocket front;
    public HttpServer http;
    public Relay relay;
    public final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    public final HttpClient fetcher = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(15)).build();
    public final Random random = new SecureRandom();
    // In-memory state, guarded by this.
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String[]> otps = new HashMap<>();
    public final Map<String, JSONArray> pageServers = new HashMap<>();
    public final Map<String, JSONObject> series = new HashMap<>();
    public final Map<String, JSONObject> orders = new HashMap<>();
    public final Map<String, JSONObject> sessions = new HashMap<>();
    public final Map<String, String[]> tvRequests = new ConcurrentHashMap<>();
    public final Map<String, String> claims = new HashMap<>();
    public int nextUserId = 1;
    public int nextOrder = 1;
    public int apkVersionCode = 6;
    public String apkVersionName = "2.2.2";
    public String apkNotes = "";
    public byte[] apk;

    public static final class User {
        public int id;
        public String username, password, displayName, referralCode, referredBy = "";
        public final LinkedHashMap<String, JSONObject> history = new LinkedHashMap<>();
    }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String detail) { super(detail); this.code = code; }
    }

    public static BackendStub start(int port) {
        BackendStub stub = new BackendStub();
        try {
            stub.http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            stub.http.createContext("/", stub::handle);
            stub.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
            stub.http.start();
            stub.relay = new Relay(stub);
            stub.relay.start();
            if (!stub.relay.started.await(10, TimeUnit.SECONDS)) throw new IOException("relay did not start");
            stub.front = new ServerSocket(port, 50, LOOPBACK);
        } catch (IOException e) {
            stub.stop();
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        daemon("stub-front", stub::acceptLoop);
        return stub;
    }

    public int port() { return front.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        try { if (front != null) front.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) close(s);
        if (http != null) http.stop(0);
        try { if (relay != null) relay.stop(500); } catch (InterruptedException ignored) { }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[BackendStub] listening on " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---- Switches and read-outs for test code only ----

    /** Marks an order paid and gives it a licence key; nothing in the stub or the app calls this. */
    public synchronized void markPaid(String orderCode) throws Exception {
        JSONObject order = orders.get(orderCode);
        if (order == null) throw new IllegalArgumentException("no order " + orderCode);
        String existing = order.optString("existing_license_key", "");
        order.put("paid", true);
        order.put("license_key", existing.length() > 0 ? existing : "TD-" + hex(5).toUpperCase(Locale.ROOT));
    }

    /** The OTP "sent" to an e-mail address and not yet used, or null. */
    public synchronized String lastOtp(String email) {
        String[] sent = otps.get(email.trim().toLowerCase(Locale.ROOT));
        return sent == null ? null : sent[1];
    }

    /** The user a claim code was issued for (tv-auth approve / issue-handoff), or null. */
    public synchronized String claimUser(String claimCode) { return claims.get(claimCode); }

    /** Offers an APK as the newest app version at /download/android-apk. */
    public synchronized void publishApk(int versionCode, String versionName, String notes, byte[] bytes) {
        apkVersionCode = versionCode;
        apkVersionName = versionName;
        apkNotes = notes;
        apk = bytes;
    }

    // ---- Front: one port for REST and WebSocket ----

    void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                sockets.add(client);
                daemon("stub-conn", () -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    void forward(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, matched = 0;
            while (matched < 4 && head.size() < 65536 && (b = in.read()) >= 0) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String text = head.toString(StandardCharsets.ISO_8859_1);
            boolean ws = text.startsWith("GET /ws/tv-pair/") && UPGRADE.matcher(text).find();
            Socket back = new Socket(LOOPBACK, ws ? relay.getPort() : http.getAddress().getPort());
            sockets.add(back);
            back.getOutputStream().write(head.toByteArray());
            AtomicInteger left = new AtomicInteger(2);
            InputStream backIn = back.getInputStream();
            daemon("stub-pump", () -> pump(backIn, client, left, back, client));
            pump(in, back, left, back, client);
        } catch (IOException e) {
            close(client);
        }
    }

    void pump(InputStream in, Socket to, AtomicInteger left, Socket a, Socket b) {
        boolean clean = true;
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            clean = false;
        }
        if (!clean || left.decrementAndGet() == 0) {
            close(a);
            close(b);
        }
    }

    void close(Socket s) {
        sockets.remove(s);
        try { s.close(); } catch (IOException ignored) { }
    }

    static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    // ---- TV relay: every text frame goes to the other sockets of the same code ----

    public static final class Relay extends WebSocketServer {
        final BackendStub stub;
        final CountDownLatch started = new CountDownLatch(1);
        public final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();

        Relay(BackendStub stub) {
            super(new InetSocketAddress(LOOPBACK, 0));
            this.stub = stub;
            setDaemon(true);
            setReuseAddr(true);
        }

        @Override public void onStart() { started.countDown(); }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String code = handshake.getResourceDescriptor().substring("/ws/tv-pair/".length());
            code = code.replaceAll("[?#].*", "").trim().toUpperCase(Locale.ROOT);
            conn.setAttachment(code);
            rooms.compute(code, (k, room) -> {
                if (room == null) room = ConcurrentHashMap.newKeySet();
                room.add(conn);
                return room;
            });
        }

        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            // A room lasts while a socket is in it.
            String pairCode = conn.getAttachment();
            if (pairCode == null) return;
            rooms.computeIfPresent(pairCode, (k, room) -> {
                room.remove(conn);
                return room.isEmpty() ? null : room;
            });
        }

        @Override public void onMessage(WebSocket conn, String message) {
            String code = conn.getAttachment();
            try {
                JSONObject msg = new JSONObject(message);
                // The TV asks for a login: remember which pair code and device the auth code came from.
                if ("tv_auth_request".equals(msg.optString("type"))) {
                    stub.tvRequests.put(msg.optString("auth_code").trim().toUpperCase(Locale.ROOT),
                            new String[]{code, msg.optString("device_name", "Smart TV")});
                }
            } catch (Exception ignored) {
                // Not JSON: relayed all the same.
            }
            for (WebSocket other : rooms.getOrDefault(code, Set.of())) {
                if (other != conn && other.isOpen()) other.send(message);
            }
        }

        @Override public void onError(WebSocket conn, Exception ex) { }
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String self = host == null ? baseUrl() : "http://" + host;
            if (path.equals("/api/mobile/resolve-video") && method.equals("GET")) {
                sendJson(ex, 200, resolveVideo(q.getOrDefault("url", "").trim(), q.getOrDefault("ref", "").trim()));
            } else if (path.equals("/api/mobile/proxy-hls") && method.equals("GET")) {
                proxyHls(ex, q.getOrDefault("url", ""), q.getOrDefault("ref", ""), self);
            } else if (path.equals("/download/android-apk") && method.equals("GET")) {
                byte[] bytes;
                synchronized (this) { bytes = apk; }
                if (bytes == null) throw new Fail(404, "Chưa có bản APK.");
                send(ex, 200, "application/vnd.android.package-archive", bytes);
            } else if (path.startsWith("/api/payment/qr/") && method.equals("GET")) {
                send(ex, 200, "image/png", qrPng(path.substring("/api/payment/qr/".length())));
            } else {
                JSONObject out;
                synchronized (this) { out = api(method, path, q, ex, self); }
                sendJson(ex, 200, out);
            }
        } catch (Fail f) {
            reply(ex, f.code, f.getMessage());
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    JSONObject api(String method, String path, Map<String, String> q, HttpExchange ex, String self) throws Exception {
        String[] parts = path.split("/");
        if (path.startsWith("/api/session/") && parts.length == 5) return session(method, parts[3], parts[4], ex);
        if (path.startsWith("/api/payment/check-order/") && parts.length == 5 && method.equals("GET")) {
            return checkOrder(URLDecoder.decode(parts[4], StandardCharsets.UTF_8), q.getOrDefault("token", ""));
        }
        switch (method + " " + path) {
            case "GET /api/app/mobile-version":
                return obj("version_code", apkVersionCode, "version_name", apkVersionName, "apk_available", apk != null,
                        "apk_url", "/download/android-apk", "apk_size_bytes", apk == null ? 0 : apk.length, "release_notes", apkNotes);
            case "POST /api/auth/send-otp": return sendOtp(body(ex));
            case "POST /api/auth/register": return register(body(ex));
            case "POST /api/auth/login": {
                JSONObject b = body(ex);
                User u = users.get(b.optString("username").trim().toLowerCase(Locale.ROOT));
                if (u == null || !u.password.equals(b.optString("password"))) throw new Fail(401, "Sai email hoặc mật khẩu.");
                return signedIn(u);
            }
            case "POST /api/auth/reset-password": {
                JSONObject b = body(ex);
                String email = b.optString("email").trim().toLowerCase(Locale.ROOT);
                User u = users.get(email);
                if (u == null) throw new Fail(404, "Không tìm thấy tài khoản.");
                checkOtp(email, "reset_password", b.optString("otp_code"));
                if (b.optString("new_password").isEmpty()) throw new Fail(400, "Vui lòng nhập mật khẩu mới.");
                u.password = b.optString("new_password");
                return signedIn(u);
            }
            case "POST /api/auth/vip": throw new Fail(400, "Mã VIP không hợp lệ hoặc đã hết hạn.");
            case "GET /api/auth/me": return obj("user", userJson(user(ex)));
            case "POST /api/auth/logout": tokens.remove(bearer(ex)); return obj("ok", true);
            case "POST /api/auth/delete-account": {
                User u = user(ex);
                if (!u.password.equals(body(ex).optString("password"))) throw new Fail(400, "Sai mật khẩu.");
                users.remove(u.username);
                tokens.values().removeIf(u.username::equals);
                claims.values().removeIf(u.username::equals);
                return obj("ok", true);
            }
            case "GET /api/history": {
                User u = user(ex);
                boolean onlySaved = "bookmarked".equals(q.get("filter"));
                List<JSONObject> items = new ArrayList<>(u.history.values());
                items.sort((x, y) -> Long.compare(y.optLong("updated_at"), x.optLong("updated_at")));
                JSONArray arr = new JSONArray();
                for (JSONObject it : items) if (!onlySaved || it.optBoolean("bookmarked")) arr.put(it);
                return obj("items", arr);
            }
            case "POST /api/history/progress": return obj("item", saveItem(user(ex), body(ex), false));
            case "POST /api/history/bookmark": return obj("item", saveItem(user(ex), body(ex), true));
            case "DELETE /api/history/item": {
                User u = user(ex);
                if (u.history.remove(q.getOrDefault("series_key", "")) == null) throw new Fail(404, "Không tìm thấy phim trong lịch sử.");
                return obj("ok", true);
            }
            case "GET /api/mobile/episodes": {
                JSONObject s = seriesFor(key(q.getOrDefault("url", "")));
                if (s == null) throw new Fail(404, "Không có danh sách tập cho trang này.");
                return s;
            }
            case "GET /api/plans": {
                JSONArray arr = new JSONArray();
                for (Object[] p : PLANS) arr.put(obj("id", p[0], "name", p[1], "price_vnd", p[2], "duration_days", p[3], "description", p[4], "badge", p[5]));
                return obj("plans", arr);
            }
            case "POST /api/payment/create-order": return createOrder(body(ex), self);
            case "POST /api/session/start": return startSession(body(ex));
            case "POST /api/tv-auth/approve": {
                User u = user(ex);
                String code = body(ex).optString("code").trim().toUpperCase(Locale.ROOT);
                String[] req = tvRequests.get(code);
                // A bare pair code is approved only while a socket is open in its room.
                if (req == null && relay.rooms.getOrDefault(code, Set.of()).stream().anyMatch(WebSocket::isOpen)) req = new String[]{code, "Smart TV"};
                if (req == null || code.length() < 4) throw new Fail(404, "Mã TV không đúng hoặc đã hết hạn.");
                return obj("pair_code", req[0], "device_name", req[1], "claim_code", claim(u),
                        "username", u.username, "display_name", u.displayName);
            }
            case "POST /api/tv-auth/issue-handoff": {
                User u = user(ex);
                return obj("claim_code", claim(u), "username", u.username, "display_name", u.displayName);
            }
            default:
                throw new Fail(404, "Not Found");
        }
    }

    // ---- Accounts (stand-in) ----

    JSONObject sendOtp(JSONObject b) throws Exception {
        String email = b.optString("email").trim().toLowerCase(Locale.ROOT);
        String purpose = b.optString("purpose", "register");
        if (!email.contains("@")) throw new Fail(400, "Email không hợp lệ.");
        if (purpose.equals("register") && users.containsKey(email)) throw new Fail(409, "Email đã được đăng ký.");
        if (purpose.equals("reset_password") && !users.containsKey(email)) throw new Fail(404, "Không tìm thấy tài khoản.");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(email, new String[]{purpose, code});
        System.out.println("[BackendStub] OTP for " + email + " (" + purpose + "): " + code);
        return obj("message", "Đã gửi mã OTP tới email.");
    }

    void checkOtp(String email, String purpose, String code) {
        String[] sent = otps.get(email);
        if (sent == null || !sent[0].equals(purpose) || !sent[1].equals(code.trim())) throw new Fail(400, "Mã OTP không đúng hoặc đã hết hạn.");
        otps.remove(email);
    }

    JSONObject register(JSONObject b) throws Exception {
        String email = b.optString("username").trim().toLowerCase(Locale.ROOT);
        if (!email.contains("@") || b.optString("password").isEmpty()) throw new Fail(400, "Vui lòng nhập email và mật khẩu.");
        if (users.containsKey(email)) throw new Fail(409, "Email đã được đăng ký.");
        if (!b.optString("vip_code").trim().isEmpty()) throw new Fail(400, "Mã VIP không hợp lệ hoặc đã hết hạn.");
        checkOtp(email, "register", b.optString("otp_code"));
        User u = new User();
        u.id = nextUserId++;
        u.username = email;
        u.password = b.optString("password");
        String name = b.optString("display_name").trim();
        u.displayName = name.isEmpty() ? email.substring(0, email.indexOf('@')) : name;
        u.referralCode = "REF" + (1000 + u.id);
        String ref = b.optString("referral_code").trim();
        for (User other : users.values()) if (other.referralCode.equalsIgnoreCase(ref)) u.referredBy = other.username;
        users.put(email, u);
        return signedIn(u);
    }

    JSONObject signedIn(User u) throws Exception {
        String token = hex(24);
        tokens.put(token, u.username);
        return obj("token", token, "user", userJson(u));
    }

    JSONObject userJson(User u) throws Exception {
        int referrals = 0;
        for (User other : users.values()) if (other.referredBy.equals(u.username)) referrals++;
        JSONObject vip = obj("vip_code", "", "tier", "free", "is_vip", false, "is_valid", false, "is_expired", false,
                "plan_type", "", "days_left", 0, "badge_text", "Free");
        return obj("id", u.id, "username", u.username, "display_name", u.displayName, "vip_code", "",
                "referral_code", u.referralCode, "referral_bonus_days", 0, "referral_max_days", 0, "referral_count", referrals,
                "bookmark_count", saved(u), "free_bookmark_limit", FREE_BOOKMARKS, "vip", vip);
    }

    static int saved(User u) {
        int saved = 0;
        for (JSONObject it : u.history.values()) if (it.optBoolean("bookmarked")) saved++;
        return saved;
    }

    static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : "";
    }

    User user(HttpExchange ex) {
        User u = users.get(tokens.get(bearer(ex)));
        if (u == null) throw new Fail(401, "401: Chưa đăng nhập hoặc phiên đăng nhập đã hết hạn.");
        return u;
    }

    String claim(User u) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        claims.put(sb.toString(), u.username);
        System.out.println("[BackendStub] claim code " + sb + " for " + u.username);
        return sb.toString();
    }

    // ---- History ----

    /** Upserts the item of series_key (or page/stream URL) from a progress body; bookmark sets the flag. */
    JSONObject saveItem(User u, JSONObject b, boolean bookmark) throws Exception {
        String key = b.optString("series_key", "");
        if (key.isEmpty()) key = b.optString("page_url", "");
        if (key.isEmpty()) key = b.optString("stream_url", "");
        if (key.isEmpty()) throw new Fail(400, "Thiếu series_key.");
        JSONObject item = u.history.get(key);
        if (bookmark && b.optBoolean("bookmarked", true) && (item == null || !item.optBoolean("bookmarked")) && saved(u) >= FREE_BOOKMARKS) {
            throw new Fail(403, "Tài khoản Free chỉ lưu tối đa " + FREE_BOOKMARKS + " phim. Nâng cấp VIP để lưu thêm.");
        }
        if (item == null) {
            if (bookmark && !b.has("page_url") && !b.has("stream_url")) throw new Fail(404, "Không tìm thấy phim trong lịch sử.");
            item = obj("series_key", key, "bookmarked", false, "updated_at", System.currentTimeMillis());
            u.history.put(key, item);
        }
        for (String k : ITEM_KEYS) if (b.has(k)) item.put(k, b.get(k));
        if (b.has("position_sec")) item.put("updated_at", System.currentTimeMillis());
        if (bookmark) item.put("bookmarked", b.optBoolean("bookmarked", true));
        return item;
    }

    // ---- Video resolving, episodes, HLS proxy ----

    JSONObject resolveVideo(String url, String ref) throws Exception {
        if (url.isEmpty()) throw new Fail(400, "Thiếu url.");
        Matcher yt = YOUTUBE.matcher(url);
        if (yt.find()) return obj("kind", "youtube", "youtube_id", yt.group(1), "playable_url", url, "page_url", url, "referer", ref, "title", "");
        // A media URL (by its name, else by the content type it is served with) resolves to itself.
        String page = ref.isEmpty() ? url : ref, html = "";
        String kind = mediaKind(url, "");
        if (kind == null) {
            try {
                HttpResponse<InputStream> r = fetch(url, ref);
                try (InputStream in = r.body()) {
                    if (r.statusCode() >= 400) throw new IOException("HTTP " + r.statusCode());
                    kind = mediaKind(url, r.headers().firstValue("Content-Type").orElse(""));
                    if (kind == null) html = new String(in.readNBytes(4 << 20), StandardCharsets.UTF_8);
                }
            } catch (IOException | IllegalArgumentException e) {
                return obj("kind", "unsupported", "page_url", url, "message", "Không tải được trang (" + e.getMessage() + ").");
            }
        }
        if (kind != null) return withSeries(obj("kind", kind, "playable_url", url, "page_url", page, "referer", ref, "title", ""), key(page));
        Matcher m = TITLE.matcher(html);
        String title = m.find() ? unescape(m.group(1).replaceAll("\\s+", " ").trim()) : "";
        List<String> media = new ArrayList<>(), frames = new ArrayList<>();
        for (m = SRC.matcher(html); m.find(); ) {
            String abs = absolute(url, unescape(m.group(2)));
            if (abs == null) continue;
            if (m.group(1).equalsIgnoreCase("iframe")) frames.add(abs);
            else if (!media.contains(abs)) media.add(abs);
        }
        for (m = ABS_MEDIA.matcher(html); m.find(); ) {
            String abs = unescape(m.group().replace("\\/", "/"));
            if (!media.contains(abs)) media.add(abs);
        }
        JSONArray servers = new JSONArray();
        for (String s : media) servers.put(obj("name", "Server " + (servers.length() + 1), "url", s, "kind", "stream", "referer", url, "active", servers.length() == 0));
        for (String s : frames) servers.put(obj("name", "Server " + (servers.length() + 1), "url", s, "kind", "embed", "referer", url, "active", servers.length() == 0));
        JSONArray episodes = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (m = LINK.matcher(html); m.find(); ) {
            String text = unescape(m.group(2).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            Matcher ep = EPISODE.matcher(text);
            String abs = absolute(url, unescape(m.group(1)));
            if (!ep.find() || abs == null || seen.contains(abs)) continue;
            seen.add(abs);
            double num = Double.parseDouble(ep.group(1));
            episodes.put(obj("num", num, "label", num == Math.rint(num) ? String.valueOf((long) num) : ep.group(1), "title", text, "url", abs));
        }
        synchronized (this) {
            pageServers.put(key(url), servers);
            if (episodes.length() > 0) {
                JSONObject s = obj("series_title", title, "page_url", url, "episodes", episodes);
                series.put(key(url), s);
                for (String ep : seen) series.put(key(ep), s);
            }
        }
        JSONObject out;
        if (!media.isEmpty()) out = obj("kind", "hls".equals(mediaKind(media.get(0), "")) ? "hls" : "mp4", "playable_url", media.get(0));
        else if (!frames.isEmpty()) out = obj("kind", "embed", "playable_url", frames.get(0));
        else if (url.toLowerCase(Locale.ROOT).contains("/embed")) out = obj("kind", "embed", "playable_url", url);
        else out = obj("kind", "unsupported", "message", "Không tìm thấy video trong trang này.");
        out.put("page_url", url);
        out.put("referer", out.optString("playable_url").equals(url) ? ref : url);
        out.put("title", title);
        return withSeries(out, key(url));
    }

    HttpResponse<InputStream> fetch(String url, String ref) throws IOException {
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("User-Agent", UA).header("Accept", "*/*");
        if (ref.startsWith("http")) rb.header("Referer", ref);
        try {
            return fetcher.send(rb.build(), HttpResponse.BodyHandlers.ofInputStream());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** "hls" or "mp4" when the URL (or the content type) is a media file, else null. */
    static String mediaKind(String url, String contentType) {
        String u = url.toLowerCase(Locale.ROOT), path = u.replaceAll("[?#].*", ""), ct = contentType.toLowerCase(Locale.ROOT);
        if (path.endsWith(".m3u8") || u.contains("?media=") || u.contains("/live/source/") || u.contains("/file/em3u8") || ct.contains("mpegurl")) return "hls";
        if (path.endsWith(".mp4") || path.endsWith(".webm") || path.endsWith(".m4v") || ct.startsWith("video/")) return "mp4";
        return null;
    }

    synchronized JSONObject withSeries(JSONObject out, String pageKey) throws Exception {
        JSONObject s = seriesFor(pageKey);
        if (s != null) out.put("series_info", s);
        return out;
    }

    /** The series known for a page (from pages fetched), with that page as the current episode. */
    JSONObject seriesFor(String pageKey) throws Exception {
        JSONObject s = series.get(pageKey);
        if (s == null) return null;
        JSONArray eps = new JSONArray(), src = s.getJSONArray("episodes");
        int current = 0;
        for (int i = 0; i < src.length(); i++) {
            JSONObject ep = new JSONObject(src.getJSONObject(i).toString());
            ep.put("current", key(ep.getString("url")).equals(pageKey));
            if (ep.getBoolean("current")) current = i;
            eps.put(ep);
        }
        JSONArray servers = pageServers.get(pageKey);
        return obj("series_title", s.getString("series_title"), "page_url", s.getString("page_url"), "current_ep_index", current,
                "episodes", eps, "servers", servers == null ? new JSONArray() : new JSONArray(servers.toString()));
    }

    void proxyHls(HttpExchange ex, String url, String ref, String self) throws Exception {
        if (!url.startsWith("http")) throw new Fail(400, "Thiếu url.");
        byte[] bytes;
        String type;
        try {
            HttpResponse<InputStream> r = fetch(url, ref);
            try (InputStream in = r.body()) {
                if (r.statusCode() >= 400) throw new Fail(502, "Nguồn trả về HTTP " + r.statusCode());
                type = r.headers().firstValue("Content-Type").orElse("application/octet-stream");
                bytes = in.readAllBytes();
            }
        } catch (IOException e) {
            throw new Fail(502, "Không tải được luồng (" + e.getMessage() + ").");
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (!text.replace("\uFEFF", "").trim().startsWith("#EXTM3U")) {
            send(ex, 200, type, bytes);
            return;
        }
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            String t = line.trim();
            if (t.startsWith("#")) {
                Matcher m = URI_ATTR.matcher(line);
                StringBuffer sb = new StringBuffer();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement("URI=\"" + throughProxy(self, url, m.group(1), ref) + "\""));
                m.appendTail(sb);
                out.append(sb);
            } else if (!t.isEmpty()) {
                out.append(throughProxy(self, url, t, ref));
            }
            out.append('\n');
        }
        send(ex, 200, "application/vnd.apple.mpegurl", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String throughProxy(String self, String playlistUrl, String uri, String ref) {
        String abs = absolute(playlistUrl, uri);
        if (abs == null || !abs.startsWith("http")) return uri;
        return self + "/api/mobile/proxy-hls?url=" + enc(abs) + (ref.startsWith("http") ? "&ref=" + enc(ref) : "");
    }

    // ---- Payment (stand-in: unpaid unless test code calls markPaid) ----

    JSONObject createOrder(JSONObject b, String self) throws Exception {
        Object[] plan = null;
        for (Object[] p : PLANS) if (p[0].equals(b.optString("plan_id"))) plan = p;
        if (plan == null) throw new Fail(404, "Gói không tồn tại.");
        String code = "DH" + (100000 + nextOrder++);
        long amount = (Long) plan[2];
        JSONObject order = obj("order_code", code, "order_token", hex(12), "plan_id", plan[0], "plan_name", plan[1],
                "amount_vnd", amount, "amount_formatted", String.format(Locale.ROOT, "%,d", amount).replace(',', '.') + "đ",
                "qr_url", self + "/api/payment/qr/" + code + ".png", "bank_id", "STAND-IN", "account_no", "0000000000",
                "account_name", "MAY CHU GIA LAP (KHONG CHUYEN KHOAN)", "transfer_memo", code);
        orders.put(code, new JSONObject(order.toString())
                .put("existing_license_key", b.optString("existing_license_key")).put("paid", false).put("license_key", ""));
        return order;
    }

    JSONObject checkOrder(String code, String token) throws Exception {
        JSONObject o = orders.get(code);
        if (o == null) throw new Fail(404, "Không tìm thấy đơn hàng.");
        if (!token.isEmpty() && !token.equals(o.getString("order_token"))) throw new Fail(403, "Sai mã xác thực đơn hàng.");
        boolean paid = o.getBoolean("paid");
        return obj("order_code", code, "status", paid ? "PAID" : "PENDING", "paid", paid, "license_key", o.getString("license_key"),
                "plan_id", o.getString("plan_id"), "amount_vnd", o.getLong("amount_vnd"));
    }

    /** A PNG of blocks drawn from the order code: a stand-in picture, not a scannable bank QR. */
    static byte[] qrPng(String seed) throws IOException {
        int modules = 25, scale = 8, size = (modules + 4) * scale;
        Random r = new Random(seed.hashCode());
        boolean[][] dark = new boolean[modules][modules];
        for (boolean[] row : dark) for (int i = 0; i < modules; i++) row[i] = r.nextBoolean();
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / scale - 2, my = y / scale - 2;
                img.setRGB(x, y, mx >= 0 && my >= 0 && mx < modules && my < modules && dark[my][mx] ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    // ---- AI subtitle sessions (stand-in cues, timed from the position sent) ----

    JSONObject startSession(JSONObject b) throws Exception {
        String id = hex(8), token = hex(16);
        sessions.put(id, obj("token", token, "video_url", b.optString("video_url"), "target_language", b.optString("target_language", "en"),
                "translation_mode", b.optString("translation_mode", "fast"), "style", b.optString("style"),
                "position", b.optDouble("initial_time_sec", 0), "chunks", new JSONObject(), "until", 0.0));
        return obj("session_id", id, "session_token", token, "access_tier", "free", "translated_until_sec", 0.0);
    }

    JSONObject session(String method, String rawId, String action, HttpExchange ex) throws Exception {
        JSONObject s = sessions.get(URLDecoder.decode(rawId, StandardCharsets.UTF_8));
        if (s == null) throw new Fail(404, "404: Phiên dịch không tồn tại hoặc đã kết thúc.");
        if (!s.getString("token").equals(ex.getRequestHeaders().getFirst("X-Session-Token"))) throw new Fail(401, "401: Sai X-Session-Token.");
        if (method.equals("GET") && action.equals("status")) return status(s);
        if (!method.equals("POST")) throw new Fail(405, "Method Not Allowed");
        JSONObject b = body(ex);
        switch (action) {
            case "heartbeat":
                s.put("position", b.optDouble("current_time_sec", s.getDouble("position")));
                break;
            case "language":
                s.put("target_language", b.optString("target_language", "en"));
                s.put("chunks", new JSONObject()).put("until", 0.0);
                break;
            case "mode": s.put("translation_mode", b.optString("translation_mode", "fast")); break;
            case "stop": sessions.remove(URLDecoder.decode(rawId, StandardCharsets.UTF_8)); break;
            default: throw new Fail(404, "Not Found");
        }
        return obj("ok", true);
    }

    /** Cues for the 30 s window holding the position and the next one, each saying it is stand-in text. */
    JSONObject status(JSONObject s) throws Exception {
        JSONObject chunks = s.getJSONObject("chunks");
        double window = Math.floor(Math.max(0, s.getDouble("position")) / 30) * 30;
        for (double w = window; w <= window + 30; w += 30) {
            String key = String.valueOf((long) w);
            if (chunks.has(key)) continue;
            JSONArray segs = new JSONArray();
            for (int i = 0; i < 10; i++) {
                long at = (long) w + i * 3L;
                segs.put(obj("start_ms", i * 3000, "end_ms", i * 3000 + 2600, "vietnamese_text",
                        String.format(Locale.ROOT, "[Phụ đề giả lập – không phải bản dịch] %s %02d:%02d",
                                s.getString("target_language").toUpperCase(Locale.ROOT), at / 60, at % 60)));
            }
            chunks.put(key, obj("start_sec", w, "segments", segs));
            s.put("until", Math.max(s.getDouble("until"), w + 30));
        }
        return obj("chunks", chunks, "translated_until_sec", s.getDouble("until"), "access_tier", "free");
    }

    // ---- Helpers ----

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            throw new Fail(400, "JSON không hợp lệ.");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static String key(String url) { return url.trim().replaceAll("#.*", ""); }

    static String absolute(String base, String ref) {
        try {
            return URI.create(base).resolve(ref.trim().replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String unescape(String s) {
        return s.replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format(Locale.ROOT, "%02x", random.nextInt(256)));
        return sb.toString();
    }

    static void sendJson(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String detail) {
        try {
            sendJson(ex, code, obj("detail", detail));
        } catch (Exception ignored) {
            // Headers already sent: nothing more can be said.
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
