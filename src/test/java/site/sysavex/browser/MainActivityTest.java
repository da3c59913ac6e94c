/*
 * The jobs of MainActivity, each started from the activity as the manifest launches it and run
 * against the backend stand-in (stubs.BackendStub) and its TV relay; a fake TV is an OkHttp
 * WebSocket in the relay room.
 */
package site.sysavex.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.HistoryItem;
import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server for the whole class, so users and tokens made by one test stay for the next; each
     * test uses its own email.
     */
    static BackendStub stub;
    ActivityController<MainActivity> controller;
    MainActivity a;

    @BeforeClass
    public static void startStub() {
        stub = BackendStub.start(0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @After
    public void finish() {
        // Uses the controller of the latest launch; a test that launches twice has already
        // destroyed the first controller itself.
        controller.pause().stop().destroy();
    }

    /** Points the app at the stand-in (signed in with token when non-empty), then launches it. */
    void launch(String token) {
        // commit writes synchronously, so both keys are stored before setup() creates the
        // activity; an empty token means signed out.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("base_url", stub.baseUrl()).putString("active_token", token).commit();
        // An ACTION_MAIN intent with no extras, as the launcher sends.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = controller.get();
    }

    /** A stand-in account of stub with password pw123, signed in under the returned token. */
    static String account(BackendStub stub, String email) {
        BackendStub.User u = new BackendStub.User();
        // Takes the stub's lock, as saved, session and the order lookup here do, while the counter
        // and both maps change together.
        synchronized (stub) {
            u.id = stub.nextUserId++;
            u.username = email;
            u.password = "pw123";
            u.displayName = "Tester";
            // Derived from the id, e.g. id 3 gives REF1003, so each account has a distinct code.
            u.referralCode = "REF" + (1000 + u.id);
            stub.users.put(email, u);
            // The token maps back to the email, which is how the server side resolves a signed-in
            // request here.
            stub.tokens.put("tok-" + email, email);
        }
        return "tok-" + email;
    }

    /** Runs the main looper (100 ms of its clock per round) until cond holds. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 400 rounds: up to 40 s of looper time, with at least 6 s of real sleep so server
        // and OkHttp threads can answer between rounds.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        // Checked once more so a wait that runs out fails the test instead of passing silently.
        assertTrue(cond.getAsBoolean());
    }

    Intent started;

    Intent awaitStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the first one seen is kept in
        // started across rounds instead of being lost.
        await(() -> started != null || (started = shadowOf(a).getNextStartedActivity()) != null);
        Intent intent = started;
        // Cleared so the next call waits for a new activity start.
        started = null;
        return intent;
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the first row of a list once the row shows. */
    void clickRow(int list, int button) throws InterruptedException {
        RecyclerView rows = a.findViewById(list);
        await(() -> rows.getChildCount() > 0);
        // No idle here; callers follow with await or click, which run what the row's click posted.
        rows.getChildAt(0).findViewById(button).performClick();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String clip() {
        // Reads the text of the first item of the primary clip; the caller expects a copy to have
        // happened.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Depth-first in child order, returning the first TextView whose text starts with prefix, or
     * null when none matches.
     */
    static TextView find(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A minimal main-frame GET with a gesture and no headers, enough to call the WebViewClient
     * hooks directly.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A TV in the relay room of code, keeping what it receives. */
    static final class Tv extends WebSocketListener {
        /**
         * Filled on OkHttp's thread and drained by next on the test thread, hence a thread-safe
         * queue.
         */
        final LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
        /**
         * Opened by onOpen; the constructor waits on it so a Tv is in its room before the test
         * goes on.
         */
        final CountDownLatch open = new CountDownLatch(1);
        final WebSocket ws;

        Tv(String code) throws InterruptedException {
            // Turns the http base URL into a ws one (https into wss) and joins the room named by
            // code.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(stub.baseUrl().replace("http", "ws") + "/ws/tv-pair/" + code).build(), this);
            assertTrue(open.await(5, TimeUnit.SECONDS));
        }

        @Override public void onOpen(WebSocket w, Response r) { open.countDown(); }

        @Override public void onMessage(WebSocket w, String text) {
            // Messages that are not JSON objects are dropped.
            try { got.add(new JSONObject(text)); } catch (Exception ignored) { }
        }

        /**
         * Each round advances the looper so the phone's queued sends go out, then waits 15 ms for
         * a message; messages of other types are taken off the queue and dropped, so a later next
         * cannot see them.
         */
        JSONObject next(String type) throws Exception {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                JSONObject m = got.poll(15, TimeUnit.MILLISECONDS);
                if (m != null && m.optString("type").equals(type)) return m;
            }
            throw new AssertionError("TV got no " + type);
        }
    }

    // ---- issue 6: stages, home, history and library, browser, links ----

    @Test
    public void stagesFollowTheTabs() {
        // Signed out; the stage switching does not need an account.
        launch("");
        int[] tabs = {R.id.btn_tab_browser, R.id.btn_tab_library, R.id.btn_tab_account, R.id.btn_tab_home};
        int[] stages = {R.id.stage_browser, R.id.stage_library, R.id.stage_account, R.id.stage_home};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(View.VISIBLE, a.findViewById(stages[i]).getVisibility());
            // Also checks the stage after this one in the list is hidden, e.g. on the home tab (i
            // = 3) the browser stage must be GONE.
            assertEquals(View.GONE, a.findViewById(stages[(i + 1) % 4]).getVisibility());
        }
    }

    @Test
    public void pastedLinkOpensThePlayer() throws Exception {
        launch("");
        String link = stub.baseUrl() + "/media/clip.mp4";
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", " " + link + " "));
        click(R.id.btn_home_paste);
        assertEquals(link, a.etHomeUrl.getText().toString());
        click(R.id.btn_home_play);
        Intent player = awaitStarted();
        assertEquals(MobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(link, player.getStringExtra("video_url"));

        // A page URL the server does not serve: casting it leaves a load failure in the home
        // status.
        a.etHomeUrl.setText(stub.baseUrl() + "/no-such-page");
        click(R.id.btn_home_cast);
        await(() -> text(R.id.tv_home_status).startsWith("Không tải được trang"));
        // No http or https scheme, so playing is refused with a toast.
        a.etHomeUrl.setText("clip.mp4");
        click(R.id.btn_home_play);
        assertEquals("Vui lòng dán link http:// hoặc https://", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyResumesBookmarksAndDeletes() throws Exception {
        String token = account(stub, "history@test.vn");
        // One history entry saved at 65 s of 600, not bookmarked, which the home list must show on
        // launch.
        stub.users.get("history@test.vn").history.put("s1", new JSONObject().put("series_key", "s1").put("title", "Phim A")
                .put("page_url", stub.baseUrl() + "/phim-a").put("stream_url", stub.baseUrl() + "/media/a.mp4")
                .put("position_sec", 65.0).put("duration_sec", 600.0).put("bookmarked", false).put("updated_at", 1L));
        launch(token);
        await(() -> a.historyAdapter.items.size() == 1);
        // Kept so the bookmark callback can be fed this row after the lists have been emptied.
        HistoryItem item = (HistoryItem) a.historyAdapter.items.get(0);
        clickRow(R.id.rv_home_history, R.id.btn_mob_item_play);
        // Resuming passes the saved position as start_time_sec.
        assertEquals(65.0, awaitStarted().getDoubleExtra("start_time_sec", 0), 0.01);

        clickRow(R.id.rv_home_history, R.id.btn_mob_item_bm);
        click(R.id.btn_tab_library);
        click(R.id.btn_lib_bm);
        // The bookmark filter sets catalogSource before the list loads, so it is checked before
        // the wait.
        assertEquals("bookmarked", a.catalogSource);
        await(() -> a.libraryAdapter.items.size() == 1 && ((HistoryItem) a.libraryAdapter.items.get(0)).isBookmarked);
        clickRow(R.id.rv_library, R.id.btn_mob_item_del);
        // Deleting from the library empties both lists.
        await(() -> listsHold(0));

        // A free account keeps a few bookmarks; the server's quota answer opens the VIP dialog.
        Map<String, JSONObject> history = stub.users.get("history@test.vn").history;
        // Fills the free quota with bookmarked entries, then re-adds s1 unbookmarked so
        // bookmarking it asks for one more.
        for (int i = 0; i < BackendStub.FREE_BOOKMARKS; i++) history.put("b" + i, new JSONObject().put("series_key", "b" + i).put("bookmarked", true));
        history.put("s1", new JSONObject().put("series_key", "s1"));
        // Called directly with the kept row; the server's quota answer must open a dialog.
        a.historyAdapter.onBookmarkClick.invoke(item);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void browserBlocksAdsCatchesStreamsAndPlaysThem() throws Exception {
        launch("");
        // The player reopens the activity with its page for the browser stage.
        controller.newIntent(new Intent().putExtra("open_browser_url", "https://example.com/film"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stage_browser).getVisibility());
        assertEquals("https://example.com/film", shadowOf(a.webBrowser).getLastLoadedUrl());
        click(R.id.btn_tab_home);
        click(R.id.btn_home_browser);
        a.etBrUrl.setText("example.com");
        click(R.id.btn_br_go);
        assertEquals("https://example.com", shadowOf(a.webBrowser).getLastLoadedUrl());

        WebViewClient client = shadowOf(a.webBrowser).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(a.webBrowser, request("https://shopee.vn/sale")));
        assertTrue(client.shouldOverrideUrlLoading(a.webBrowser, request("intent://open")));
        assertFalse(client.shouldOverrideUrlLoading(a.webBrowser, request("https://example.com/next")));
        // A request under an ads path gets an empty 204 answer in place of the media.
        assertEquals(204, client.shouldInterceptRequest(a.webBrowser, request("https://cdn.example/ads/clip.mp4")).getStatusCode());

        // Sets the page the caught stream belongs to before the m3u8 request is seen.
        client.onPageFinished(a.webBrowser, "https://example.com/watch");
        String stream = "https://cdn.example/v/master.m3u8";
        client.shouldInterceptRequest(a.webBrowser, request(stream));
        await(() -> a.btnBrPlayNative.getText().toString().equals("Đã bắt được luồng · Phát Native"));
        click(R.id.btn_br_play_native);
        // evaluateJavascript hands back a JSON-encoded string, so the page's JSON object is quoted
        // once more here; rm and video are empty, so the player must use the caught stream.
        shadowOf(a.webBrowser).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(
                new JSONObject().put("rm", "").put("video", "").put("href", "https://example.com/watch").put("title", "Phim B").toString()));
        Intent player = awaitStarted();
        assertEquals(stream, player.getStringExtra("video_url"));
        assertEquals("Phim B", player.getStringExtra("title"));
    }

    @Test
    public void linksOpenOrCopy() throws Exception {
        // Signed in so the referral code and invite link have a profile to come from.
        launch(account(stub, "links@test.vn"));
        await(() -> a.accountProfile != null);
        click(R.id.btn_telegram);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        // From here, startActivity fails for an intent no activity resolves, and the privacy link
        // is then expected on the clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btn_privacy);
        assertEquals("https://browser.example/privacy", clip());
        click(R.id.btn_copy_ref);
        assertEquals(a.accountProfile.referralCode, clip());
        click(R.id.btn_copy_invite);
        // The invite link is the site URL with the referral code as its ref parameter.
        assertEquals("https://browser.example/?ref=" + a.accountProfile.referralCode, clip());
    }

    // ---- issue 7: account, VIP purchase, TV, update ----

    @Test
    public void registerWithOtpLogoutLoginAndReset() throws Exception {
        launch("");
        click(R.id.btn_tab_account);
        click(R.id.btn_mob_send_otp);
        // Sending an OTP with an empty email only sets the error text; nothing reaches the server.
        assertEquals("Vui lòng nhập Email hợp lệ trước khi gửi OTP.", a.tvMobAuthErr.getText().toString());
        click(R.id.btn_auth_register);
        a.etMobUsername.setText("new@test.vn");
        a.etMobPassword.setText("pw1");
        a.etMobDisplay.setText("Người mới");
        click(R.id.btn_mob_send_otp);
        // Waits for both sides: the server holds a code and the phone has reported it sent.
        await(() -> stub.lastOtp("new@test.vn") != null && a.tvMobAuthErr.getText().toString().equals("Đã gửi mã OTP tới email."));
        // While the resend is blocked, the button shows a countdown that ends in seconds.
        assertTrue(a.btnMobSendOtp.getText().toString().endsWith("s"));
        a.etMobOtpCode.setText(stub.lastOtp("new@test.vn"));
        click(R.id.btn_mob_auth_submit);
        await(() -> a.accountProfile != null);
        assertEquals("Người mới", a.accountProfile.displayName);
        assertEquals(View.VISIBLE, a.boxAccount.getVisibility());
        // Rows are added on the server after sign-in, so they only show after the refresh below.
        twoRows("new@test.vn");
        click(R.id.btn_home_refresh);
        await(() -> listsHold(2));

        // Signed out, both lists empty until the account signs back in.
        click(R.id.btn_logout);
        assertNull(a.accountProfile);
        // Logging out clears the stored token to an empty string.
        assertEquals("", a.prefs.getToken());
        await(() -> listsHold(0));
        click(R.id.btn_auth_login);
        a.etMobPassword.setText("wrong");
        click(R.id.btn_mob_auth_submit);
        await(() -> a.tvMobAuthErr.getText().toString().equals("Sai email hoặc mật khẩu."));
        click(R.id.btn_auth_forgot);
        assertEquals(2, a.authMode);
        click(R.id.btn_mob_send_otp);
        await(() -> stub.lastOtp("new@test.vn") != null && a.tvMobAuthErr.getVisibility() == View.VISIBLE);
        a.etMobOtpCode.setText(stub.lastOtp("new@test.vn"));
        a.etMobPassword.setText("pw2");
        click(R.id.btn_mob_auth_submit);
        await(() -> a.accountProfile != null);
        // The reset stores the new password and also signs the account in.
        assertEquals("pw2", stub.users.get("new@test.vn").password);
        await(() -> listsHold(2));
    }

    /** Whether the home and the library list both hold n rows. */
    boolean listsHold(int n) {
        // Both lists are loaded from the same account history, so they must agree on the row
        // count.
        return a.historyAdapter.items.size() == n && a.libraryAdapter.items.size() == n;
    }

    static void twoRows(String email) throws Exception {
        // Two minimal history rows, r1 and r2, each titled with its key.
        for (String key : new String[] {"r1", "r2"}) stub.users.get(email).history.put(key, new JSONObject().put("series_key", key).put("title", key));
    }

    @Test
    public void profileVipGatesAndAccountDeletion() throws Exception {
        String token = account(stub, "me@test.vn");
        twoRows("me@test.vn");
        launch(token);
        await(() -> a.accountProfile != null && listsHold(2));
        // The code is typed with spaces around it; the server rejects it as invalid.
        a.etMobVipBind.setText(" td-abc ");
        click(R.id.btn_vip_bind);
        await(() -> "Mã VIP không hợp lệ hoặc đã hết hạn.".equals(ShadowToast.getTextOfLatestToast()));
        // A free account tapping auto-next gets a VIP toast and a purchase dialog, dismissed
        // before going on.
        click(R.id.btn_auto_next);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tự chuyển tập là tính năng VIP"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.btn_delete_account);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(confirm).getView()).getChildAt(1)).setText("pw123");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> a.accountProfile == null && !stub.users.containsKey("me@test.vn"));
        await(() -> listsHold(0));

        // A token the server no longer knows logs out on the next /api/auth/me.
        a.prefs.preferences.edit().putString("active_token", account(stub, "gone@test.vn")).commit();
        a.reloadState();
        await(() -> a.accountProfile != null);
        // The server forgets the token, so the next reload must log out and clear it.
        stub.tokens.remove("tok-gone@test.vn");
        a.reloadState();
        await(() -> a.accountProfile == null && a.prefs.getToken().isEmpty());
    }

    @Test
    public void vipPurchaseListsPlansOrdersAndPolls() throws Exception {
        launch("");
        // Round 0 closes the dialog before payment, round 1 keeps it open, and only round 1 may
        // store a key.
        for (int round = 0; round < 2; round++) {
            click(R.id.btn_vip_buy);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog.getWindow().getDecorView();
            await(() -> find(root, "Tạo mã VietQR") != null);
            // The 10.000đ plan's button creates an order and moves the dialog to its waiting
            // state.
            find(root, "Tạo mã VietQR 10.000đ").performClick();
            await(() -> find(root, "Đang chờ bạn quét mã") != null);
            String order;
            synchronized (stub) {
                // The server increments nextOrder after creating an order, so the last order is
                // one less, e.g. nextOrder 5 gives DH100004.
                order = "DH" + (100000 + stub.nextOrder - 1);
            }
            if (round == 0) {
                // Closing the dialog stops the polling: the order paid later is not picked up.
                dialog.dismiss();
                stub.markPaid(order);
                // Seven seconds of looper time plus a real pause give any polling a chance to run;
                // the key must stay empty.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("", a.prefs.getAccessKey());
            } else {
                stub.markPaid(order);
                await(() -> find(root, "Thanh toán thành công!") != null);
                // A paid order stores an access key starting with TD- and puts it into the VIP
                // bind field.
                assertTrue(a.prefs.getAccessKey().startsWith("TD-"));
                assertEquals(a.prefs.getAccessKey(), a.etMobVipBind.getText().toString());
            }
        }
    }

    @Test
    public void tvPairsRelaysApprovesHandsOffCastsAndStops() throws Exception {
        // The account exists on the server, but the phone starts signed out.
        account(stub, "tv@test.vn");
        launch("");
        // The TV is in room ABCD before the phone pairs, so it hears every message the phone sends
        // there.
        Tv tv = new Tv("ABCD");
        click(R.id.btn_tab_account);
        // Three characters is outside the 4-6 length, so pairing is refused with a toast.
        a.etMobPairCode.setText("ab1");
        click(R.id.btn_tv_pair);
        assertEquals("Nhập đúng mã TV 4-6 ký tự", ShadowToast.getTextOfLatestToast());
        // The padded lower-case code pairs as ABCD.
        a.etMobPairCode.setText(" abcd ");
        click(R.id.btn_tv_pair);
        await(() -> a.tvMobPairStatus.getText().toString().equals("● Đã kết nối TV ABCD"));
        assertEquals("ABCD", a.pendingPairCode);
        click(R.id.btn_tv_play);
        tv.next("toggle_play");
        click(R.id.btn_tv_sub_minus);
        // The subtitle minus button sends a size change of -2.
        assertEquals(-2, tv.next("sub_size").getInt("delta"));

        // Logging in approves the code typed while logged out.
        a.etMobUsername.setText("tv@test.vn");
        a.etMobPassword.setText("pw123");
        click(R.id.btn_mob_auth_submit);
        // Signing in approves the code that was paired while signed out.
        await(() -> ShadowToast.showedToast("Đã đăng nhập Smart TV thành công bằng mã ABCD"));
        // The TV asks to log in: the phone approves the code and answers.
        await(() -> a.tvMobPairStatus.getText().toString().startsWith("●"));
        // The TV sends its login code in lower case; the approval comes back upper-cased.
        tv.ws.send("{\"type\":\"tv_auth_request\",\"auth_code\":\"tvlog1\",\"device_name\":\"Tivi\"}");
        assertEquals("TVLOG1", tv.next("tv_auth_approved").getString("auth_code"));
        // Signed in, a typed code pairs with the room of the TV that holds it; a code no TV holds
        // (one whose TV has left, or made up) is refused and opens no room.
        a.etMobPairCode.setText("tvlog1");
        click(R.id.btn_tv_pair);
        await(() -> ShadowToast.showedToast("Đã đăng nhập Tivi thành công bằng mã TVLOG1"));
        assertEquals("ABCD", a.prefs.getTvCode());
        // Pairing by a login code uses the room of the TV that holds it: the stored TV code stays
        // ABCD and no TVLOG1 room is opened.
        assertFalse(stub.relay.rooms.containsKey("TVLOG1"));
        // A TV joins OLD777 and leaves, so that code once had a room but no longer does.
        new Tv("OLD777").ws.close(1000, "left");
        await(() -> !stub.relay.rooms.containsKey("OLD777"));
        for (String bad : new String[] {"OLD777", "ZZZ999"}) {
            // Counted first so the wait below needs a new toast, not the one already showing.
            int shown = ShadowToast.shownToastCount();
            a.etMobPairCode.setText(bad);
            click(R.id.btn_tv_pair);
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("Mã TV không đúng hoặc đã hết hạn.", ShadowToast.getTextOfLatestToast());
            assertEquals("ABCD", a.prefs.getTvCode());
            assertFalse(stub.relay.rooms.containsKey(bad));
        }
        // Logging in again while connected hands the account off with a claim code.
        click(R.id.btn_logout);
        click(R.id.btn_mob_auth_submit);
        tv.next("phone_hello");
        // The claim code the TV gets resolves on the server to the account that signed in.
        assertEquals("tv@test.vn", stub.claimUser(tv.next("tv_auth_handoff").getString("claim_code")));

        a.etHomeUrl.setText(stub.baseUrl() + "/media/cast.mp4");
        click(R.id.btn_home_cast);
        assertEquals(stub.baseUrl() + "/media/cast.mp4", tv.next("init_session").getString("video_url"));

        // The relay drops the sockets: the phone says so and reconnects.
        for (org.java_websocket.WebSocket conn : stub.relay.rooms.get("ABCD")) conn.close(1001);
        await(() -> a.tvMobPairStatus.getText().toString().startsWith("○ Mất kết nối TV ABCD"));
        // A new TV joins the same room to receive the stop sent after the phone reconnects.
        Tv tv2 = new Tv("ABCD");
        await(() -> a.tvMobPairStatus.getText().toString().equals("● Đã kết nối TV ABCD"));
        click(R.id.btn_tv_stop);
        tv2.next("stop_tv");
        // Stopping clears the stored TV code and resets the pair status text.
        assertEquals("", a.prefs.getTvCode());
        assertEquals("Chưa ghép đôi TV", a.tvMobPairStatus.getText().toString());
    }

    @Test
    public void updateChecksDownloadsAndInstalls() throws Exception {
        launch("");
        click(R.id.btn_mob_check_update);
        // With nothing newer published, the check reports the current version 2.2.2.
        await(() -> "Bạn đang dùng bản mới nhất v2.2.2".equals(ShadowToast.getTextOfLatestToast()));
        // Torn down here because launch below replaces controller and @After only destroys the new
        // one.
        controller.pause().stop().destroy();

        // Publishes version code 7 as 2.3.0 with a 50000-byte APK, so the next launch finds an
        // update on its own.
        stub.publishApk(7, "2.3.0", "", new byte[50000]);
        try {
            launch("");
            await(() -> a.tvHdrUpdate.getVisibility() == View.VISIBLE);
            assertEquals("Cài bản v2.3.0", a.btnMobCheckUpdate.getText().toString());
            click(R.id.btn_mob_check_update);
            Intent install = awaitStarted();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download bar reads 100 by the time the install intent starts.
            assertEquals(100, a.pbMobApkDl.getProgress());
            assertNotNull(install.getData());
        } finally {
            // Restores the 2.2.2 release with no APK so later tests see no update, even if an
            // assert above failed.
            stub.publishApk(6, "2.2.2", "", null);
        }
    }
}
