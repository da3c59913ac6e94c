// Kotlin Unit under the shrinker's name: c is kotlin.Unit.INSTANCE.
package p2;

import kotlin.Unit;

public final class d {
    public static final Unit c = Unit.INSTANCE;

    private d() {
    }
}
