// Kotlin String.startsWith under a readable name; hands on to kotlin.text.StringsKt.
package text;

import kotlin.text.StringsKt;

public final class PrefixUtil {
    private PrefixUtil() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
