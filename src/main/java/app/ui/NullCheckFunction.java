/*
 * Provides a Function1 that never returns normally: a null item fails the parameter check and
 * any other item ends in a ClassCastException.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import runtime.Checks;

public final class NullCheckFunction implements Function1 {
    /**
     * Each of the three branches acts the same, so this value does not change what invoke does.
     */
    public final int kind;

    public NullCheckFunction(int kind) {
        this.kind = kind;
    }

    // A null item fails the parameter check; any other item is rejected with a ClassCastException.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        switch (this.kind) {
            case 0:
                if (item == null) {
                    Checks.checkParameterNotNull("item", null);
                    throw null;
                }
                throw new ClassCastException();
            case 1:
                if (item == null) {
                    Checks.checkParameterNotNull("item", null);
                    throw null;
                }
                throw new ClassCastException();
            default:
                if (item == null) {
                    Checks.checkParameterNotNull("item", null);
                    throw null;
                }
                throw new ClassCastException();
        }
    }
}
