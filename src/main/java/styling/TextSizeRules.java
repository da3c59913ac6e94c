/*
 * Bounds for the subtitle font size that the size buttons step by 2 sp.
 */
package styling;

public final class TextSizeRules {
    public static final float MIN_SP = 12.0f;
    public static final float MAX_SP = 36.0f;

    public static float clampFontSize(float sp) {
        return Math.max(MIN_SP, Math.min(MAX_SP, sp));
    }
}
