// Kotlin collectionSizeOrDefault(iterable, 10) under the shrinker's name; hands on to kotlin.collections.CollectionsKt.
package q2;

import kotlin.collections.CollectionsKt;

public final class i {
    private i() {
    }

    public static int p0(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
