/*
 * Handles the subtitle size buttons: mode 0 shrinks the font by 2 sp and any other mode enlarges
 * it by 2 sp. Each click reads the current style from prefs and builds a copy with the clamped
 * size. It saves that copy, applies it to the player, and writes the new size into the label. The
 * current size is always read back from prefs, never counted here, so repeated clicks build on the
 * last stored value.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import site.sysavex.browser.MobilePlayerActivity;
import storage.PrefsStore;
import styling.TextSizeRules;
import util.HashUtil;

public final class FontSizeClickListener implements View.OnClickListener {
    public final int mode;
    public final MobilePlayerActivity activity;
    public final TextView sizeLabel;

    public FontSizeClickListener(MobilePlayerActivity mobilePlayerActivity, TextView textView, int i) {
        this.mode = i;
        this.activity = mobilePlayerActivity;
        this.sizeLabel = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // mode 0 shrinks the subtitle font, any other mode enlarges it
        switch (this.mode) {
            case 0:
                MobilePlayerActivity mobilePlayerActivity = this.activity;
                PrefsStore prefsStore = mobilePlayerActivity.prefs;
                if (prefsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SubtitleStylePrefs subtitleStylePrefsJ = prefsStore.getSubtitleStyle();
                // For example, a stored size of 18 sp gives 16 sp before clampFontSize, which
                // decides the final value at the lower bound.
                SubtitleStylePrefs subtitleStylePrefsCopy$default = SubtitleStylePrefs.copy(subtitleStylePrefsJ, TextSizeRules.clampFontSize(subtitleStylePrefsJ.fontSizeSp - 2.0f), null, 0, 14);
                PrefsStore prefsStore2 = mobilePlayerActivity.prefs;
                // prefs is read a second time; if it is null here, the method throws and the new
                // style is neither saved nor applied.
                if (prefsStore2 != null) {
                    prefsStore2.setSubtitleStyle(subtitleStylePrefsCopy$default);
                    mobilePlayerActivity.applySubtitleStyle(subtitleStylePrefsCopy$default);
                    // The label shows the size cast to int, which truncates, so 16.5 sp displays
                    // as 16.
                    this.sizeLabel.setText(HashUtil.join("Cỡ chữ: ", "sp", (int) subtitleStylePrefsCopy$default.fontSizeSp));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            default:
                MobilePlayerActivity mobilePlayerActivity2 = this.activity;
                PrefsStore prefsStore3 = mobilePlayerActivity2.prefs;
                if (prefsStore3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SubtitleStylePrefs subtitleStylePrefsJ2 = prefsStore3.getSubtitleStyle();
                // The enlarging path mirrors the shrinking one; for example, 18 sp becomes 20 sp
                // before the upper clamp.
                SubtitleStylePrefs subtitleStylePrefsCopy$default2 = SubtitleStylePrefs.copy(subtitleStylePrefsJ2, TextSizeRules.clampFontSize(subtitleStylePrefsJ2.fontSizeSp + 2.0f), null, 0, 14);
                PrefsStore prefsStore4 = mobilePlayerActivity2.prefs;
                if (prefsStore4 != null) {
                    prefsStore4.setSubtitleStyle(subtitleStylePrefsCopy$default2);
                    mobilePlayerActivity2.applySubtitleStyle(subtitleStylePrefsCopy$default2);
                    this.sizeLabel.setText(HashUtil.join("Cỡ chữ: ", "sp", (int) subtitleStylePrefsCopy$default2.fontSizeSp));
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
        }
    }
}
