// Kotlin copyOfRange for byte arrays under the shrinker's name; hands on to kotlin.collections.ArraysKt.
package q2;

import kotlin.collections.ArraysKt;

public final class f_2 {
    private f_2() {
    }

    public static byte[] h0(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }
}
