/*
 * The jobs of MobilePlayerActivity, each started by the intent MainActivity sends (the extras of
 * PlayerLaunchTask / SeriesPlayerLaunchTask) and run against the backend stand-in
 * (stubs.BackendStub). YouTube episodes stand in where a job needs a position the test can set,
 * since the YouTube page reports it through the MobYtBridge interface.
 */
package site.sysavex.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static site.sysavex.browser.MainActivityTest.account;
import static site.sysavex.browser.MainActivityTest.await;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.ui.AdBlockWebViewClient;
import app.ui.PlayerGestureListener;
import app.ui.YoutubePlayerBridge;
import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static BackendStub stub;
    ActivityController<MobilePlayerActivity> controller;
    MobilePlayerActivity a;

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
        // controller is null before a test's first play, and play calls this first.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Signs in with token ("" = signed out; vip stores a VIP profile), then starts the player with the extras. */
    void play(String token, boolean vip, Object... extras) throws Exception {
        finish();
        // is_vip and is_valid are both set from vip, so the stored user reads as a valid VIP or as
        // free.
        JSONObject user = new JSONObject().put("username", "u").put("vip", new JSONObject().put("is_vip", vip).put("is_valid", vip));
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("base_url", stub.baseUrl()).putString("active_token", token)
                .putString("active_user_json", user.toString()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePlayerActivity.class);
        // Extras come as name/value pairs: a Double value becomes a double extra, e.g.
        // start_time_sec 95.8, and any other value is put as a String.
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Double) intent.putExtra((String) extras[i], (Double) v);
            else intent.putExtra((String) extras[i], (String) v);
        }
        controller = Robolectric.buildActivity(MobilePlayerActivity.class, intent).setup();
        a = controller.get();
    }

    /**
     * Moves the looper's clock by ms and runs what falls due; 0 runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(View v) {
        v.performClick();
        idle(0);
    }

    ShadowWebView web() {
        return shadowOf(a.ytWebView);
    }

    YoutubePlayerBridge bridge() {
        // The object the activity registered on ytWebView under MobYtBridge, which the tests call
        // as the page would.
        return (YoutubePlayerBridge) web().getJavascriptInterface("MobYtBridge");
    }

    static String yt(int n) {
        // Episode n gets video id episode000n, e.g. 7 gives episode0007.
        return "https://www.youtube.com/watch?v=episode000" + n;
    }

    /** Three YouTube episodes and two servers (the first given), as SeriesInfo.toJson writes them. */
    static String series(String server1) throws Exception {
        JSONArray eps = new JSONArray(), servers = new JSONArray();
        // Episode 1 is marked current, and each episode's URL is a YouTube watch URL.
        for (int n = 1; n <= 3; n++) eps.put(new JSONObject().put("num", n).put("label", "" + n).put("title", "Tập " + n).put("url", yt(n)).put("current", n == 1));
        // Server 2 always points at yt(8), so a switch to it shows up as video id episode0008.
        for (int n = 1; n <= 2; n++) servers.put(new JSONObject().put("name", "Server " + n).put("url", n == 1 ? server1 : yt(8)).put("kind", "stream").put("referer", "").put("active", n == 1));
        return new JSONObject().put("series_title", "Phim Bộ").put("page_url", stub.baseUrl() + "/phim").put("current_ep_index", 0)
                .put("episodes", eps).put("servers", servers).toString();
    }

    static <T extends View> T find(View v, Class<T> type, String prefix) {
        // A view of the wanted type matches if it is not a TextView or its text starts with
        // prefix; an empty prefix takes the first of that type, depth-first.
        if (type.isInstance(v) && (!(v instanceof TextView) || ((TextView) v).getText().toString().startsWith(prefix))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    static View dialogRoot() {
        // The decor view of the latest dialog, which find searches.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void directAndHlsStreamsPlayAndHlsFailureTriesTheProxyThenTheNextServer() throws Exception {
        String mp4 = stub.baseUrl() + "/media/clip.mp4";
        play("", false, "video_url", mp4, "title", "Clip");
        // A direct MP4 goes to the media player, not the web view.
        assertEquals(mp4, a.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(a.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, a.playerView.getVisibility());
        assertEquals(View.GONE, a.ytWebView.getVisibility());
        assertEquals("Phát trực tiếp (Bấm LT AI khi cần)", a.tvStatus.getText().toString());

        String hls = stub.baseUrl() + "/media/missing.m3u8";
        // A missing HLS playlist on server 1, with server 2 as the YouTube fallback.
        play("", false, "video_url", hls, "page_url", stub.baseUrl() + "/phim-hls", "series_info_json", series(hls));
        List<String> failed = new ArrayList<>();
        a.player.addListener(new Player.Listener() {
            @Override public void onPlayerError(PlaybackException e) {
                Throwable c = e;
                while (!(c instanceof HttpDataSource.HttpDataSourceException)) c = c.getCause();
                failed.add(((HttpDataSource.HttpDataSourceException) c).dataSpec.uri.toString());
            }
        });
        // Reaching server 2's video means both HLS attempts have failed.
        await(() -> a.youtubeId.equals("episode0008"));
        assertEquals(hls, failed.get(0));
        // The second attempt is the proxy path with the stream and page URLs URL-encoded as url
        // and ref.
        assertEquals(stub.baseUrl() + "/api/mobile/proxy-hls?url=" + app.remote.ApiClient.urlEncode(hls)
                + "&ref=" + app.remote.ApiClient.urlEncode(stub.baseUrl() + "/phim-hls"), failed.get(1));
        assertTrue(a.failedServers.contains(hls) && a.seriesInfo.servers.get(1).active);
    }

    @Test
    public void blankSourceShowsTheGivenErrorOrTheDefault() throws Exception {
        // An empty source with initial_error shows that text; without it, the default message
        // below is shown.
        play("", false, "video_url", "", "initial_error", "Không tìm thấy video trong trang này.");
        assertEquals("Không tìm thấy video trong trang này.", a.tvStatus.getText().toString());
        play("", false, "video_url", "");
        assertEquals("Unable to load media stream — try another server or stream URL.", a.tvStatus.getText().toString());
    }

    @Test
    public void youtubeLoadsTheIframePageWithTheBridgeAndEmbedsLoadTheWrapper() throws Exception {
        play("", false, "youtube_id", "dQw4w9WgXcQ", "start_time_sec", 95.8);
        ShadowWebView.LoadDataWithBaseURL page = web().getLastLoadDataWithBaseURL();
        assertEquals("https://www.youtube.com", page.baseUrl);
        // The iframe page starts at 95, the whole seconds of 95.8.
        assertTrue(page.data.contains("https://www.youtube.com/iframe_api") && page.data.contains("videoId:'dQw4w9WgXcQ'") && page.data.contains("start:95"));
        bridge().onYtProgress(true, 42.0, 600.0);
        idle(200);
        assertEquals(42.0, a.getPositionSec(), 0.001);
        assertEquals(600.0, a.getDurationSec(), 0.001);
        assertTrue(a.isPlayingNow());
        // Position 42 s is shown as minutes and seconds.
        assertEquals("00:42", a.tvPos.getText().toString());

        play("", false, "video_url", "https://player.example/embed/abc", "referer", "https://site.example/phim/1", "start_time_sec", 30.0);
        page = web().getLastLoadDataWithBaseURL();
        // An embed URL loads a wrapper whose base URL is the referer's origin with a trailing
        // slash.
        assertEquals("https://site.example/", page.baseUrl);
        assertTrue(page.data.contains("<iframe id=\"td-emb\" src=\"https://player.example/embed/abc\""));
        assertTrue(web().getWebViewClient() instanceof AdBlockWebViewClient);
        assertEquals("Nguồn Iframe mã hóa — xem nguyên bản không quảng cáo (không hỗ trợ Dịch AI)", a.tvStatus.getText().toString());
        assertEquals(View.GONE, a.btnAi.getVisibility());
        assertEquals(View.GONE, a.osdBottomBar.getVisibility());
        // 1.6 s of looper time moves the position past 31 from its 30 s start.
        idle(1600);
        assertTrue(a.getPositionSec() > 31.0);
    }

    @Test
    public void episodeAndServerMenuListsAndSwitches() throws Exception {
        play("", false, "youtube_id", "episode0001", "page_url", stub.baseUrl() + "/phim", "title", "Phim Bộ",
                "series_info_json", series(yt(7)), "last_ep_num", 1.0);
        assertEquals("Phim Bộ [Tập 1]", a.tvTitle.getText().toString());
        // Episode 1 is the first of the list, so there is no previous episode.
        assertFalse(a.btnPrevEp.isEnabled());
        click(a.btnEpisodes);
        RecyclerView grid = find(dialogRoot(), RecyclerView.class, "");
        assertEquals(3, grid.getAdapter().getItemCount());
        // Makes and binds row 1 (episode 2) by hand and clicks it, without laying out the dialog's
        // grid.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.performClick();
        await(() -> a.youtubeId.equals("episode0002"));
        assertEquals("Tập 2", a.lastEpLabel);
        assertEquals(1, a.seriesInfo.currentEpIndex);

        click(a.btnEpisodes);
        assertTrue(find(dialogRoot(), TextView.class, "Phim Bộ") != null);
        // Picking server 2 loads its video and marks it active.
        find(dialogRoot(), TextView.class, "Server 2").performClick();
        await(() -> a.youtubeId.equals("episode0008"));
        assertTrue(a.seriesInfo.servers.get(1).active);
    }

    @Test
    public void autoNextCountsDownForVipOnly() throws Exception {
        play("", false, "youtube_id", "episode0001", "series_info_json", series(yt(7)), "last_ep_num", 1.0);
        // The free user ends the episode: only an upgrade message, no countdown bar.
        bridge().onYtEnded();
        idle(100);
        assertTrue(a.tvStatus.getText().toString().startsWith("Hết tập — Nâng cấp VIP"));
        assertEquals(View.GONE, a.autoNextBar.getVisibility());

        play("", true, "youtube_id", "episode0001", "series_info_json", series(yt(7)), "last_ep_num", 1.0);
        bridge().onYtEnded();
        idle(100);
        assertEquals(View.VISIBLE, a.autoNextBar.getVisibility());
        // The VIP countdown names the next episode and starts at 4 s, then the episode loads on
        // its own.
        assertEquals("Tự chuyển sang Tập 2 sau 4s...", a.tvAutoNextMsg.getText().toString());
        await(() -> a.youtubeId.equals("episode0002"));
        assertEquals(View.GONE, a.autoNextBar.getVisibility());
    }

    @Test
    public void transportLockRotateAndCast() throws Exception {
        LinkedBlockingQueue<String> tv = new LinkedBlockingQueue<>();
        WebSocket tvSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(stub.baseUrl().replace("http", "ws") + "/ws/tv-pair/ABCD").build(),
                new WebSocketListener() {
                    @Override public void onMessage(WebSocket w, String text) { tv.add(text); }
                });
        // The TV code is stored before play so cast sends to room ABCD.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("tv_pair_code", "ABCD").commit();
        try {
            play("", false, "youtube_id", "dQw4w9WgXcQ");
            bridge().onYtProgress(true, 100.0, 600.0);
            idle(0);
            click(a.btnFwd10);
            // Both seeks are taken from the reported 100 s: +10 gives 110.0 and -10 gives 90.0.
            assertEquals("pl&&pl.seekTo(110.0, true);", web().getLastEvaluatedJavascript());
            assertEquals("+10s", a.tvHudFlash.getText().toString());
            click(a.btnRew10);
            assertEquals("pl&&pl.seekTo(90.0, true);", web().getLastEvaluatedJavascript());
            click(a.btnPlay);
            // The bridge reported playing, so the play button pauses.
            assertEquals("pl&&pl.pauseVideo();", web().getLastEvaluatedJavascript());

            click(a.btnLock);
            assertEquals(View.GONE, a.osdOverlay.getVisibility());
            // A single tap while locked must not bring the controls back.
            new PlayerGestureListener(a).onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(View.GONE, a.osdOverlay.getVisibility());
            assertEquals(View.VISIBLE, a.btnUnlockTouch.getVisibility());
            // By these asserts, the first tap on the unlock button keeps the controls hidden and
            // the second shows them.
            click(a.btnUnlockTouch);
            assertEquals(View.GONE, a.osdOverlay.getVisibility());
            click(a.btnUnlockTouch);
            assertEquals(View.VISIBLE, a.osdOverlay.getVisibility());
            // The controls hide again after 6 s with no touch.
            idle(6000);
            assertEquals(View.GONE, a.osdOverlay.getVisibility());

            click(a.btnRotate);
            // Rotating requests portrait, and the button then offers landscape.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
            assertEquals("Xoay ngang", a.btnRotate.getText().toString());

            click(a.btnCastTv);
            JSONObject init = null;
            // Polls up to 100 rounds, advancing the looper 100 ms each, until an init_session
            // message arrives.
            for (int i = 0; i < 100 && init == null; i++) {
                idle(100);
                String m = tv.poll(20, TimeUnit.MILLISECONDS);
                if (m != null && new JSONObject(m).optString("type").equals("init_session")) init = new JSONObject(m);
            }
            assertEquals("dQw4w9WgXcQ", init.getString("youtube_id"));
            assertEquals("youtube", init.getString("video_kind"));
        } finally {
            tvSocket.close(1000, "done");
        }
    }

    @Test
    public void progressIsSavedEveryTenSecondsAndOnPauseAndBookmarked() throws Exception {
        String token = account(stub, "player@test.vn");
        BackendStub.User u = stub.users.get("player@test.vn");
        play(token, false, "youtube_id", "dQw4w9WgXcQ", "page_url", stub.baseUrl() + "/phim-k", "series_key", "k1", "title", "Phim K");
        // A save is made soon after start, with position 0.
        await(() -> saved(u, "k1") != null);
        bridge().onYtProgress(true, 20.0, 600.0);
        idle(3000);
        Thread.sleep(300);
        // Three seconds after the position moves to 20, no further save has been made.
        assertEquals(0.0, saved(u, "k1").getDouble("position_sec"), 0.001);
        a.lastSaveTime -= 10000; // the throttle reads the wall clock, which the looper clock does not move
        await(() -> saved(u, "k1").optDouble("position_sec") == 20.0);
        bridge().onYtProgress(true, 33.0, 600.0);
        idle(0);
        controller.pause();
        // Pausing saves the latest position without waiting for the throttle.
        await(() -> saved(u, "k1").optDouble("position_sec") == 33.0);
        controller.resume();

        click(a.btnBookmark);
        await(() -> a.btnBookmark.getText().toString().equals("Đã lưu"));
        // Bookmarking stores the flag on the same history entry, keeping its title.
        assertTrue(saved(u, "k1").optBoolean("bookmarked"));
        assertEquals("Phim K", saved(u, "k1").getString("title"));
    }

    static JSONObject saved(BackendStub.User u, String key) {
        synchronized (stub) {
            // Under the stub's lock, since server threads write the history map.
            return u.history.get(key);
        }
    }

    static JSONObject session() {
        synchronized (stub) {
            // The first session in the map, or null when there is none.
            return stub.sessions.isEmpty() ? null : stub.sessions.values().iterator().next();
        }
    }

    @Test
    public void aiSubtitlesStartPollShowCuesApplySettingsAndStop() throws Exception {
        play(account(stub, "ai@test.vn"), false, "youtube_id", "dQw4w9WgXcQ", "title", "Phim AI");
        bridge().onYtProgress(true, 31.0, 600.0);
        idle(0);
        click(a.btnAi);
        assertEquals("LT AI · BẬT", a.btnAi.getText().toString());
        // At 31 s, the subtitle shown is the cue for 00:30.
        await(() -> a.tvSubText.getVisibility() == View.VISIBLE && a.tvSubText.getText().toString().endsWith("EN 00:30"));
        assertEquals("LT AI (EN • Free): Tới 01:30", a.tvStatus.getText().toString());
        JSONObject s = session();
        // A new session starts with style xianxia and translation mode fast.
        assertEquals("xianxia", s.getString("style"));
        assertEquals("fast", s.getString("translation_mode"));
        bridge().onYtProgress(true, 37.2, 600.0);
        await(() -> a.tvSubText.getText().toString().endsWith("EN 00:36"));
        // The new position also reaches the server's session.
        await(() -> session().optDouble("position") == 37.2);

        click(a.btnSettings);
        find(dialogRoot(), TextView.class, "A+").performClick();
        // A+ makes the subtitle text 20 sp, read back by dividing pixels by the scaled density.
        assertEquals(20.0f, a.tvSubText.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
        find(dialogRoot(), TextView.class, "Màu chữ: ").performClick();
        assertEquals(Color.parseColor("#FDE047"), a.tvSubText.getCurrentTextColor());
        // One tap moves the target language to Vietnamese, and the session on the server gets vi.
        find(dialogRoot(), TextView.class, "Ngôn ngữ đích: ").performClick();
        assertEquals("Ngôn ngữ đích: Tiếng Việt", find(dialogRoot(), TextView.class, "Ngôn ngữ đích: ").getText().toString());
        await(() -> "vi".equals(session().optString("target_language")));
        ShadowDialog.getLatestDialog().dismiss();

        click(a.btnAi);
        assertEquals("Đã tắt LT AI", a.tvHudFlash.getText().toString());
        assertEquals(View.GONE, a.tvSubText.getVisibility());
        // Turning AI off hides the subtitles and removes the session from the server.
        await(() -> session() == null);
    }
}
