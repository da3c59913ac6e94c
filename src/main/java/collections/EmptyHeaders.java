// Kotlin's shared empty map, used as an empty header map; INSTANCE is kotlin.collections.MapsKt.emptyMap().
package collections;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class EmptyHeaders {
    public static final Map<String, String> INSTANCE = MapsKt.emptyMap();

    private EmptyHeaders() {
    }
}
