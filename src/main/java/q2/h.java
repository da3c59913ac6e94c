// Kotlin collection functions under the shrinker's name; hands on to kotlin.collections.CollectionsKt.
package q2;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class h {
    private h() {
    }

    public static int m0(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static <T> List<T> n0(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
