// Kotlin listOf under a readable name; hands on to kotlin.collections.CollectionsKt.
package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ListUtil {
    private ListUtil() {
    }

    public static <T> List<T> listOf(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
