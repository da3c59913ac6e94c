/*
 * Starts an AI subtitle session or shows the status of received segments, depending on which
 * constructor built the task. The constructor taking a Double sets mode 0, which calls
 * startSession with this task's values plus the activity's media, mode, style and language
 * fields. It stores the returned session id and token on the activity, then posts PlayerUiTask on
 * success or ErrorToastRunnable on failure to the main handler. The constructor taking an
 * ArrayList sets mode 1, which stores the segments on the activity and writes a status line
 * straight into tvStatus. Because of that view write, mode 1 must run on the main thread.
 */
package app.ui;

import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

import app.remote.ApiClient;
import site.sysavex.browser.MobilePlayerActivity;

public final class AiSubtitleTask implements Runnable {
    public final int mode;
    public final MobilePlayerActivity activity;
    public final String text;
    public final double seconds;
    /**
     * Holds a Double in mode 0 and the segment ArrayList in mode 1; run casts it according to
     * mode, so only the matching constructor makes each cast valid.
     */
    public final Serializable payload;
    public final String tier;

    public AiSubtitleTask(MobilePlayerActivity mobilePlayerActivity, String str, double d, Double d2, String str2) {
        this.mode = 0;
        this.activity = mobilePlayerActivity;
        this.text = str;
        this.seconds = d;
        this.payload = d2;
        this.tier = str2;
    }

    @Override
    public final void run() {
        MobilePlayerActivity mobilePlayerActivity = this.activity;
        Serializable serializable = this.payload;
        // mode 0 starts an AI session, mode 1 shows the received segments' status
        switch (this.mode) {
            case 0:
                String str = this.text;
                double d = this.seconds;
                Double d2 = (Double) serializable;
                String str2 = this.tier;
                int i = MobilePlayerActivity.DEFAULT_STAGE;
                try {
                    ApiClient api_ = mobilePlayerActivity.api;
                    if (api_ == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("api");
                        throw null;
                    }
                    JSONObject JsonObject = api_.startSession(str, mobilePlayerActivity.videoUrl, mobilePlayerActivity.pageUrl, mobilePlayerActivity.referer, d, d2, mobilePlayerActivity.transStyle, mobilePlayerActivity.targetLang, mobilePlayerActivity.transMode, str2, mobilePlayerActivity.title);
                    // Missing "session_id" or "session_token" keys yield the default, which
                    // overwrites the activity's previous values before applySessionResponse sees
                    // the response.
                    String OptString = JsonObject.optString("session_id", "");
                    Intrinsics.checkNotNullExpressionValue(OptString, "optString(...)");
                    mobilePlayerActivity.subUrl = OptString;
                    String OptString2 = JsonObject.optString("session_token", "");
                    Intrinsics.checkNotNullExpressionValue(OptString2, "optString(...)");
                    mobilePlayerActivity.subReferer = OptString2;
                    mobilePlayerActivity.applySessionResponse(JsonObject);
                    mobilePlayerActivity.handler.post(new PlayerUiTask(mobilePlayerActivity, 3));
                    return;
                } catch (Exception exc) {
                    mobilePlayerActivity.handler.post(new ErrorToastRunnable(mobilePlayerActivity, exc, 1));
                    return;
                }
            default:
                // Segments are stored before tvStatus is checked, so they are kept on the activity
                // even if the status view is missing and the method throws.
                mobilePlayerActivity.subtitles = (ArrayList) serializable;
                TextView tvAiStatus = mobilePlayerActivity.tvStatus;
                if (tvAiStatus == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvStatus");
                    throw null;
                }
                String format = this.text;
                Intrinsics.checkNotNull(format);
                // A non-empty text is shown unchanged. Otherwise, seconds above 0.5 build a label
                // from the upper-cased targetLang, "VIP" when tier equals "vip" or "Free"
                // otherwise, and formatTime(seconds). At 0.5 or below the first-sentence message
                // is used. For example, text "", seconds 12.0 and tier "vip" give "LT AI (" +
                // UpperCase + " • VIP): Tới " + formatTime(12.0).
                if (format.length() <= 0) {
                    double d3 = this.seconds;
                    if (d3 > 0.5d) {
                        String UpperCase = mobilePlayerActivity.targetLang.toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(UpperCase, "toUpperCase(...)");
                        format = "LT AI (" + UpperCase + " • " + (Intrinsics.areEqual(this.tier, "vip") ? "VIP" : "Free") + "): Tới " + MobilePlayerActivity.formatTime(d3);
                    } else {
                        format = "AI đang dịch câu đầu...";
                    }
                }
                tvAiStatus.setText(format);
                return;
        }
    }

    public AiSubtitleTask(MobilePlayerActivity mobilePlayerActivity, ArrayList arrayList, String str, double d, String str2) {
        this.mode = 1;
        this.activity = mobilePlayerActivity;
        this.payload = arrayList;
        this.text = str;
        this.seconds = d;
        this.tier = str2;
    }
}
