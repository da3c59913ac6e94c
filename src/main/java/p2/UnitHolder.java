// Kotlin Unit under a readable name: INSTANCE is kotlin.Unit.INSTANCE.
package p2;

import kotlin.Unit;

public final class UnitHolder {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitHolder() {
    }
}
