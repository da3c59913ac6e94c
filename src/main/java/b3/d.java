// Kotlin Intrinsics under the shrinker's name; hands on to kotlin.jvm.internal.Intrinsics, (name, value) order kept.
package b3;

import kotlin.jvm.internal.Intrinsics;

public final class d {
    private d() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void d(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void h(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
