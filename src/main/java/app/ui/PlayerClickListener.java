/*
 * Handles every button tap on the mobile player screen with one listener class, and the integer
 * kind fixed at construction picks the action. Each branch reads or changes state kept on the
 * shared MobilePlayerActivity and hands the real work to activity methods. That state includes the
 * episode list, the lock flag, the AI translation flag and the preferences. No network call runs
 * on the click thread: the bookmark toggle goes to the activity executor and the TV cast message
 * is posted to the activity handler, both as ApiTask instances. JSONException from building
 * payloads is rethrown unchecked, so onClick keeps the plain OnClickListener signature.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

import storage.PrefsStore;
import site.sysavex.browser.MobilePlayerActivity;
import site.sysavex.browser.R;

public final class PlayerClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick. Values 0 to 16 have their own cases, and any other value falls
     * to the default exit action.
     */
    public final int kind;

    /**
     * Every branch reads and changes this activity, which stays referenced for as long as the
     * listener lives.
     */
    public final MobilePlayerActivity activity;

    public PlayerClickListener(MobilePlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MobilePlayerActivity activity = this.activity;
        try {
            switch (kind) {
                case 0: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    SeriesInfo seriesInfo = activity.seriesInfo;
                    // Without series info there is nothing to advance to, and the tap does
                    // nothing.
                    if (seriesInfo != null) {
                        // Next episode: at currentEpIndex 3 with 5 episodes, index 4 passes the
                        // bound check and is selected. At index 4 the result 5 fails the check, so
                        // the last episode ignores the tap.
                        int index = seriesInfo.currentEpIndex + 1;
                        if (index >= 0 && index < seriesInfo.episodes.size()) {
                            activity.selectEpisode(index);
                        }
                    }
                    return;
                }
                case 1: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // Opens the server menu with false; kind 10 does exactly the same, while
                    // PlayerUiTask kind 0 passes true.
                    activity.showServerMenu(false);
                    return;
                }
                case 2:
                    // Embed sources get only an information toast and never start translation.
                    // Otherwise the tap toggles translation on the aiEnabled flag and shows a HUD
                    // message either way.
                    if (activity.isEmbed) {
                        Toast.makeText(activity, "Nguồn Iframe mã hóa — xem nguyên bản không quảng cáo (không hỗ trợ Dịch AI)", 1).show();
                        return;
                    } else if (activity.aiEnabled) {
                        // Passes true here, while PlayerUiTask kind 5 stops translation with false
                        // when the session expires.
                        activity.stopAiTranslation(true);
                        activity.showHud("Đã tắt LT AI");
                        return;
                    } else {
                        activity.startAiTranslation();
                        activity.showHud("Đang bật LT AI...");
                        return;
                    }
                case 3: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // Builds the subtitle settings dialog in code: orientation 1 is vertical, with
                    // a dark background and 28 px padding.
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(1);
                    linearLayout.setBackgroundColor(Color.parseColor("#131317"));
                    linearLayout.setPadding(28, 28, 28, 28);
                    // The dialog is created before its children are added. This works because the
                    // dialog holds the same layout object, so views added later still show when
                    // show() runs.
                    Dialog dialog = new AlertDialog.Builder(activity).setView(linearLayout).create();
                    TextView textView = new TextView(activity);
                    textView.setText("Tùy chỉnh Phụ đề & Ngôn ngữ");
                    textView.setTextColor(Color.parseColor("#FF6B00"));
                    textView.setTextSize(15.0f);
                    textView.setPadding(0, 0, 0, 14);
                    linearLayout.addView(textView);
                    LinearLayout linearLayout2 = new LinearLayout(activity);
                    linearLayout2.setOrientation(0);
                    TextView textView2 = new TextView(activity);
                    // Width 0 with weight 1 makes the size label fill the space between the A- and
                    // A+ buttons, and gravity 17 centres its text.
                    textView2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    textView2.setGravity(17);
                    PrefsStore prefsStore = activity.prefs;
                    // A null prefs field ends the click with a thrown exception before any dialog
                    // is shown.
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The float font size is cast to int, which truncates: 16.8 is shown as
                    // "16sp".
                    textView2.setText("Cỡ chữ: " + ((int) prefsStore.getSubtitleStyle().fontSizeSp) + "sp");
                    textView2.setTextColor(Color.parseColor("#FFA25C"));
                    textView2.setTextSize(14.0f);
                    AppCompatButton appCompatButton = new AppCompatButton(activity, null);
                    appCompatButton.setText("A-");
                    appCompatButton.setBackgroundResource(R.drawable.btn_outline_dark);
                    appCompatButton.setTextColor(-1);
                    // Both font buttons are given the same label view; kind 0 goes to A- and kind
                    // 1 to A+.
                    appCompatButton.setOnClickListener(new FontSizeClickListener(activity, textView2, 0));
                    AppCompatButton appCompatButton2 = new AppCompatButton(activity, null);
                    appCompatButton2.setText("A+");
                    appCompatButton2.setBackgroundResource(R.drawable.btn_outline_dark);
                    appCompatButton2.setTextColor(-1);
                    appCompatButton2.setOnClickListener(new FontSizeClickListener(activity, textView2, 1));
                    linearLayout2.addView(appCompatButton);
                    linearLayout2.addView(textView2);
                    linearLayout2.addView(appCompatButton2);
                    linearLayout.addView(linearLayout2);
                    // Adds five option rows, each with a pair of OptionLabelProvider kinds. The
                    // call order sets the row order, so the 0/1 pair appears last.
                    MobilePlayerActivity.addOptionButton(activity, linearLayout, new OptionLabelProvider(activity, 2), new OptionLabelProvider(activity, 3));
                    MobilePlayerActivity.addOptionButton(activity, linearLayout, new OptionLabelProvider(activity, 4), new OptionLabelProvider(activity, 5));
                    MobilePlayerActivity.addOptionButton(activity, linearLayout, new OptionLabelProvider(activity, 6), new OptionLabelProvider(activity, 7));
                    MobilePlayerActivity.addOptionButton(activity, linearLayout, new OptionLabelProvider(activity, 8), new OptionLabelProvider(activity, 9));
                    MobilePlayerActivity.addOptionButton(activity, linearLayout, new OptionLabelProvider(activity, 0), new OptionLabelProvider(activity, 1));
                    dialog.show();
                    return;
                }
                case 4: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // Cancels auto-next without choosing an episode.
                    activity.resetAutoNext();
                    return;
                }
                case 5: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // The pending index is read before resetAutoNext runs, so the value used is
                    // the one present at tap time. A negative value means nothing is pending, and
                    // then nothing is selected.
                    int pendingIndex = activity.autoNextIndex;
                    activity.resetAutoNext();
                    if (pendingIndex >= 0) {
                        activity.selectEpisode(pendingIndex);
                        return;
                    }
                    return;
                }
                case 6: {
                    // Locking sets the flag, hides the on-screen display and shows the unlock
                    // touch view, which kind 7 handles.
                    activity.osdLocked = true;
                    activity.setOsdVisible(false);
                    View unlockView = activity.btnUnlockTouch;
                    if (unlockView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnUnlockTouch");
                        throw null;
                    }
                    unlockView.setVisibility(0);
                    activity.showHud("Đã khóa màn hình");
                    return;
                }
                case 7: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Unlocking takes two taps within 1500 ms. For taps at 10000 ms and then 11200
                    // ms, the gap of 1200 unlocks. For taps at 10000 ms and then 12000 ms, the
                    // second tap only records its time and shows the reminder toast.
                    if (currentTimeMillis - activity.lastTapMs < 1500) {
                        activity.osdLocked = false;
                        View unlockView = activity.btnUnlockTouch;
                        if (unlockView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnUnlockTouch");
                            throw null;
                        }
                        unlockView.setVisibility(8);
                        activity.setOsdVisible(true);
                        activity.showHud("Đã mở khóa");
                        return;
                    }
                    activity.lastTapMs = currentTimeMillis;
                    Toast.makeText(activity, "Chạm thêm 1 lần nữa để mở khóa", 0).show();
                    return;
                }
                case 8: {
                    PrefsStore prefsStore = activity.prefs;
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String token = prefsStore.getToken();
                    // An empty token means the user is not signed in, so only a toast is shown.
                    if (token.length() == 0) {
                        Toast.makeText(activity, "Hãy đăng nhập ở tab Tài khoản để lưu tủ phim!", 1).show();
                        return;
                    }
                    // The request carries the inverse of the current flag. activity.isBookmarked is
                    // not changed here.
                    boolean bookmarked = !activity.isBookmarked;
                    JSONObject progressJson = activity.buildProgressJson();
                    progressJson.put("bookmarked", bookmarked);
                    // ApiTask kind 1 makes the network call on the executor and posts its result
                    // back through the handler.
                    activity.executor.execute(new ApiTask(activity, token, progressJson, 1));
                    return;
                }
                case 9:
                    // Flips orientation and restarts the hide timer, so the controls stay visible
                    // for a while after the tap.
                    activity.setLandscape(!activity.isLandscape);
                    activity.scheduleOsdHide();
                    return;
                case 10: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    activity.showServerMenu(false);
                    return;
                }
                case 11: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    activity.setOsdVisible(true);
                    return;
                }
                case 12: {
                    PrefsStore prefsStore = activity.prefs;
                    if (prefsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String tvCode = prefsStore.getTvCode();
                    // Codes shorter than 4 characters are rejected here, the same minimum
                    // TvPairManager.startPairing enforces.
                    if (tvCode.length() < 4) {
                        Toast.makeText(activity, "Hãy vào tab Tài khoản & TV nhập mã ghép đôi TV trước!", 1).show();
                        return;
                    }
                    TvPairManager tvPairManager = activity.wsManager;
                    if (tvPairManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("wsManager");
                        throw null;
                    }
                    // Pairing is started only when no connection attempt is marked as in progress.
                    // Starting it here passes null for both callback and listener, which replaces
                    // any the manager already held.
                    if (!tvPairManager.connecting) {
                        tvPairManager.startPairing(tvCode, null, null);
                    }
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("type", "init_session");
                    // Session id and token are sent only when a session id exists, and always as a
                    // pair.
                    if (activity.subUrl.length() > 0) {
                        jSONObject.put("session_id", activity.subUrl);
                        jSONObject.put("session_token", activity.subReferer);
                    }
                    jSONObject.put("video_url", activity.videoUrl);
                    jSONObject.put("page_url", activity.pageUrl);
                    jSONObject.put("referer", activity.referer);
                    jSONObject.put("needs_proxy", activity.needsProxy);
                    SeriesInfo seriesInfo = activity.seriesInfo;
                    if (seriesInfo != null) {
                        jSONObject.put("series_info", seriesInfo.toJson());
                    }
                    // YouTube takes precedence over embed, and only when neither flag is set is
                    // the stored videoKind sent.
                    jSONObject.put("video_kind", activity.isYoutube ? "youtube" : activity.isEmbed ? "embed" : activity.videoKind);
                    jSONObject.put("youtube_id", activity.youtubeId);
                    jSONObject.put("title", activity.title);
                    jSONObject.put("style", activity.transStyle);
                    jSONObject.put("target_language", activity.targetLang);
                    jSONObject.put("translation_mode", activity.transMode);
                    PrefsStore prefsStore2 = activity.prefs;
                    if (prefsStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String accessKey = prefsStore2.getAccessKey();
                    if (StringsKt.startsWith(accessKey, "TD-", false)) {
                        jSONObject.put("access_key", accessKey);
                    }
                    // Playback position and duration are sent in seconds, so the TV can resume at
                    // the same point.
                    jSONObject.put("current_time", activity.getPositionSec());
                    jSONObject.put("total_duration_sec", activity.getDurationSec());
                    // The send waits 250 ms, so it always runs after the startPairing call above
                    // has returned. The ApiTask default branch then writes the message to the
                    // socket and pauses local playback.
                    activity.handler.postDelayed(new ApiTask(activity, jSONObject, tvCode), 250L);
                    return;
                }
                case 13: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    activity.togglePlayPause();
                    activity.scheduleOsdHide();
                    return;
                }
                case 14: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // Seeks 10 seconds back; kind 15 seeks 10 seconds forward.
                    activity.seekBy(-10.0d);
                    return;
                }
                case 15: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    activity.seekBy(10.0d);
                    return;
                }
                case 16: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    SeriesInfo seriesInfo = activity.seriesInfo;
                    if (seriesInfo != null) {
                        // Previous episode: at index 0 the result is -1, the bound check fails,
                        // and the tap does nothing.
                        int index = seriesInfo.currentEpIndex - 1;
                        if (index >= 0 && index < seriesInfo.episodes.size()) {
                            activity.selectEpisode(index);
                        }
                    }
                    return;
                }
                default: {
                    int stage = MobilePlayerActivity.DEFAULT_STAGE;
                    // Progress is saved with true before finish(), while the player state is still
                    // available.
                    activity.saveProgress(true);
                    activity.finish();
                    return;
                }
            }
        } catch (JSONException e) {
            // sneakyThrow is declared to return RuntimeException only so this throw statement
            // compiles. What is actually thrown is the original JSONException.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows the given exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
