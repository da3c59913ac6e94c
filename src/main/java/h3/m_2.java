// Kotlin String functions under the shrinker's name; hands on to kotlin.text.StringsKt (dropped constant arguments put back).
package h3;

import kotlin.text.StringsKt;

public final class m_2 {
    private m_2() {
    }

    public static boolean v0(String first, String second) {
        return StringsKt.equals(first, second, true);
    }

    public static String x0(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    public static boolean z0(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
