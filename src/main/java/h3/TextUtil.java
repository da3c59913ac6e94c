// Kotlin's case-blind String equals under a readable name; hands on to kotlin.text.StringsKt.
package h3;

import kotlin.text.StringsKt;

public final class TextUtil {
    private TextUtil() {
    }

    public static boolean sameText(String first, String second) {
        return StringsKt.equals(first, second, true);
    }
}
