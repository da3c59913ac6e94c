/*
 * Runs one playback screen that picks one of three back ends for a source: an ExoPlayer for direct
 * or HLS streams, a WebView running the YouTube iframe API with a JavaScript bridge, or the same
 * WebView wrapping a third-party page in an iframe. onCreate binds views and listeners, reads
 * intent extras and preferences, then calls loadCurrentSource. Episode and server picks go through
 * selectEpisode or selectServer to loadStream, which hands URL extraction to StreamExtractTask on
 * the executor. Position, duration and play state are read through getPositionSec, getDurationSec
 * and isPlayingNow, which branch on the isYoutube and isEmbed flags, and saveProgress posts them
 * to the API. Blocking work runs on the cached executor, while view updates and periodic tickers
 * run on the main-thread handler.
 */
package site.sysavex.browser;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.SortComparator;

import app.remote.ApiClient;


import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;


import app.ui.AdBlockWebViewClient;
import app.ui.AiSubtitleTask;
import app.ui.ApiTask;
import app.ui.ButtonListAdapter;
import app.ui.ButtonTextClickListener;
import app.ui.CustomViewChromeClient;
import app.ui.DialogButtonClickListener;
import app.ui.DialogClickListener;
import app.ui.EpisodeItem;
import app.ui.HlsInterceptor;
import app.ui.OptionLabelProvider;
import app.ui.PlayerClickListener;
import app.ui.PlayerEventListener;
import app.ui.PlayerGestureListener;
import app.ui.PlayerInsetsListener;
import app.ui.PlayerTask;
import app.ui.PlayerTicker;
import app.ui.PlayerUiTask;
import app.ui.ProgressSyncTask;
import app.ui.SeekListener;
import app.ui.SeriesInfo;
import app.ui.ServerItem;
import app.ui.StreamExtractTask;
import app.ui.SubtitleSegment;
import app.ui.SubtitleStylePrefs;
import app.ui.TrackSelectClickListener;
import app.ui.TvPairManager;
import app.ui.YoutubePlayerBridge;

import gesture.DetectorTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import app.parser.EpisodeParser;


import storage.PrefsStore;

/**
 * Full-screen video player for direct streams, YouTube videos and embedded iframe sources,
 * with AI subtitles, episode/server selection and progress syncing.
 */
public final class MobilePlayerActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public static final int DEFAULT_STAGE = 0, DEFAULT_MODE = 0, DEFAULT_POS = 0, STATE = 0;

    /**
     * Cached pool, so extraction, API calls and subtitle-session requests each get a thread when
     * needed; onDestroy calls shutdownNow, which interrupts whatever is still running.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every Runnable posted here may touch views; onDestroy drops all
     * pending posts at once with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PrefsStore prefs;
    public ApiClient api;
    public TvPairManager wsManager;

    /**
     * Filled on the first buildHttpClient call and returned from then on, so every data source
     * factory shares one client and its interceptor.
     */
    public OkHttpClient httpClient;
    /**
     * Built lazily by the first loadDirectStream and reused across source switches, which only
     * swap its media source; onDestroy releases it and sets it back to null.
     */
    public ExoPlayer player;
    public PlayerView playerView;
    public FrameLayout fullscreenContainer;
    /**
     * Non-null only while a web page shows a custom fullscreen view inside fullscreenContainer;
     * back handling, orientation changes and setLandscape check it to decide on immersive mode.
     */
    public View fullscreenView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One WebView serves both the YouTube player page and the embed wrapper page; loadDirectStream
     * blanks and hides it whenever ExoPlayer takes over.
     */
    public WebView ytWebView;
    public TextView tvSubText;
    public TextView tvHudFlash;
    public AppCompatButton btnUnlockTouch;

    // OSD Views
    public View osdOverlay;
    public View osdTop;
    public View osdBottomBar;
    public AppCompatButton btnBack;
    public TextView tvTitle;
    public TextView tvStatus;
    public AppCompatButton btnTopEpisodes;
    public AppCompatButton btnEmbedMenuPill;
    public AppCompatButton btnCastTv;
    public AppCompatButton btnBookmark;
    public AppCompatButton btnRotate;
    public TextView tvPos;
    public TextView tvDur;
    public SeekBar seekBar;
    public AppCompatButton btnPrevEp;
    public AppCompatButton btnRew10;
    public AppCompatButton btnPlay;
    public AppCompatButton btnFwd10;
    public AppCompatButton btnNextEp;
    public AppCompatButton btnEpisodes;
    public AppCompatButton btnAi;
    public AppCompatButton btnSettings;
    public AppCompatButton btnLock;

    /**
     * Countdown bar for automatic next episode, made visible by tryAutoNext and hidden again by
     * resetAutoNext.
     */
    public LinearLayout autoNextBar;
    public TextView tvAutoNextMsg;
    public AppCompatButton btnAutoNextCancel;
    public AppCompatButton btnAutoNextNow;

    // State fields
    public String videoUrl = "";
    /**
     * Filled in onCreate, where a missing page_url falls back to videoUrl; it also serves as the
     * referer fallback and as the stream_url saved for embeds.
     */
    public String pageUrl = "";
    public String referer = "";
    /**
     * Default title, kept when the intent has no title extra.
     */
    public String title = "SysaVex Video";
    public String videoKind = "";
    public String youtubeId = "";
    /**
     * Taken from the intent and written back unchanged into every progress JSON.
     */
    public boolean needsProxy = false;
    public boolean isYoutube = false;
    public boolean isEmbed = false;
    /**
     * Play state for embeds cannot be read from the iframe, so it is tracked locally:
     * togglePlayPause flips it, onPause clears it, and isPlayingNow reports it.
     */
    public boolean embedPlaying = false;
    /**
     * Local position estimate for embeds, set from the start time on load and from each seekTo
     * target; the 160 ms PlayerTicker advances it while embedPlaying is set.
     */
    public double embedPosSec = 0.0;
    /**
     * Position, duration and playing flag for the YouTube back end, returned by getPositionSec,
     * getDurationSec and isPlayingNow while isYoutube is set; the page script reports these values
     * through MobYtBridge every 250 ms.
     */
    public double ytPosSec = 0.0;
    public double ytDurSec = 0.0;
    public boolean ytPlaying = false;
    /**
     * Resume point from the intent, in seconds; the embed path moves it into embedPosSec and
     * zeroes it so that a later reload starts from the beginning.
     */
    public double startTimeSec = 0.0;
    /**
     * Wall-clock milliseconds of the last progress post, used by saveProgress to limit unforced
     * saves to one per 10 000 ms.
     */
    public long lastSaveTime = 0;

    /**
     * Non-empty while an AI subtitle session exists; every stop path copies it, clears it and then
     * sends the stop request with the copy, so nothing polls the old session.
     */
    public String subUrl = "";
    public String subReferer = "";
    /**
     * Whether AI subtitles are switched on; embeds always force it to false, and loadStream passes
     * its value from before the switch on to StreamExtractTask.
     */
    public boolean aiEnabled = false;
    public boolean subsVisible;
    public boolean isLandscape = false;
    public boolean osdVisible = true;
    public boolean osdLocked = false;
    public boolean isBookmarked = false;
    /**
     * Once set, keeps the embed menu pill hidden even while the overlay is closed (see
     * updateControls).
     */
    public boolean pillHidden = false;
    public long lastTapMs = 0;
    /**
     * Set by SeekListener while the seek bar is dragged, so the tick leaves the time labels alone;
     * proxyTried is set by the one proxy retry PlayerEventListener makes per loaded source.
     */
    public boolean seeking = false;
    public boolean proxyTried = false;

    public String targetLang = "en";
    public String transStyle = "xianxia";
    public String transMode = "fast";

    /**
     * Episode and server lists for the current title, parsed from the intent JSON or fetched in
     * the background; while it is null, the Episodes buttons, Prev/Next and auto-next stay
     * inactive.
     */
    public SeriesInfo seriesInfo = null;
    /**
     * Target index and seconds left for a pending auto-next; -1 and 0 mean no countdown, as set by
     * resetAutoNext, and tryAutoNext starts the countdown at 4.
     */
    public int autoNextIndex = -1;
    public int autoNextCountdown = 0;
    /**
     * Latched by tryAutoNext so the end-of-episode prompt fires once per episode; only
     * selectEpisode clears it.
     */
    public boolean autoNextShown = false;
    public String seriesKey = "";
    public Double lastEpNum = null;
    public String lastEpLabel = "";
    public String lastEpUrl = "";
    /**
     * Zero-based page of 50 episodes in the episode grid; for example, episode index 123 gives
     * page 123 / 50 = 2, which is shown as 101-150.
     */
    public int episodePage = 0;
    /**
     * URLs that were tried and gave up, in insertion order. autoSwitchServer skips them and the
     * server menu marks them; a manual server pick or a new episode empties the set.
     */
    public final LinkedHashSet<String> failedServers = new LinkedHashSet<>();

    /**
     * Four subtitle colour choices, each a hex colour string with a display label.
     */
    public final List<Pair> colorOptions = CollectionsKt.listOf(new Pair[]{
        new Pair("#FFFFFF", "Trắng sáng"),
        new Pair("#FDE047", "Vàng rực"),
        new Pair("#FFA25C", "Cam dịu"),
        new Pair("#4ADE80", "Xanh lá")
    });

    /**
     * Each PlayerTicker or PlayerUiTask instance is told apart by its integer tag and kept as a
     * single final object, because handler.removeCallbacks cancels by identity; a new instance per
     * post could not be cancelled.
     */
    public final PlayerTicker hideAutoNextRunnable = new PlayerTicker(this, 1);
    public final PlayerUiTask hideOsdRunnable = new PlayerUiTask(this, 1);
    public final PlayerUiTask hideHudRunnable = new PlayerUiTask(this, 2);
    public final PlayerTicker syncSubsRunnable = new PlayerTicker(this, 2);
    public final PlayerTicker pollAiRunnable = new PlayerTicker(this, 0);

    /**
     * Lower-cases the URL first, so matching ignores case, then tests the URL and a path derived
     * from it against several HLS markers: .m3u8, ?media=, /live/source/, hls and a .txt path
     * ending. Any single hit returns true. The result sends loadDirectStream to HlsMediaSource and
     * also counts as an explicit media URL in loadCurrentSource.
     */
    public static boolean isHlsUrl(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        String lowerPath = StringsKt.substringBefore(lower, "?", lower);
        return lowerPath.endsWith(".m3u8") || StringsKt.contains(lower, ".m3u8", false) || StringsKt.contains(lower, "?media=", false)
                || StringsKt.contains(lower, "/live/source/", false) || StringsKt.contains(lower, "hls", false) || lowerPath.endsWith(".txt");
    }

    /**
     * Truncates to whole seconds and clamps negatives to zero; the hours field appears only when
     * it is non-zero. For example, 3725.9 becomes 3725 s, which is 1 h 2 min 5 s and prints as
     * 1:02:05, while 65.0 prints as 01:05.
     */
    public static String formatTime(double seconds) {
        long total = (long) seconds;
        if (total < 0L) {
            total = 0L;
        }
        long hours = total / 3600L;
        long minutes = total % 3600L / 60L;
        long secs = total % 60L;
        if (hours > 0L) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * Appends a full-width option button, 108 px tall with a 12 px top margin, to layout. The text
     * comes from label.invoke(). The click listener is built with onClick, label and buttonRef, and
     * buttonRef.element is assigned the button only after the listener exists, so the listener reaches
     * its own button through that reference.
     */
    public static final void addOptionButton(MobilePlayerActivity activity, LinearLayout layout, Function0 label, Function0 onClick) {
        Ref.ObjectRef buttonRef = new Ref.ObjectRef();
        AppCompatButton button = new AppCompatButton(activity, null);
        button.setText((CharSequence) label.invoke());
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.btn_outline_dark);
        button.setTextColor(Color.WHITE);
        button.setTextSize(13f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 108);
        lp.topMargin = 12;
        button.setLayoutParams(lp);
        button.setOnClickListener(new ButtonTextClickListener(onClick, buttonRef, label));
        buttonRef.element = button;
        layout.addView(button);
    }

    /**
     * Setup order matters: the window flags come first, then the layout, then PrefsStore, which
     * ApiClient and TvPairManager both need for the base URL. Views and listeners are bound
     * before the intent is read, because updateEpisodeUi, setLandscape and loadCurrentSource all
     * write to the views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole life of the activity; this class never clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 28 the window may draw into the display cutout's short edges; the attributes are reapplied
        // with setAttributes, because edits to the attributes object take effect only when they
        // are set again.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        setContentView(R.layout.activity_mobile_player);

        prefs = new PrefsStore(this);
        api = new ApiClient(prefs.getBaseUrl(), new OptionLabelProvider(this, 11));
        // The socket manager reuses the API client's HTTP client rather than building its own, so
        // both share one connection setup.
        wsManager = new TvPairManager(prefs.getBaseUrl(), (OkHttpClient) api.client);

        FrameLayout root = findViewById(R.id.mob_player_root);
        playerView = findViewById(R.id.mob_player_view);
        ytWebView = findViewById(R.id.mob_yt_webview);
        fullscreenContainer = findViewById(R.id.mob_fullscreen_container);
        FrameLayout subContainer = findViewById(R.id.mob_sub_container);
        tvSubText = findViewById(R.id.mob_sub_text);
        tvHudFlash = findViewById(R.id.mob_hud_flash);
        btnUnlockTouch = findViewById(R.id.mob_unlock_btn);
        btnEmbedMenuPill = findViewById(R.id.btn_mp_embed_pill);

        osdOverlay = findViewById(R.id.mob_osd_overlay);
        osdTop = findViewById(R.id.mob_osd_top);
        osdBottomBar = findViewById(R.id.mob_osd_bottom);
        btnBack = findViewById(R.id.btn_mp_back);
        tvTitle = findViewById(R.id.tv_mp_title);
        tvStatus = findViewById(R.id.tv_mp_status);
        btnTopEpisodes = findViewById(R.id.btn_mp_top_episodes);
        btnCastTv = findViewById(R.id.btn_mp_cast_tv);
        btnBookmark = findViewById(R.id.btn_mp_bookmark);
        btnRotate = findViewById(R.id.btn_mp_rotate);
        tvPos = findViewById(R.id.tv_mp_pos);
        tvDur = findViewById(R.id.tv_mp_dur);
        seekBar = findViewById(R.id.mp_seekbar);
        btnPrevEp = findViewById(R.id.btn_mp_prev_ep);
        btnRew10 = findViewById(R.id.btn_mp_rew10);
        btnPlay = findViewById(R.id.btn_mp_play);
        btnFwd10 = findViewById(R.id.btn_mp_fwd10);
        btnNextEp = findViewById(R.id.btn_mp_next_ep);
        btnEpisodes = findViewById(R.id.btn_mp_episodes);
        btnAi = findViewById(R.id.btn_mp_ai);
        btnSettings = findViewById(R.id.btn_mp_settings);
        btnLock = findViewById(R.id.btn_mp_lock);

        autoNextBar = findViewById(R.id.mob_autonext_bar);
        tvAutoNextMsg = findViewById(R.id.tv_mob_autonext_msg);
        btnAutoNextCancel = findViewById(R.id.btn_mob_autonext_cancel);
        btnAutoNextNow = findViewById(R.id.btn_mob_autonext_now);

        // English labels for non-Vietnamese locales
        boolean isVi = StringsKt.equals(Locale.getDefault().getLanguage(), "vi", true);
        if (!isVi) {
            btnBack.setText("Back");
            btnTopEpisodes.setText("Episodes");
            btnCastTv.setText("Cast TV");
            btnBookmark.setText("Save");
            btnRotate.setText(isLandscape ? "Portrait" : "Landscape");
            btnPrevEp.setText("Prev");
            btnNextEp.setText("Next");
            btnPlay.setText("Pause");
            btnEpisodes.setText("Episodes");
            btnSettings.setText("Subtitles");
            btnLock.setText("Lock");
            btnAutoNextCancel.setText("Cancel");
            btnAutoNextNow.setText("Play Next");
            btnUnlockTouch.setText("Unlock Touch");
        }

        // Native System Bars Insets Listener (WindowInsets)
        View insetsRoot = findViewById(R.id.mob_player_root);
        if (insetsRoot != null) {
            float density = getResources().getDisplayMetrics().density;
            // The listener gets the display density and a 10 dp pad converted to pixels; at
            // density 3.0 the pad is (int) (10 * 3.0) = 30 px. It is registered on the root
            // through ViewCompat.setOnApplyWindowInsetsListener, and insets are then requested for it.
            PlayerInsetsListener insetsListener = new PlayerInsetsListener(this, density, (int) (10 * density));
            ViewCompat.setOnApplyWindowInsetsListener(insetsRoot, insetsListener);
            ViewCompat.requestApplyInsets(insetsRoot);
        }

        // Gesture Detection Override for playerView
        PlayerGestureListener gestureListener = new PlayerGestureListener(this);
        // Taps and swipes on playerView go through a GestureDetector driven by
        // PlayerGestureListener and wrapped in DetectorTouchListener, instead of the PlayerView's
        // own touch handling.
        GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        playerView.setOnTouchListener(new DetectorTouchListener(1, gestureDetector));

        // Bind Listener Adapters
        btnBack.setOnClickListener(new PlayerClickListener(this, 17));
        btnBookmark.setOnClickListener(new PlayerClickListener(this, 8));
        btnRotate.setOnClickListener(new PlayerClickListener(this, 9));
        btnTopEpisodes.setOnClickListener(new PlayerClickListener(this, 10));
        btnEmbedMenuPill.setOnClickListener(new PlayerClickListener(this, 11));
        btnCastTv.setOnClickListener(new PlayerClickListener(this, 12));
        btnPlay.setOnClickListener(new PlayerClickListener(this, 13));
        btnRew10.setOnClickListener(new PlayerClickListener(this, 14));
        btnFwd10.setOnClickListener(new PlayerClickListener(this, 15));
        btnPrevEp.setOnClickListener(new PlayerClickListener(this, 16));
        btnNextEp.setOnClickListener(new PlayerClickListener(this, 0));
        btnEpisodes.setOnClickListener(new PlayerClickListener(this, 1));
        btnAi.setOnClickListener(new PlayerClickListener(this, 2));
        btnSettings.setOnClickListener(new PlayerClickListener(this, 3));
        btnAutoNextCancel.setOnClickListener(new PlayerClickListener(this, 4));
        btnAutoNextNow.setOnClickListener(new PlayerClickListener(this, 5));
        btnLock.setOnClickListener(new PlayerClickListener(this, 6));
        btnUnlockTouch.setOnClickListener(new PlayerClickListener(this, 7));

        seekBar.setOnSeekBarChangeListener(new SeekListener(this));

        // Init Sub style properties
        applySubtitleStyle(prefs.getSubtitleStyle());

        // Unpack Intent Extras
        videoUrl = getIntent().getStringExtra("video_url") != null ? getIntent().getStringExtra("video_url") : "";
        // Each missing extra falls back along a chain: page_url falls back to videoUrl and referer
        // to pageUrl, so an intent with only video_url fills all three with the same value.
        pageUrl = getIntent().getStringExtra("page_url") != null ? getIntent().getStringExtra("page_url") : videoUrl;
        referer = getIntent().getStringExtra("referer") != null ? getIntent().getStringExtra("referer") : pageUrl;
        title = getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : "SysaVex Video";
        videoKind = getIntent().getStringExtra("video_kind") != null ? getIntent().getStringExtra("video_kind") : "";
        youtubeId = getIntent().getStringExtra("youtube_id") != null ? getIntent().getStringExtra("youtube_id") : "";
        needsProxy = getIntent().getBooleanExtra("needs_proxy", false);
        // Resume position in seconds; 0.0 when the extra is absent.
        startTimeSec = getIntent().getDoubleExtra("start_time_sec", 0.0);
        isBookmarked = getIntent().getBooleanExtra("is_bookmarked", false);
        seriesKey = getIntent().getStringExtra("series_key") != null ? getIntent().getStringExtra("series_key") : "";
        
        // lastEpNum stays null unless the extra is present, so an absent episode number can be
        // told apart from a real 0.
        if (getIntent().hasExtra("last_ep_num")) {
            lastEpNum = getIntent().getDoubleExtra("last_ep_num", 0.0);
        }
        lastEpLabel = getIntent().getStringExtra("last_ep_label") != null ? getIntent().getStringExtra("last_ep_label") : "";
        // Starts as the page URL; syncEpisodeIndex and selectEpisode replace it with the URL of
        // the current episode.
        lastEpUrl = pageUrl;

        getIntent().getBooleanExtra("open_server_drawer", false);
        // When non-empty, replaces the generic message shown when loading fails and the hint in
        // the server menu's follow-up mode.
        initialError = getIntent().getStringExtra("initial_error") != null ? getIntent().getStringExtra("initial_error") : "";

        // Translation settings
        SharedPreferences sharedPrefs = (SharedPreferences) prefs.preferences;
        // Null results fall back to the same defaults the fields start with, so the translation
        // settings are never null.
        String lang = sharedPrefs.getString("target_lang", "en");
        targetLang = lang != null ? lang : "en";
        String style = ((SharedPreferences) prefs.preferences).getString("trans_style", "xianxia");
        transStyle = style != null ? style : "xianxia";
        String mode = ((SharedPreferences) prefs.preferences).getString("trans_mode", "fast");
        transMode = mode != null ? mode : "fast";

        // Unpack series JSON context
        String seriesJson = getIntent().getStringExtra("series_info_json");
        // Any exception from parsing or from syncEpisodeIndex is swallowed; if parsing throws,
        // seriesInfo stays null, which lets the background fetch below run.
        if (seriesJson != null && seriesJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(seriesJson);
                seriesInfo = EpisodeParser.parse(json);
                syncEpisodeIndex();
            } catch (Exception ignored) {
            }
        }
        // Runs even without series data, so the title label and the Prev/Next/Episodes visibility
        // always match the current state.
        updateEpisodeUi();
        // The bookmark label reflects the is_bookmarked extra and overwrites any label set
        // earlier.
        btnBookmark.setText(isBookmarked ? "Đã lưu" : "Lưu");
        updateAiButton();

        // Fetch series info in the background when none was passed in
        if (seriesInfo == null && StringsKt.startsWith(pageUrl, "http", false) && youtubeId.length() == 0) {
            executor.execute(new PlayerUiTask(this, 4));
        }

        // Connect to live WebSocket listeners
        String tkn = prefs.getTvCode();
        // A token shorter than four characters is treated as absent, and no socket connection is
        // opened.
        if (tkn.length() >= 4) {
            wsManager.startPairing(tkn, null, null);
        }

        // Start in landscape orientation
        setLandscape(true);

        // Loading comes after setLandscape so the immersive flags are already set. The subtitle
        // ticker is posted at once, and the overlay hide timer is armed because the overlay starts
        // visible.
        loadCurrentSource();
        handler.post(syncSubsRunnable);
        scheduleOsdHide();
    }

    /**
     * Ignores a null seriesInfo and indexes outside the episode list. It cancels any auto-next
     * countdown and re-arms the once-per-episode prompt, marks exactly one episode as current,
     * moves episodePage to the page holding it, and updates the last-episode fields that progress
     * saves report. It clears failedServers because those failures belonged to the previous
     * episode.
     */
    public final void selectEpisode(int index) {
        if (seriesInfo == null || index < 0 || index >= seriesInfo.episodes.size()) return;
        resetAutoNext();
        autoNextShown = false;

        EpisodeItem ep = seriesInfo.episodes.get(index);
        seriesInfo.currentEpIndex = index;
        for (int j = 0; j < seriesInfo.episodes.size(); j++) {
            seriesInfo.episodes.get(j).current = (j == index);
        }
        episodePage = index / 50;
        lastEpNum = ep.episodeNum;
        lastEpLabel = "Tập " + ep.label;
        lastEpUrl = ep.url;
        failedServers.clear();

        String playUrl = ep.url;
        // An episode counts as a direct page when it has no referer or its referer equals its own
        // URL, and then the URL serves as its own referer. For example, url A with referer B loads
        // A with ref B and isDirectPage false, while url A with an empty referer loads A with ref
        // A and isDirectPage true.
        boolean isDirectPage = !(ep.referer.length() > 0 && !playUrl.equals(ep.referer));
        loadStream(playUrl, isDirectPage ? playUrl : ep.referer, isDirectPage);
    }

    /**
     * When fromAuto is set, failedServers is kept so that autoSwitchServer can keep walking
     * through untried servers; a manual pick starts with a fresh set.
     */
    public final void selectServer(int index, boolean fromAuto) {
        if (seriesInfo == null || index < 0 || index >= seriesInfo.servers.size()) return;
        if (!fromAuto) failedServers.clear();

        ServerItem server = seriesInfo.servers.get(index);
        for (int i = 0; i < seriesInfo.servers.size(); i++) {
            seriesInfo.servers.get(i).active = (i == index);
        }

        // A server of kind page is a direct page unless its URL matches the player.php or
        // admin-ajax markers. A direct page is its own referer; any other server uses its referer,
        // or pageUrl when it has none.
        boolean isDirectPage = server.kind.equals("page") && !StringsKt.contains(server.url, "player.php", true) && !StringsKt.contains(server.url, "admin-ajax", true);
        String playUrl = server.url;
        String playRef = isDirectPage ? playUrl : (server.referer.length() > 0 ? server.referer : pageUrl);
        loadStream(playUrl, playRef, isDirectPage);
    }

    /**
     * Saves the old position first, with force, while the fields still describe the old stream.
     * Any live subtitle session is stopped: its URL and referer are copied, the fields cleared,
     * polling removed, and PlayerTask with tag 2 is queued with the copies. The AI flag captured
     * on entry is handed to StreamExtractTask.
     */
    public final void loadStream(String url, String ref, boolean isDirectPage) {
        boolean wasAiEnabled = aiEnabled;
        saveProgress(true);
        if (subUrl.length() > 0) {
            String oldSubUrl = subUrl;
            String oldSubReferer = subReferer;
            subUrl = "";
            subReferer = "";
            handler.removeCallbacks(pollAiRunnable);
            // The fields are already cleared when this task is queued, so the poller and any later
            // reads see no session while the stop request is in flight.
            executor.execute(new PlayerTask(this, oldSubUrl, oldSubReferer, 2));
        }
        // Resets the cue list to the shared empty list and hides the subtitle text, so no cue
        // from the old stream shows over the new one.
        subtitles = CollectionsKt.emptyList();
        tvSubText.setVisibility(View.GONE);
        tvStatus.setText("Đang nạp luồng phát...");
        executor.execute(new StreamExtractTask(this, url, ref, isDirectPage, wasAiEnabled));
    }

    /**
     * Looks for the first episode whose number equals lastEpNum or whose URL equals videoUrl,
     * makes it the only current one and moves episodePage to it. Afterwards it copies the current
     * episode's number, label and URL into the last-episode fields. For example, with lastEpNum
     * 12.0 found at index 11, currentEpIndex becomes 11 and episodePage becomes 11 / 50 = 0.
     */
    public final void syncEpisodeIndex() {
        if (seriesInfo == null) return;
        if (lastEpNum != null) {
            int idx = -1;
            for (int i = 0; i < seriesInfo.episodes.size(); i++) {
                EpisodeItem e = seriesInfo.episodes.get(i);
                // && binds tighter than ||, so the URL comparison applies even to episodes without
                // a number.
                if (e.episodeNum != null && e.episodeNum.doubleValue() == lastEpNum.doubleValue() || e.url.equals(videoUrl)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                seriesInfo.currentEpIndex = idx;
                for (int j = 0; j < seriesInfo.episodes.size(); j++) {
                    seriesInfo.episodes.get(j).current = (j == idx);
                }
                episodePage = idx / 50;
            }
        }
        // When lastEpNum was null or nothing matched, the parser's own currentEpIndex is kept; an
        // index outside the list leaves the last-episode fields unchanged.
        int index = seriesInfo.currentEpIndex;
        if (index >= 0 && index < seriesInfo.episodes.size()) {
            EpisodeItem current = seriesInfo.episodes.get(index);
            lastEpNum = current.episodeNum;
            lastEpLabel = "Tập " + current.label;
            lastEpUrl = current.url;
        }
    }

    /**
     * Appends the episode label in brackets to the title. The Episodes button shows when there are
     * episodes or servers, and Prev/Next show only when there is more than one episode. Prev is
     * enabled from index 1 and Next until the last index; with no seriesInfo the index is -1, so
     * both are disabled.
     */
    public final void updateEpisodeUi() {
        String epTag = lastEpLabel.length() > 0 ? " [" + lastEpLabel + "]" : "";
        tvTitle.setText(title + epTag);
        List<EpisodeItem> episodes = seriesInfo != null ? seriesInfo.episodes : new ArrayList<>();
        List<ServerItem> servers = seriesInfo != null ? seriesInfo.servers : new ArrayList<>();
        int currentIndex = seriesInfo != null ? seriesInfo.currentEpIndex : -1;

        btnEpisodes.setVisibility(!episodes.isEmpty() || !servers.isEmpty() ? View.VISIBLE : View.GONE);
        updateControls();
        btnPrevEp.setVisibility(episodes.size() > 1 ? View.VISIBLE : View.GONE);
        btnNextEp.setVisibility(episodes.size() > 1 ? View.VISIBLE : View.GONE);
        btnPrevEp.setEnabled(currentIndex > 0);
        btnNextEp.setEnabled(currentIndex >= 0 && currentIndex < episodes.size() - 1);
    }

    /**
     * Embeds have no seekable timeline, so the bottom bar is hidden and episode access moves to
     * the top button and the floating pill. Direct and YouTube playback show the bottom bar and
     * hide both.
     */
    public final void updateControls() {
        if (isEmbed) {
            osdBottomBar.setVisibility(View.GONE);
            boolean hasAny = seriesInfo != null && !seriesInfo.episodes.isEmpty() || (seriesInfo != null && !seriesInfo.servers.isEmpty());
            btnTopEpisodes.setVisibility(hasAny ? View.VISIBLE : View.GONE);

            // Show the pill only while the overlay is hidden and the pill has not been dismissed
            btnEmbedMenuPill.setVisibility(osdVisible || pillHidden ? View.GONE : View.VISIBLE);
        } else {
            osdBottomBar.setVisibility(View.VISIBLE);
            btnTopEpisodes.setVisibility(View.GONE);
            btnEmbedMenuPill.setVisibility(View.GONE);
        }
    }

    /**
     * Sensor landscape lets the device turn between the two landscape sides, while portrait is
     * fixed. The requested orientation, the rotate label and the immersive flags are updated
     * together.
     */
    public final void setLandscape(boolean landscape) {
        isLandscape = landscape;
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnRotate.setText(landscape ? "Xoay dọc" : "Xoay ngang");
        // Immersive mode stays on in portrait while a web page has a custom fullscreen view.
        setSystemUi(landscape || fullscreenView != null);
    }

    /**
     * Picks the back end in a fixed order: a YouTube id wins, then the error branch for the video
     * URL, then the direct-or-embed decision. Each branch leaves isYoutube and isEmbed matching
     * the chosen back end, and the status text and AI button at the end depend on that.
     */
    public final void loadCurrentSource() {
        subtitles = CollectionsKt.emptyList();
        subsVisible = false;
        tvSubText.setVisibility(View.GONE);

        if (youtubeId.length() > 0) {
            loadYoutubeWebView(youtubeId, startTimeSec);
        } else if (StringsKt.isBlank(videoUrl)) {
            isEmbed = false;
            String notFoundMsg = initialError;
            if (notFoundMsg.length() == 0) {
                notFoundMsg = StringsKt.equals(Locale.getDefault().getLanguage(), "vi", true) ? "Chưa tải được luồng — hãy chọn Server khác hoặc kiểm tra lại đường dẫn" : "Unable to load media stream — try another server or stream URL.";
            }
            tvStatus.setText(notFoundMsg);
            setOsdVisible(true);
            handler.post(new PlayerUiTask(this, 0));
        } else {
            // A video_kind of embed always takes the iframe path; otherwise the URL itself
            // decides.
            boolean isEmbedMode = StringsKt.equals(videoKind, "embed", true);
            boolean playDirect = false;
            if (!isEmbedMode) {
                String lowerCurrent = StringsKt.trim(videoUrl).toString().toLowerCase(Locale.ROOT);
                String lowerPath = StringsKt.substringBefore(lowerCurrent, "?", lowerCurrent);
                // A URL plays directly when it carries a media ending or HLS markers, or when it
                // matches none of the embed patterns. Only embed-looking URLs without a media
                // ending go to the iframe, so hasExplicitDirectExt being true overrides isEmbedUrl
                // being true.
                boolean hasExplicitDirectExt = isHlsUrl(videoUrl) || lowerPath.endsWith(".mp4") || lowerPath.endsWith(".webm") || lowerPath.endsWith(".m4v");

                boolean isEmbedUrl = StringsKt.contains(lowerCurrent, "streamfree.vip/embed", false) || StringsKt.contains(lowerCurrent, "streamfreevip.vip/embed", false) || StringsKt.contains(lowerCurrent, "/embed/", false);
                playDirect = hasExplicitDirectExt || !isEmbedUrl;
            }

            if (playDirect) {
                isEmbed = false;
                loadDirectStream(videoUrl, false);
            } else {
                // If embed video has active subUrl, cancel before swapping streams.
                if (subUrl.length() > 0) {
                    stopAiTranslation(false);
                }
                aiEnabled = false; // Disable Dịch AI cho luồng embed
                String embedUrl = videoUrl;
                String playRef = referer.length() > 0 ? referer : pageUrl;

                isYoutube = false;
                isEmbed = true;
                embedPlaying = true;
                // A negative start is clamped to 0; startTimeSec is zeroed so only this load uses
                // it.
                embedPosSec = startTimeSec < 0.0 ? 0.0 : startTimeSec;
                startTimeSec = 0.0;

                // Pauses any ExoPlayer left over from an earlier direct stream so its audio does
                // not keep playing behind the web view; errors are ignored.
                try {
                    if (player != null) {
                        player.pause();
                    }
                } catch (Exception ignored) {
                }

                playerView.setVisibility(View.GONE);
                ytWebView.setVisibility(View.VISIBLE);

                String origHost = "";
                String baseOrigin = "";
                if (playRef.length() == 0) playRef = pageUrl;
                try {
                    Uri uri = Uri.parse(playRef);
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (scheme != null && scheme.length() > 0 && host != null && host.length() > 0) {
                        baseOrigin = scheme + "://" + host + "/";
                    }
                } catch (Exception ignored) {
                }

                // Holds the lower-cased host of the embed URL, which is passed to
                // AdBlockWebViewClient together with origHost.
                String embedReferer = "";
                try {
                    String curHost = Uri.parse(embedUrl).getHost();
                    if (curHost != null) {
                        embedReferer = curHost.toLowerCase(Locale.ROOT);
                    }
                } catch (Exception ignored) {
                }

                // origHost is read back from baseOrigin and stays empty when the referer had no
                // scheme or host.
                try {
                    Uri uri = Uri.parse(baseOrigin);
                    String host = uri.getHost();
                    if (host != null) {
                        origHost = host.toLowerCase(Locale.ROOT);
                    }
                } catch (Exception ignored) {
                }

                // The wrapper page sits on baseOrigin while the iframe comes from the embed host,
                // so the iframe's cookies are third-party and must be accepted explicitly for its
                // player to keep a session.
                try {
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    cm.setAcceptThirdPartyCookies(ytWebView, true);
                } catch (Exception ignored) {
                }

                // Allows autoplay without a user gesture and mixed content, fits the page to the
                // viewport, blocks pop-up windows, and sends a fixed mobile browser user agent;
                // loadYoutubeWebView later resets the agent with null.
                WebSettings s = ytWebView.getSettings();
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(true);
                s.setMediaPlaybackRequiresUserGesture(false);
                s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                s.setUseWideViewPort(true);
                s.setLoadWithOverviewMode(true);
                s.setSupportMultipleWindows(false);
                s.setJavaScriptCanOpenWindowsAutomatically(false);
                s.setUserAgentString("Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36");

                // Removes any custom fullscreen view from the previous page before the clients are
                // replaced, so an old view does not linger over the new page.
                exitFullscreen();
                ytWebView.setWebChromeClient(new CustomViewChromeClient(this, 1));
                ytWebView.setWebViewClient(new AdBlockWebViewClient(origHost, embedReferer));

                // The URL is HTML-escaped because it is spliced into the src attribute; a quote in
                // it would otherwise end the attribute early.
                String safeEmbed = TextUtils.htmlEncode(embedUrl);
                // In portrait the iframe height is 56.25vw, which is 9/16 of the width and so
                // keeps a 16:9 frame; in landscape it fills the screen.
                String html = StringsKt.trimIndent("\n            <!DOCTYPE html><html><head>\n            <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">\n            <style>html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden;display:flex;align-items:center;justify-content:center;}iframe{width:100vw;height:100vh;border:0;display:block;}@media(orientation:portrait){iframe{width:100vw;height:56.25vw;max-height:100vh;}}</style>\n            </head><body>\n            <iframe id=\"td-emb\" src=\"" + safeEmbed + "\" allow=\"autoplay; fullscreen; encrypted-media; picture-in-picture\" allowfullscreen referrerpolicy=\"origin\"></iframe>\n            </body></html>\n        ");
                ytWebView.loadDataWithBaseURL(baseOrigin, html, "text/html", "UTF-8", null);

                btnPlay.setText("Tạm dừng");
            }
        }
        // Runs after every branch: the AI button and the controls follow the flags set above.
        updateAiButton();
        updateControls();
        // The embed status takes priority. Otherwise AI polling restarts only when AI is on and a
        // session URL exists, and removeCallbacks before post keeps a single polling chain; a
        // blank source keeps its error text.
        if (isEmbed) {
            tvStatus.setText("Nguồn Iframe mã hóa — xem nguyên bản không quảng cáo (không hỗ trợ Dịch AI)");
            setOsdVisible(true);
        } else if (aiEnabled && subUrl.length() > 0) {
            tvStatus.setText("Đang nhận phụ đề AI...");
            handler.removeCallbacks(pollAiRunnable);
            handler.post(pollAiRunnable);
        } else if (youtubeId.length() > 0 || !StringsKt.isBlank(videoUrl)) {
            tvStatus.setText("Phát trực tiếp (Bấm LT AI khi cần)");
        }
    }

    /**
     * Switches to ExoPlayer: it closes any web fullscreen view, blanks and hides the WebView so
     * page audio stops, and shows playerView. The player is created only once, with OkHttp data
     * sources over the shared client and PlayerEventListener attached; later calls only swap the
     * media source.
     */
    public final void loadDirectStream(String url, boolean fromAuto) {
        if (!fromAuto) proxyTried = false;
        exitFullscreen();
        isYoutube = false;
        isEmbed = false;
        try {
            ytWebView.loadUrl("about:blank");
        } catch (Exception ignored) {
        }
        ytWebView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        updateControls();

        if (player == null) {
            OkHttpClient okClient = buildHttpClient();
            OkHttpDataSource.Factory dsFactory = new OkHttpDataSource.Factory(okClient);
            ExoPlayer newPlayer = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dsFactory))
                .build();
            playerView.setPlayer(newPlayer);
            newPlayer.addListener(new PlayerEventListener(this, newPlayer));
            player = newPlayer;
        }

        boolean isHls = isHlsUrl(url);
        // A new factory is built on each call, but it wraps the cached client, so requests still
        // go through the host interceptor.
        OkHttpClient dsClient = buildHttpClient();
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(dsClient);

        String activeUrl = url;
        // Only automatic retries of HLS URLs go through the backend's proxy-hls endpoint. The URL,
        // and the referer when it matches the http marker, are URL-encoded as query parameters;
        // for example, base B, url U and referer R give
        // B/api/mobile/proxy-hls?url=enc(U)&ref=enc(R).
        if (fromAuto && isHls) {
            String currentReferer = referer.length() > 0 ? referer : pageUrl;
            String encUrl = ApiClient.urlEncode(url);
            StringBuilder b = new StringBuilder(api.baseUrl).append("/api/mobile/proxy-hls?url=").append(encUrl);
            if (StringsKt.startsWith(currentReferer, "http", false)) {
                String encRef = ApiClient.urlEncode(currentReferer);
                b.append("&ref=").append(encRef);
            }
            activeUrl = b.toString();
        }

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(activeUrl));
        MediaSource mediaSource;
        // Chunkless preparation lets HLS start from the playlist's declared formats without first
        // downloading a segment to probe the tracks.
        if (isHls) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(mediaItem);
        } else {
            mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem);
        }

        // setMediaSource replaces whatever was playing; prepare then play starts the new item from
        // the beginning.
        if (player != null) {
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Hides ExoPlayer and loads a small page that runs the YouTube iframe API. The page reports
     * progress and the end of playback through MobYtBridge, and the bridge is what fills the
     * YouTube position fields.
     */
    private void loadYoutubeWebView(String videoId, double startSec) {
        isYoutube = true;
        isEmbed = false;
        try {
            if (player != null) player.pause();
        } catch (Exception ignored) {
        }
        playerView.setVisibility(View.GONE);
        ytWebView.setVisibility(View.VISIBLE);

        WebSettings s = ytWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Passing null restores the WebView's default user agent after the embed path set a fixed
        // one.
        s.setUserAgentString(null);

        exitFullscreen();
        ytWebView.setWebChromeClient(new CustomViewChromeClient(this, 1));
        ytWebView.setWebViewClient(new WebViewClient());
        // Registered before the page is loaded, because a JavaScript interface becomes visible to
        // scripts only on the next page load.
        ytWebView.addJavascriptInterface(new YoutubePlayerBridge(this), "MobYtBridge");

        String safeVid = StringsKt.trim(videoId).toString();
        // Only an id of exactly 11 letters, digits, underscores or hyphens is accepted, because it
        // is spliced into script text. Any other id leaves safeVid null, nothing is loaded, and
        // the WebView keeps whatever it showed before.
        Pattern patt = Pattern.compile("^[A-Za-z0-9_-]{11}$");
        if (!patt.matcher(safeVid).matches()) {
            safeVid = null;
        }

        if (safeVid != null) {
            // The script polls every 250 ms. It reports playing as state 1 together with the
            // current time and duration, and calls onYtEnded once when the state becomes 0,
            // re-arming when playback resumes. The start position is truncated to whole seconds,
            // so 95.8 becomes start:95.
            String iframeApi = StringsKt.trimIndent("\n            <!DOCTYPE html><html><body style=\"margin:0;background:#000;overflow:hidden;\">\n            <div id=\"p\" style=\"width:100vw;height:100vh;\"></div>\n            <script src=\"https://www.youtube.com/iframe_api\"></script>\n            <script>\n            var pl=null, endedSent=false;\n            function onYouTubeIframeAPIReady(){\n              pl=new YT.Player('p',{width:'100%',height:'100%',videoId:'" + safeVid + "',\n                playerVars:{autoplay:1,controls:1,rel:0,playsinline:1,start:" + (int) startSec + "},\n                events:{onReady:function(e){e.target.playVideo();}}});\n            }\n            setInterval(function(){\n              if(pl&&pl.getCurrentTime){\n                var st=(pl.getPlayerState?pl.getPlayerState():-1);\n                if(st===0 && !endedSent){ endedSent=true; MobYtBridge.onYtEnded(); }\n                else if(st===1){ endedSent=false; }\n                MobYtBridge.onYtProgress(st===1, Number(pl.getCurrentTime()||0), Number(pl.getDuration?pl.getDuration():0));\n              }\n            },250);\n            </script></body></html>\n        ");
            // Uses the YouTube origin as the base URL so the iframe API loads as if served from
            // that site.
            ytWebView.loadDataWithBaseURL("https://www.youtube.com", iframeApi, "text/html", "UTF-8", null);
        }
    }

    /**
     * The button is hidden for embeds, which cannot carry AI subtitles; otherwise it is drawn
     * solid amber with white text when on, and outlined with orange text when off.
     */
    public final void updateAiButton() {
        if (isEmbed) {
            btnAi.setVisibility(View.GONE);
            return;
        }
        btnAi.setVisibility(View.VISIBLE);
        if (aiEnabled) {
            btnAi.setBackgroundResource(R.drawable.btn_amber_solid);
            btnAi.setTextColor(Color.WHITE);
            btnAi.setText("LT AI · BẬT");
        } else {
            btnAi.setBackgroundResource(R.drawable.btn_outline_dark);
            btnAi.setTextColor(Color.parseColor("#FFA25C"));
            btnAi.setText("LT AI");
        }
    }

    /**
     * Calls updateControls because the embed pill's visibility depends on osdVisible. The hide
     * timer is always cancelled and re-armed only when showing.
     */
    public final void setOsdVisible(boolean visible) {
        osdVisible = visible;
        osdOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateControls();
        handler.removeCallbacks(hideOsdRunnable);
        if (visible) scheduleOsdHide();
    }

    /**
     * Embeds hide the overlay after 4.5 s and other sources after 5.5 s; nothing is posted while
     * the overlay is already hidden, and any earlier timer is cancelled first.
     */
    public final void scheduleOsdHide() {
        handler.removeCallbacks(hideOsdRunnable);
        long delay = isEmbed ? 4500 : 5500;
        if (osdVisible) {
            handler.postDelayed(hideOsdRunnable, delay);
        }
    }

    /**
     * Removing before posting makes repeated flashes, such as fast seeks, stay up until 1.3 s
     * after the last one.
     */
    public final void showHud(String message) {
        tvHudFlash.setText(message);
        tvHudFlash.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideHudRunnable);
        handler.postDelayed(hideHudRunnable, 1300);
    }

    /**
     * Embeds cannot be controlled by script, so the local flag and label are flipped and a tap is
     * faked at the centre of the WebView: a down event, then an up event timed 45 ms later. Both
     * events are recycled back to the MotionEvent pool. The tap is skipped while the view has no
     * size. Pausing an embed or ExoPlayer forces a progress save.
     */
    public final void togglePlayPause() {
        if (isEmbed) {
            embedPlaying = !embedPlaying;
            btnPlay.setText(embedPlaying ? "Tạm dừng" : "Phát");
            
            // Simulate a tap at the centre of the web view to toggle the embedded player
            if (ytWebView.getWidth() > 0 && ytWebView.getHeight() > 0) {
                long now = android.os.SystemClock.uptimeMillis();
                float x = ytWebView.getWidth() / 2f;
                float y = ytWebView.getHeight() / 2f;
                
                android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
                android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 45, android.view.MotionEvent.ACTION_UP, x, y, 0);
                
                ytWebView.dispatchTouchEvent(down);
                ytWebView.dispatchTouchEvent(up);
                
                down.recycle();
                up.recycle();
            }

            if (!embedPlaying) saveProgress(true);
        } else if (isYoutube) {
            // For YouTube, the pl&& guard makes the call do nothing before the API is ready. The
            // label and ytPlaying are not changed here; the next progress report from the page
            // updates the flag.
            ytWebView.evaluateJavascript(ytPlaying ? "pl&&pl.pauseVideo();" : "pl&&pl.playVideo();", null);
        } else if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                saveProgress(true);
            } else {
                player.play();
            }
        }
    }

    /**
     * The flags are checked in a fixed order, and the load methods keep at most one of isYoutube
     * and isEmbed set; with neither set, the ExoPlayer state is used, and false if no player
     * exists.
     */
    public final boolean isPlayingNow() {
        if (isYoutube) return ytPlaying;
        if (isEmbed) return embedPlaying;
        return player != null && player.isPlaying();
    }

    /**
     * ExoPlayer reports milliseconds, so 90 500 becomes 90.5 s.
     */
    public final double getPositionSec() {
        if (isYoutube) return ytPosSec;
        if (isEmbed) return embedPosSec;
        return player != null ? (double) player.getCurrentPosition() / 1000.0 : 0.0;
    }

    /**
     * Embeds have no known duration, so 0.0 is returned. ExoPlayer returns a negative unset value
     * until the duration is known, so only positive values are converted; 0.0 means unknown to
     * seekBy and startAiTranslation.
     */
    public final double getDurationSec() {
        if (isYoutube) return ytDurSec;
        if (isEmbed) return 0.0;
        if (player != null && player.getDuration() > 0) return (double) player.getDuration() / 1000.0;
        return 0.0;
    }

    /**
     * Returns the cached client when one exists. Otherwise it parses the host from the base URL,
     * falling back to a placeholder host when parsing fails or gives no host, adds a
     * HlsInterceptor for that host to the interceptors of a builder derived from api.client, and
     * caches the result.
     */
    public final OkHttpClient buildHttpClient() {
        String host = "backend.example";
        if (httpClient != null) {
            return httpClient;
        }
        try {
            String parsedHost = Uri.parse(prefs.getBaseUrl()).getHost();
            if (parsedHost != null) {
                host = parsedHost;
            }
        } catch (Exception ignored) {
        }
        OkHttpClient.Builder builder = ((OkHttpClient) api.client).newBuilder();
        HlsInterceptor interceptor = new HlsInterceptor(host, new OptionLabelProvider(this, 10));
        builder.addInterceptor(interceptor);
        return httpClient = builder.build();
    }

    /**
     * Does nothing without an API key, or when there is no video URL, page URL or YouTube id.
     * Unforced calls are limited to one per 10 s: with the last save at t, a call at t+9000 is
     * skipped and one at t+10000 goes ahead. lastSaveTime is set before the task is queued, and
     * the JSON is built here on the caller's thread, where the player may be read.
     */
    public final void saveProgress(boolean force) {
        String token = prefs.getToken();
        if (token.length() == 0) return;
        long now = System.currentTimeMillis();
        if (!force && now - lastSaveTime < 10000) return;
        if (videoUrl.length() == 0 && pageUrl.length() == 0 && youtubeId.length() == 0) return;
        lastSaveTime = now;
        JSONObject progressJson = buildProgressJson();
        executor.execute(new ApiTask(this, token, progressJson, 0));
    }

    /**
     * For embeds the page URL is saved as stream_url so that a resume reopens the page. The kind
     * is youtube or embed by flag; otherwise it is mp4 when the lowered URL matches .mp4 and hls
     * in every other case. The last episode URL falls back to pageUrl, and JSON errors are
     * rethrown unchecked.
     */
    public final JSONObject buildProgressJson() {
        try {
            JSONObject obj = new JSONObject();
            if (seriesKey.length() > 0) {
                obj.put("series_key", seriesKey);
            }
            obj.put("title", title);
            obj.put("page_url", pageUrl);
            obj.put("stream_url", isEmbed ? pageUrl : videoUrl);
            obj.put("referer_url", referer);
            String kind = isYoutube ? "youtube" : (isEmbed ? "embed" : (StringsKt.contains(videoUrl.toLowerCase(Locale.ROOT), ".mp4", false) ? "mp4" : "hls"));
            obj.put("video_kind", kind);
            obj.put("youtube_id", youtubeId);
            obj.put("needs_proxy", needsProxy);
            if (lastEpNum != null) obj.put("last_ep_num", lastEpNum);
            obj.put("last_ep_label", lastEpLabel);
            obj.put("last_ep_url", lastEpUrl.length() > 0 ? lastEpUrl : pageUrl);
            obj.put("position_sec", getPositionSec());
            obj.put("duration_sec", getDurationSec());
            return obj;
        } catch (Exception e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Negative targets are clamped to 0. For embeds, a single arrow key is sent in the direction
     * of travel, and embedPosSec simply takes the target; for example, from 100 a seek to 90 sends
     * DPAD_LEFT. Embeds return early and skip the subtitle resync. YouTube seeks take seconds with
     * allowSeekAhead set to true, while ExoPlayer takes milliseconds.
     */
    public final void seekTo(double seconds) {
        double target = seconds < 0.0 ? 0.0 : seconds;
        if (isEmbed) {
            int keyCode = target >= embedPosSec ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            embedPosSec = target;
            ytWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            ytWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            return;
        } else if (isYoutube) {
            String js = "pl&&pl.seekTo(" + target + ", true);";
            ytWebView.evaluateJavascript(js, null);
        } else if (player != null) {
            player.seekTo((long) (target * 1000.0));
        }

        // While an AI session exists, ProgressSyncTask tells it the new position so subtitles can
        // follow the jump.
        if (aiEnabled && subUrl.length() > 0) {
            String url = subUrl;
            String ref = subReferer;
            executor.execute(new ProgressSyncTask(this, url, ref, target));
        }
    }

    /**
     * The target is clamped to [0, duration] when the duration is known and only at 0 otherwise.
     * For example, position 5 with -10 gives 0, and position 595 with +10 and duration 600 gives
     * 600. The HUD shows +10s or -10s, because a negative offset already carries its minus sign.
     */
    public final void seekBy(double offsetSec) {
        double pos = getPositionSec();
        double target = pos + offsetSec;
        double dur = getDurationSec();
        if (dur > 0.0) {
            target = target < 0.0 ? 0.0 : (target > dur ? dur : target);
        } else {
            target = target < 0.0 ? 0.0 : target;
        }
        seekTo(target);
        int offset = (int) offsetSec;
        showHud(offsetSec >= 0.0 ? "+" + offset + "s" : offset + "s");
        scheduleOsdHide();
    }

    /**
     * Typed as Object and reset to the shared empty list whenever a source changes or AI is
     * stopped.
     */
    public Object subtitles = CollectionsKt.emptyList();
    public String initialError = "";

    /**
     * Runs on the executor with the /api/session/start answer once AiSubtitleTask has stored its
     * session_id and session_token in subUrl and subReferer; the rest of the answer (chunks,
     * translated_until_sec, access_tier, error_message) is read the way a status answer is.
     */
    public final void applySessionResponse(JSONObject json) {
        parseSubtitles(json);
    }

    /**
     * Each chunk has start_sec, and its segments carry start_ms and end_ms relative to it, so
     * absolute times are start_sec plus milliseconds divided by 1000; for example, 120 with 1500
     * and 4000 gives 121.5 to 124.0 s. Segments with empty text or end not after start are
     * dropped. The list is sorted with SortComparator(5) only when it has more than one entry, and the result
     * goes to AiSubtitleTask on the main thread.
     */
    public final void parseSubtitles(JSONObject osObj) {
        ArrayList<SubtitleSegment> segments = new ArrayList<>();
        JSONObject chunksObj = osObj.optJSONObject("chunks");
        if (chunksObj != null) {
            Iterator<String> keys = chunksObj.keys();
            while (keys.hasNext()) {
                JSONObject chunk = chunksObj.optJSONObject(keys.next());
                if (chunk == null) continue;
                double startSec = chunk.optDouble("start_sec", 0.0);
                JSONArray segs = chunk.optJSONArray("segments");
                if (segs == null) continue;
                for (int i = 0; i < segs.length(); i++) {
                    JSONObject seg = segs.optJSONObject(i);
                    if (seg == null) continue;
                    double sMs = seg.optDouble("start_ms", 0.0);
                    double eMs = seg.optDouble("end_ms", 0.0);
                    String vText = StringsKt.trim(seg.optString("vietnamese_text", "")).toString();
                    if (vText.length() > 0 && eMs > sMs) {
                        segments.add(new SubtitleSegment(sMs / 1000.0 + startSec, eMs / 1000.0 + startSec, vText));
                    }
                }
            }
        }
        if (segments.size() > 1) {
            Collections.sort(segments, new SortComparator(5));
        }

        double translatedUntil = osObj.optDouble("translated_until_sec", 0.0);
        String tier = osObj.optString("access_tier", "free");
        String errorMsg = osObj.optString("error_message", "");
        handler.post(new AiSubtitleTask(this, segments, errorMsg, translatedUntil, tier));
    }

    /**
     * Copies the session URL and referer before clearing them, then resets the AI state and the
     * views and queues PlayerTask with tag 0 using the copies. When fromAuto is set and the socket
     * is connected, it also sends a sync_translation message with an empty session_id.
     */
    public final void stopAiTranslation(boolean fromAuto) {
        String s = subUrl;
        String ref = subReferer;
        aiEnabled = false;
        subUrl = "";
        subReferer = "";
        subtitles = CollectionsKt.emptyList();
        tvSubText.setVisibility(View.GONE);
        handler.removeCallbacks(pollAiRunnable);
        updateAiButton();
        tvStatus.setText("Phát trực tiếp (Bấm LT AI khi cần)");
        if (s.length() > 0) {
            executor.execute(new PlayerTask(this, s, ref, 0));
        }
        if (fromAuto && wsManager.connecting) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("type", "sync_translation");
                payload.put("session_id", "");
                wsManager.sendMessage(payload);
            } catch (Exception e) {
                throw rethrowUnchecked(e);
            }
        }
    }

    /**
     * Turns the AI flag on at once so the button reflects it, then hands the current position and
     * duration to AiSubtitleTask on the executor; the duration is null while it is unknown, for
     * example before ExoPlayer has read it.
     */
    public final void startAiTranslation() {
        aiEnabled = true;
        updateAiButton();
        tvStatus.setText("Đang khởi tạo phụ đề AI...");
        double posSec = getPositionSec();
        double durSec = getDurationSec();
        Double dur = durSec > 0.0 ? Double.valueOf(durSec) : null;
        String userTier = prefs.getAccessKey();
        String apiKey = prefs.getToken();
        executor.execute(new AiSubtitleTask(this, apiKey, posSec, dur, userTier));
    }

    /**
     * Builds the menu dialog in code: the title, an optional hint when embedFollowUp is set, a
     * horizontal row of server buttons, an episode grid with five columns, page buttons when there
     * are more than 50 episodes, and a button that opens the page in the link-capture tab. The
     * dialog is created first, because every button listener closes it.
     */
    public final void showServerMenu(boolean embedFollowUp) {
        SeriesInfo info = seriesInfo;
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#131317"));
        container.setPadding(24, 24, 24, 24);

        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(container)
            .create();

        TextView tvTitleSheet = new TextView(this);
        tvTitleSheet.setText(info != null && info.seriesTitle.length() > 0 ? info.seriesTitle : title);
        tvTitleSheet.setTextColor(Color.parseColor("#FF6B00"));
        tvTitleSheet.setTextSize(15f);
        tvTitleSheet.setPadding(0, 0, 0, 8);
        container.addView(tvTitleSheet);

        if (embedFollowUp) {
            TextView tvEmbedHint = new TextView(this);
            String hint = initialError.length() == 0 ? "Các server tự động đều không phát được hoặc bị chặn. Bạn có thể chọn thử Server/Tập bên dưới hoặc mở trang web trong Bắt link." : initialError;
            tvEmbedHint.setText(hint);
            tvEmbedHint.setTextColor(Color.parseColor("#FFA25C"));
            tvEmbedHint.setTextSize(12f);
            tvEmbedHint.setPadding(0, 0, 0, 12);
            container.addView(tvEmbedHint);
        }

        if (info != null && !info.servers.isEmpty()) {
            HorizontalScrollView scrollServers = new HorizontalScrollView(this);
            LinearLayout serversRow = new LinearLayout(this);
            serversRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < info.servers.size(); i++) {
                ServerItem sv = info.servers.get(i);
                // Blocked servers and servers that already failed stay selectable but get a grey
                // label and an error suffix.
                boolean skipped = sv.blocked || failedServers.contains(sv.url);
                AppCompatButton btn = new AppCompatButton(this);
                btn.setText(skipped ? sv.name + " (Lỗi)" : sv.name);
                btn.setAllCaps(false);
                btn.setBackgroundResource(sv.active ? R.drawable.btn_amber_solid : R.drawable.btn_outline_dark);
                btn.setTextColor(sv.active ? Color.WHITE : (skipped ? Color.parseColor("#71717A") : Color.parseColor("#D4D4D8")));
                btn.setTextSize(11f);
                btn.setPadding(20, 6, 20, 6);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, 90);
                lp.setMarginEnd(10);
                btn.setLayoutParams(lp);
                btn.setOnClickListener(new DialogButtonClickListener(dialog, this, i, 0));
                serversRow.addView(btn);
            }
            scrollServers.addView(serversRow);
            container.addView(scrollServers);
        }

        if (info != null && !info.episodes.isEmpty()) {
            RecyclerView gridView = new RecyclerView(this);
            gridView.setLayoutManager(new GridLayoutManager(this, 5));
            LinearLayout.LayoutParams rvLp = new LinearLayout.LayoutParams(-1, 560);
            rvLp.topMargin = 14;
            gridView.setLayoutParams(rvLp);

            if (info.episodes.size() > 50) {
                HorizontalScrollView scrollPages = new HorizontalScrollView(this);
                LinearLayout.LayoutParams spLp = new LinearLayout.LayoutParams(-1, -2);
                spLp.topMargin = 12;
                scrollPages.setLayoutParams(spLp);
                LinearLayout pagesRow = new LinearLayout(this);
                pagesRow.setOrientation(LinearLayout.HORIZONTAL);
                // Ceiling division: 120 episodes give (120 + 49) / 50 = 3 pages, labelled 1-50,
                // 51-100 and 101-120.
                int totalPages = (info.episodes.size() + 49) / 50;
                for (int i = 0; i < totalPages; i++) {
                    int s = i * 50 + 1;
                    int e = Math.min((i + 1) * 50, info.episodes.size());
                    AppCompatButton btnPage = new AppCompatButton(this);
                    btnPage.setText(s + "-" + e);
                    btnPage.setAllCaps(false);
                    btnPage.setBackgroundResource(i == episodePage ? R.drawable.btn_amber_solid : R.drawable.btn_outline_dark);
                    btnPage.setTextColor(i == episodePage ? Color.WHITE : Color.parseColor("#D4D4D8"));
                    btnPage.setTextSize(11f);
                    btnPage.setPadding(16, 4, 16, 4);
                    LinearLayout.LayoutParams lpPg = new LinearLayout.LayoutParams(-2, 84);
                    lpPg.setMarginEnd(8);
                    btnPage.setLayoutParams(lpPg);
                    btnPage.setOnClickListener(new TrackSelectClickListener(this, i, info, gridView, dialog));
                    pagesRow.addView(btnPage);
                }
                scrollPages.addView(pagesRow);
                container.addView(scrollPages);
            }
            // The grid is filled with the current page; the page buttons refill the same gridView
            // through TrackSelectClickListener.
            populateEpisodeGrid(info, this, gridView, dialog);
            container.addView(gridView);
        }

        if (StringsKt.startsWith(pageUrl, "http", false)) {
            AppCompatButton btnSniff = new AppCompatButton(this);
            btnSniff.setText("Mở trang này trong tab Bắt link (WebView)");
            btnSniff.setAllCaps(false);
            btnSniff.setBackgroundResource(embedFollowUp ? R.drawable.btn_amber_solid : R.drawable.btn_outline_dark);
            btnSniff.setTextColor(embedFollowUp ? Color.WHITE : Color.parseColor("#FFA25C"));
            btnSniff.setTextSize(12.5f);
            LinearLayout.LayoutParams snifLp = new LinearLayout.LayoutParams(-1, 96);
            snifLp.topMargin = 16;
            btnSniff.setLayoutParams(snifLp);
            btnSniff.setOnClickListener(new DialogClickListener(dialog, 1, this));
            container.addView(btnSniff);
        }

        dialog.show();
    }

    /**
     * Shows the 50-episode slice for activity.episodePage and passes its start index to the
     * adapter along with the slice. When the page lies beyond the list, start is not below end,
     * and the whole list is shown instead.
     */
    public static final void populateEpisodeGrid(SeriesInfo info, MobilePlayerActivity activity, RecyclerView rv, AlertDialog dialog) {
        List<EpisodeItem> episodes = info.episodes;
        int start = activity.episodePage * 50;
        int end = Math.min(start + 50, episodes.size());
        List<EpisodeItem> pageList = start < end ? episodes.subList(start, end) : episodes;
        rv.setAdapter(new ButtonListAdapter(pageList, start, dialog, activity));
    }

    /**
     * The first pass takes the first server with a URL that is not blocked and has not failed,
     * skipping non-stream servers that match one host marker. A second pass drops that host rule.
     * The chosen server is marked failed before the switch, so if it also fails the next call
     * moves on, and false comes back once every server is used up.
     */
    public final boolean autoSwitchServer(String reason) {
        if (seriesInfo == null) return false;
        List<ServerItem> servers = seriesInfo.servers;
        int target = -1;
        for (int i = 0; i < servers.size(); i++) {
            ServerItem s = servers.get(i);
            if (s.url.length() == 0 || s.blocked || failedServers.contains(s.url)) continue;
            if (!s.kind.equals("stream") && StringsKt.contains(s.url, "streamc.xyz", true)) continue;
            target = i;
            break;
        }
        if (target < 0) {
            for (int i = 0; i < servers.size(); i++) {
                ServerItem s = servers.get(i);
                if (s.url.length() > 0 && !s.blocked && !failedServers.contains(s.url)) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0 || target >= servers.size()) return false;

        ServerItem sv = servers.get(target);
        markServerFailed(sv.url);
        String msg = reason + " — tự chuyển sang " + sv.name + "...";
        tvStatus.setText(msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        selectServer(target, true);
        return true;
    }

    /**
     * Only one prompt per episode: autoNextShown is set before the VIP check, so non-VIP users
     * also see the upsell message just once. For VIP users with the setting on (the default is
     * true), the countdown starts at 4 and the ticker is posted after any pending copy is removed.
     */
    public static final void tryAutoNext(MobilePlayerActivity activity) {
        if (activity.autoNextShown || activity.seriesInfo == null) return;
        SeriesInfo info = activity.seriesInfo;
        int nextIdx = info.currentEpIndex + 1;
        if (nextIdx < 0 || nextIdx >= info.episodes.size()) return;
        activity.autoNextShown = true;
        
        // Automatic episode switching is a VIP feature
        if (!activity.prefs.isVip()) {
            activity.tvStatus.setText("Hết tập — Nâng cấp VIP (hoặc Mời bạn) để bật Tự động chuyển tập!");
            Toast.makeText(activity, "🔒 Tự động chuyển tập là tính năng VIP! Bấm 'Tập sau' hoặc nâng VIP.", Toast.LENGTH_LONG).show();
            activity.setOsdVisible(true);
            return;
        }
        boolean autoNextEnabled = ((SharedPreferences) activity.prefs.preferences).getBoolean("vip_auto_next_enabled", true);
        if (!autoNextEnabled) return;
        
        activity.autoNextIndex = nextIdx;
        activity.autoNextCountdown = 4;
        activity.autoNextBar.setVisibility(View.VISIBLE);
        activity.handler.removeCallbacks(activity.hideAutoNextRunnable);
        activity.handler.post(activity.hideAutoNextRunnable);
    }

    /**
     * Clears the countdown state and stops its ticker; the bar is null-checked because the method
     * may run before the views are bound.
     */
    public final void resetAutoNext() {
        autoNextIndex = -1;
        autoNextCountdown = 0;
        handler.removeCallbacks(hideAutoNextRunnable);
        if (autoNextBar != null) {
            autoNextBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no custom view is showing. The field is cleared before the view is
     * removed, so a repeated call returns early. The WebView is notified through its callback, the
     * WebView itself is shown again for embed or YouTube playback, and immersive mode goes back to
     * the landscape setting.
     */
    public final void exitFullscreen() {
        View view = fullscreenView;
        if (view == null) return;
        fullscreenView = null;
        try {
            fullscreenContainer.removeView(view);
        } catch (Exception ignored) {
        }
        fullscreenContainer.setVisibility(View.GONE);
        if (isEmbed || isYoutube) {
            ytWebView.setVisibility(View.VISIBLE);
        }
        try {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
        } catch (Exception ignored) {
        }
        customViewCallback = null;
        setSystemUi(isLandscape);
        updateControls();
    }

    /**
     * Stores the URL in the form given by StringsKt.trim, and does not store a result of length 0.
     */
    public final void markServerFailed(String url) {
        String trimmed = StringsKt.trim(url).toString();
        if (trimmed.length() > 0) {
            failedServers.add(trimmed);
        }
    }

    /**
     * A colour string that cannot be parsed is ignored and the previous text colour is kept.
     * bgMode 0 gives no background, 2 gives alpha 0xE0 (224 of 255), and any other value gives
     * alpha 0x9E (158 of 255).
     */
    public final void applySubtitleStyle(SubtitleStylePrefs style) {
        tvSubText.setTextSize(style.fontSizeSp);
        try {
            tvSubText.setTextColor(Color.parseColor(style.textColorHex));
        } catch (Exception ignored) {
        }
        switch (style.bgMode) {
            case 0: tvSubText.setBackgroundColor(Color.TRANSPARENT); break;
            case 2: tvSubText.setBackgroundColor(Color.parseColor("#E00A0A0C")); break;
            default: tvSubText.setBackgroundColor(Color.parseColor("#9E0A0A0C")); break;
        }
    }

    /**
     * Back first leaves web fullscreen, and only a second press saves progress and closes the
     * screen.
     */
    @Override
    public final void onBackPressed() {
        if (fullscreenView != null) {
            exitFullscreen();
        } else {
            saveProgress(true);
            super.onBackPressed();
        }
    }

    /**
     * Saves before pausing, so the saved position is the last one played. ExoPlayer and the
     * YouTube page are paused directly; for embeds only the local flag is cleared. Every WebView
     * call is wrapped because the view may already be torn down.
     */
    @Override
    public final void onPause() {
        super.onPause();
        saveProgress(true);
        
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception ignored) {
        }
        if (isYoutube) {
            try {
                ytWebView.evaluateJavascript("pl&&pl.pauseVideo();", null);
            } catch (Exception ignored) {
            }
        }
        if (isEmbed) {
            embedPlaying = false;
        }
        try {
            ytWebView.onPause();
        } catch (Exception ignored) {
        }
    }

    /**
     * Resumes the WebView's timers and media, which onPause suspended.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            ytWebView.onResume();
        } catch (Exception ignored) {
        }
    }

    /**
     * Pending handler posts are cleared first so tickers do not run against released views. The
     * stop request for a live subtitle session runs on a plain thread because the executor is shut
     * down below, and shutdownNow would interrupt it.
     */
    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        saveProgress(true);
        if (subUrl.length() > 0) {
            String url = subUrl;
            String ref = subReferer;
            // Stop the server-side translation session on a background thread
            new Thread(new PlayerTask(this, url, ref, 1)).start();
        }
        try {
            if (player != null) player.release();
        } catch (Exception ignored) {
        }
        player = null;

        exitFullscreen();
        try {
            ytWebView.loadUrl("about:blank");
            ytWebView.destroy();
        } catch (Exception ignored) {
        }

        wsManager.disconnect();
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Called instead of recreating the activity only when orientation changes are declared as
     * handled by it. isLandscape then follows the real orientation rather than the requested one,
     * and the immersive flags and rotate label follow along.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setSystemUi(isLandscape || fullscreenView != null);
        btnRotate.setText(isLandscape ? "Xoay dọc" : "Xoay ngang");
    }

    /**
     * True hides the status and navigation bars in sticky immersive mode, where a swipe shows them
     * briefly; false passes 0 to restore the normal bars.
     */
    public final void setSystemUi(boolean isFullscreen) {
        int uiOptions = isFullscreen ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : 0;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    // Rethrows any throwable (including checked JSON exceptions) without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so the original exception, checked
        // or not, propagates unchanged.
        throw (T) thrown;
    }

}
