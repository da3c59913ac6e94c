// Kotlin trimIndent under the shrinker's name; hands on to kotlin.text.StringsKt.
package h3;

import kotlin.text.StringsKt;

public final class f_2 {
    private f_2() {
    }

    public static String r0(String text) {
        return StringsKt.trimIndent(text);
    }
}
