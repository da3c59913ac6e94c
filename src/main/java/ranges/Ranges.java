// Kotlin coerceAtMost under a readable name; hands on to kotlin.ranges.RangesKt.
package ranges;

import kotlin.ranges.RangesKt;

public final class Ranges {
    private Ranges() {
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }
}
