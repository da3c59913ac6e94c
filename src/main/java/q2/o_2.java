// Kotlin's shared empty list under the shrinker's name; a is kotlin.collections.CollectionsKt.emptyList().
package q2;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class o_2 {
    public static final List a = CollectionsKt.emptyList();

    private o_2() {
    }
}
