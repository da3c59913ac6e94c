// Kotlin's shared empty list under a readable name; INSTANCE is kotlin.collections.CollectionsKt.emptyList().
package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class EmptyList {
    public static final List INSTANCE = CollectionsKt.emptyList();

    private EmptyList() {
    }
}
