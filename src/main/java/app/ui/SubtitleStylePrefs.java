/*
 * Holds a subtitle style made of font size, text color, background mode and position mode, with
 * value equality. Its copy helper builds a new style that mixes passed values with values kept
 * from an existing one.
 */
package app.ui;

import runtime.Checks;
import util.HashUtil;

public final class SubtitleStylePrefs {
    public final float fontSizeSp;
    public final String textColorHex;
    public final int bgMode;
    public final int positionMode;

    public SubtitleStylePrefs(float fontSizeSp, String textColorHex, int bgMode, int positionMode) {
        this.fontSizeSp = fontSizeSp;
        this.textColorHex = textColorHex;
        this.bgMode = bgMode;
        this.positionMode = positionMode;
    }

    // bits of the last argument select which values are taken from the given instance
    public static SubtitleStylePrefs copy(SubtitleStylePrefs subtitleStylePrefs, float fontSizeSp, String textColorHex, int bgMode, int positionMode) {
        // Mask 13 (1+4+8) keeps font size and background from the source and uses the passed
        // color. Mask 11 (1+2+8) keeps font size and color and uses the passed background. The
        // position mode always comes from the source, whatever the mask says.
        if ((positionMode & 1) != 0) { fontSizeSp = subtitleStylePrefs.fontSizeSp; }
        if ((positionMode & 2) != 0) { textColorHex = subtitleStylePrefs.textColorHex;}
        if ((positionMode & 4) != 0) { bgMode = subtitleStylePrefs.bgMode; }
        // The check runs on the color after the mask is applied, so with bit 2 set it checks the
        // source's color rather than the argument.
        Checks.checkParameter("textColorHex", textColorHex);
        return new SubtitleStylePrefs(fontSizeSp, textColorHex, bgMode, subtitleStylePrefs.positionMode);
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = true;
        if (this != object) {
            if (!(object instanceof SubtitleStylePrefs)) {
                result = false;
            } else {
                SubtitleStylePrefs subtitleStylePrefs = (SubtitleStylePrefs)object;
                // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // keeps equals consistent with Float.hashCode.
                if (Float.compare(this.fontSizeSp, subtitleStylePrefs.fontSizeSp) != 0) {
                    result = false;
                } else if (!Checks.areEqual(this.textColorHex, subtitleStylePrefs.textColorHex)) {
                    result = false;
                } else if (this.bgMode != subtitleStylePrefs.bgMode) {
                    result = false;
                } else if (this.positionMode != subtitleStylePrefs.positionMode) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return (HashUtil.mixHash(Float.hashCode(this.fontSizeSp) * 31, 31, this.textColorHex) + Integer.hashCode(this.bgMode)) * 31 + Integer.hashCode(this.positionMode);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SubtitleStylePrefs(fontSizeSp=");
        sb.append(this.fontSizeSp);
        sb.append(", textColorHex=");
        sb.append(this.textColorHex);
        sb.append(", bgMode=");
        sb.append(this.bgMode);
        sb.append(", positionMode=");
        sb.append(this.positionMode);
        sb.append(")");
        return sb.toString();
    }
}
