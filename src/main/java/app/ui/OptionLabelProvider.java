/*
 * Supplies menu text and performs menu actions for the player screen, with the constructor's mode
 * choosing the behaviour. Modes 0, 2, 4, 6, 8, 10 and the default build a display label from the
 * activity's current state. Modes 1, 3, 5, 7 and 9 advance one setting to its next value, save it
 * and return UnitHolder.INSTANCE. Each label mode reads exactly the state its neighbouring cycling
 * mode writes, so a label computed after a cycle shows the new value. Settings live both in
 * activity fields and in preferences, and the cycling modes update both.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import site.sysavex.browser.MobilePlayerActivity;
import a3.ValueSupplier;
import b3.Checks;
import a1.HashUtil;
import h3.TextUtil;
import p2.AuthResult;
import p2.UnitHolder;

public final class OptionLabelProvider implements ValueSupplier {
    public final int mode;
    public final MobilePlayerActivity activity;

    public OptionLabelProvider(MobilePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object get() {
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
        AuthResult pair;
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
                // carrying the new mode is queued on the executor. With an empty videoId, only the
                // saved setting changes.
                if (activity.autoTranslate && activity.videoId.length() > 0) {
                    activity.executor.execute(new ApiCallTask(activity, activity.videoId, activity.token, activity.transMode, 1));
                }
                result = UnitHolder.INSTANCE;
                break;
            }

            case 2: {
                style = activity.prefs.loadSubtitleStyle();
                it = activity.textColors.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    // Colors are matched with TextUtil.sameText against the saved hex, and the
                    // first match wins. When nothing matches or the label is null, the white name
                    // "Trắng" is shown.
                    if (TextUtil.sameText((String) ((AuthResult) element).key, style.textColorHex)) {
                        found = element;
                        break;
                    }
                }
                pair = (AuthResult) found;
                if (pair == null || (text = (String) pair.label) == null) {
                    text = "Trắng";
                }
                result = "Màu chữ: ".concat(text);
                break;
            }

            case 3: {
                style = activity.prefs.loadSubtitleStyle();
                List colors = activity.textColors;
                for (AuthResult color : (List<AuthResult>) colors) {
                    if (TextUtil.sameText((String) color.key, style.textColorHex)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                // This advances to the next color and wraps around. With five colors, a match at
                // index 4 gives 5 % 5 = 0, and a miss gives -1 + 1 = 0, the first color. The list
                // must be non-empty, because the modulo divides by its size.
                i2++;
                // Mask 13 keeps the font size and background mode from the saved style and takes
                // only the new color.
                SubtitleStylePrefs newStyle = SubtitleStylePrefs.copy(style, 0.0F, (String) ((AuthResult) colors.get(i2 % colors.size())).key, 0, 13);
                activity.prefs.saveSubtitleStyle(newStyle);
                activity.applySubtitleStyle(newStyle);
                result = UnitHolder.INSTANCE;
                break;
            }

            case 4: {
                int bg = activity.prefs.loadSubtitleStyle().bgMode;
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
                style = activity.prefs.loadSubtitleStyle();
                // This cycles 0 → 1 → 2 → 0 and leaves the other style fields alone.
                int newBg = (style.bgMode + 1) % 3;
                // Mask 11 keeps the font size and color and takes only the new background mode.
                SubtitleStylePrefs newPrefs = SubtitleStylePrefs.copy(style, 0.0F, null, newBg, 11);
                activity.prefs.saveSubtitleStyle(newPrefs);
                activity.applySubtitleStyle(newPrefs);
                result = UnitHolder.INSTANCE;
                break;
            }

            case 6: {
                it = CatalogOptions.languageOptions.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    if (Checks.areEqual(((AuthResult) element).key, activity.targetLang)) {
                        found = element;
                        break;
                    }
                }
                pair = (AuthResult) found;
                // When no language entry matches, the raw targetLang code is shown instead of a
                // name.
                if (pair == null || (text = (String) pair.label) == null) {
                    text = activity.targetLang;
                }
                result = HashUtil.concat("Ngôn ngữ đích: ", text);
                break;
            }

            case 7: {
                it = CatalogOptions.languageOptions.iterator();
                while (it.hasNext()) {
                    if (Checks.areEqual(((AuthResult) it.next()).key, activity.targetLang)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                List languages = CatalogOptions.languageOptions;
                // This uses the same wrap rule as mode 3: it picks the language after the match,
                // or the first language when the current one is not listed.
                i2++;
                String code = (String) ((AuthResult) languages.get(i2 % languages.size())).key;
                activity.targetLang = code;
                ((SharedPreferences) activity.prefs.preferences).edit().putString("target_lang", code).apply();
                if (activity.autoTranslate && activity.videoId.length() > 0) {
                    // As in mode 1, a new request is queued only when auto-translate is on and a
                    // video id is set, but the final argument passed here differs.
                    activity.executor.execute(new ApiCallTask(activity, activity.videoId, activity.token, activity.targetLang, 0));
                }
                result = UnitHolder.INSTANCE;
                break;
            }

            case 8: {
                it = CatalogOptions.genreOptions.iterator();
                while (it.hasNext()) {
                    Object element = it.next();
                    if (Checks.areEqual(((AuthResult) element).key, activity.style)) {
                        found = element;
                        break;
                    }
                }
                pair = (AuthResult) found;
                if (pair == null || (text = (String) pair.label) == null) {
                    text = activity.style;
                }
                result = HashUtil.concat("Phong cách: ", text);
                break;
            }

            case 9: {
                for (AuthResult option : (List<AuthResult>) CatalogOptions.genreOptions) {
                    if (Checks.areEqual(option.key, activity.style)) {
                        i2 = i;
                        break;
                    }
                    i++;
                }
                List styles = CatalogOptions.genreOptions;
                i2++;
                String nextVal = (String) ((AuthResult) styles.get(i2 % styles.size())).key;
                // A style change is saved under "trans_style", but unlike mode and language
                // changes it does not queue a new translation request.
                activity.style = nextVal;
                ((SharedPreferences) activity.prefs.preferences).edit().putString("trans_style", nextVal).apply();
                result = UnitHolder.INSTANCE;
                break;
            }

            case 10: {
                String title = activity.titleOverride;
                String outTitle;
                // An empty override falls back to defaultTitle.
                if (title.length() == 0) {
                    outTitle = activity.defaultTitle;
                } else {
                    outTitle = title;
                }
                result = outTitle;
                break;
            }

            default: {
                // Any mode outside 0–10 returns the label from prefs.getLabel().
                result = activity.prefs.getLabel();
                break;
            }
        }
        return result;
    }
}
