// Kotlin text functions under readable names; hands on to kotlin.text.StringsKt.
package text;

import kotlin.text.StringsKt;

public final class StringUtil {
    private StringUtil() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(text, other, ignoreCase);
    }

    // The part of a URL before its query: substringBefore("?"), the whole string when there is none.
    public static String pathOf(String url) {
        return StringsKt.substringBefore(url, "?", url);
    }

    public static String removePrefix(String text, CharSequence prefix) {
        return StringsKt.removePrefix(text, prefix);
    }
}
