// Kotlin Char.isWhitespace under the shrinker's name; hands on to kotlin.text.CharsKt.
package r3;

import kotlin.text.CharsKt;

public final class d {
    private d() {
    }

    public static boolean M(char c) {
        return CharsKt.isWhitespace(c);
    }
}
