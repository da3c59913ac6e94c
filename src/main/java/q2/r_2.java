// Kotlin mapOf(pair) under the shrinker's name; hands on to kotlin.collections.MapsKt.
package q2;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class r_2 {
    private r_2() {
    }

    public static <K, V> Map<K, V> r0(Pair<? extends K, ? extends V> pair) {
        return MapsKt.mapOf(pair);
    }
}
