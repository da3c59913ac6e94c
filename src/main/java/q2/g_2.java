// Kotlin joinToString under the shrinker's name; hands on to kotlin.collections.CollectionsKt. The mask
// (62) marks every argument after the separator as left at its default.
package q2;

import kotlin.collections.CollectionsKt;

public final class g_2 {
    private g_2() {
    }

    public static String t0(Iterable items, CharSequence separator, Object unused, int defaultsMask) {
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", null);
    }
}
