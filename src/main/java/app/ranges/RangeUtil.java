// Kotlin coerceAtMost under a readable name; hands on to kotlin.ranges.RangesKt.
package app.ranges;

import kotlin.ranges.RangesKt;

public final class RangeUtil {
    private RangeUtil() {
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }
}
