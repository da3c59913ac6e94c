/*
 * Supplies menu text and performs menu actions for the player screen, with the constructor's mode
 * choosing the behaviour. Modes 0, 2, 4, 6, 8, 10 and the default build a display label from the
 * activity's current state. Modes 1, 3, 5, 7 and 9 advance one setting to its next value, save it
 * and return Unit.INSTANCE. Each label mode reads exactly the state its neighbouring cycling
 * mode writes, so a label computed after a cycle shows the new value. Settings live both in
 * activity fields and in preferences, and the cycling modes update both.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.text.StringsKt;
import site.sysavex.browser.MobilePlayerActivity;
import kotlin.jvm.functions.Function0;
import runtime.Checks;
import util.HashUtil;
import kotlin.Pair;

public final class OptionLabelProvider implements Function0 {
    public final int mode;
    public final MobilePlayerActivity activity;

    public OptionLabelProvider(MobilePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        String str = "full_video";
        int i = 0;
        // i counts positions during a search and i2 keeps the matched index, staying -1 when
        // nothing matches. Adding 1 later turns a miss into index 0.
        int i2 = -1;
        Object found = null;
        MobilePlayerActivity activity = this.activity;
        String text;
        Object result;
        Iterator it;
        Pair pair;
        SubtitleStylePrefs style;
        switch (this.mode) {
            case 0: {
                text = "Chế độ: Cấp tốc (Fast)";
                // Only an exact "full_video" shows the full-video label; every other mode string,
                // including unexpected ones, shows the fast label.
                if (Checks.areEqual(activity.transMode, "full_video")) {
                    text = "Chế độ: Trọn tập VIP (Full Video)";
                }
                result = text;
                break;
            }

            case 1: {
                text = activity.transMode;
                // This toggles the two modes: "fast" becomes "full_video", and anything else,
                // including an unknown value, becomes "fast".
                if (Checks.areEqual(text, "fast")) {
                    text = str;
                } else {
                    text = "fast";
                }
                activity.transMode = text;
                ((SharedPreferences) activity.prefs.preferences).edit().putString("trans_mode", text).apply();
                // When auto-translation is on and a video is loaded, a new translation request
                // carrying the new mode is queued on the executor. With no session (subUrl), only the
                // saved setting changes.
                if (activity.aiEnabled && activity.subUrl.length() > 0) {
                    activity.executor.execute(new ApiCallTask(activity, activity.subUrl, activity.subReferer, activity.transMode, 1));
                }
                result = Unit.INSTANCE;
                break;
            }

            case 2: {
                style = activity.prefs.getSubtitleStyle();
                it = activity.colorOptions.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    // Colors are matched with StringsKt.equals (ignoring case) against the saved hex, and the
                    // first match wins. When nothing matches or the label is null, the white name
                    // "Trắng" is shown.
                    if (StringsKt.equals((String) ((Pair) element).getFirst(), style.textColorHex, true)) {
                        found = element;
                        break;
                    }
                }
                pair = (Pair) found;
                if (pair == null || (text = (String) pair.getSecond()) == null) {
                    text = "Trắng";
                }
                result = "Màu chữ: ".concat(text);
                break;
            }

            case 3: {
                style = activity.prefs.getSubtitleStyle();
                List colors = activity.colorOptions;
                for (Pair color : (List<Pair>) colors) {
                    if (StringsKt.equals((String) color.getFirst(), style.textColorHex, true)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                // This advances to the next color and wraps around. With four colors, a match at
                // index 3 gives 4 % 4 = 0, and a miss gives -1 + 1 = 0, the first color. The list
                // must be non-empty, because the modulo divides by its size.
                i2++;
                // Mask 13 keeps the font size and background mode from the saved style and takes
                // only the new color.
                SubtitleStylePrefs newStyle = SubtitleStylePrefs.copy(style, 0.0F, (String) ((Pair) colors.get(i2 % colors.size())).getFirst(), 0, 13);
                activity.prefs.setSubtitleStyle(newStyle);
                activity.applySubtitleStyle(newStyle);
                result = Unit.INSTANCE;
                break;
            }

            case 4: {
                int bg = activity.prefs.getSubtitleStyle().bgMode;
                // bgMode 0 and 2 have their own labels. A value of 1, or any out-of-range value,
                // falls through to the 62% semi-transparent label.
                if (bg == 0) {
                    result = "Nền phụ đề: Trong suốt có bóng";
                } else if (bg == 2) {
                    result = "Nền phụ đề: Đen đậm 88%";
                } else {
                    result = "Nền phụ đề: Đen mờ 62%";
                }
                break;
            }

            case 5: {
                style = activity.prefs.getSubtitleStyle();
                // This cycles 0 → 1 → 2 → 0 and leaves the other style fields alone.
                int newBg = (style.bgMode + 1) % 3;
                // Mask 11 keeps the font size and color and takes only the new background mode.
                SubtitleStylePrefs newPrefs = SubtitleStylePrefs.copy(style, 0.0F, null, newBg, 11);
                activity.prefs.setSubtitleStyle(newPrefs);
                activity.applySubtitleStyle(newPrefs);
                result = Unit.INSTANCE;
                break;
            }

            case 6: {
                it = CatalogOptions.languageOptions.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    if (Checks.areEqual(((Pair) element).getFirst(), activity.targetLang)) {
                        found = element;
                        break;
                    }
                }
                pair = (Pair) found;
                // When no language entry matches, the raw targetLang code is shown instead of a
                // name.
                if (pair == null || (text = (String) pair.getSecond()) == null) {
                    text = activity.targetLang;
                }
                result = HashUtil.concat("Ngôn ngữ đích: ", text);
                break;
            }

            case 7: {
                it = CatalogOptions.languageOptions.iterator();
                while (it.hasNext()) {
                    if (Checks.areEqual(((Pair) it.next()).getFirst(), activity.targetLang)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                List languages = CatalogOptions.languageOptions;
                // This uses the same wrap rule as mode 3: it picks the language after the match,
                // or the first language when the current one is not listed.
                i2++;
                String code = (String) ((Pair) languages.get(i2 % languages.size())).getFirst();
                activity.targetLang = code;
                ((SharedPreferences) activity.prefs.preferences).edit().putString("target_lang", code).apply();
                if (activity.aiEnabled && activity.subUrl.length() > 0) {
                    // As in mode 1, a new request is queued only when auto-translate is on and a
                    // video id is set, but the final argument passed here differs.
                    activity.executor.execute(new ApiCallTask(activity, activity.subUrl, activity.subReferer, activity.targetLang, 0));
                }
                result = Unit.INSTANCE;
                break;
            }

            case 8: {
                it = CatalogOptions.genreOptions.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    if (Checks.areEqual(((Pair) element).getFirst(), activity.transStyle)) {
                        found = element;
                        break;
                    }
                }
                pair = (Pair) found;
                if (pair == null || (text = (String) pair.getSecond()) == null) {
                    text = activity.transStyle;
                }
                result = HashUtil.concat("Phong cách: ", text);
                break;
            }

            case 9: {
                for (Pair option : (List<Pair>) CatalogOptions.genreOptions) {
                    if (Checks.areEqual(option.getFirst(), activity.transStyle)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                List styles = CatalogOptions.genreOptions;
                i2++;
                String nextVal = (String) ((Pair) styles.get(i2 % styles.size())).getFirst();
                // A style change is saved under "trans_style", but unlike mode and language
                // changes it does not queue a new translation request.
                activity.transStyle = nextVal;
                ((SharedPreferences) activity.prefs.preferences).edit().putString("trans_style", nextVal).apply();
                result = Unit.INSTANCE;
                break;
            }

            case 10: {
                String title = activity.referer;
                String outTitle;
                // An empty referer falls back to pageUrl (the Referer HlsInterceptor sends).
                if (title.length() == 0) {
                    outTitle = activity.pageUrl;
                } else {
                    outTitle = title;
                }
                result = outTitle;
                break;
            }

            default: {
                // Any mode outside 0–10 returns the device id from prefs.getDeviceId().
                result = activity.prefs.getDeviceId();
                break;
            }
        }
        return result;
    }
}
