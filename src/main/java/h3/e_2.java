// Kotlin text functions under the shrinker's name; hands on to kotlin.text.StringsKt (dropped constant arguments put back).
package h3;

import java.util.List;
import kotlin.text.StringsKt;

public final class e_2 {
    private e_2() {
    }

    public static boolean A0(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    public static boolean B0(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    public static boolean H0(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static List<String> J0(CharSequence text) {
        return StringsKt.lines(text);
    }

    // The part of a URL before its query: substringBefore("?"), the whole string when there is none.
    public static String M0(String text) {
        return StringsKt.substringBefore(text, "?", text);
    }

    public static CharSequence O0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
