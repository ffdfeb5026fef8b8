package unnamed;

import java.util.Objects;

/**
 * The null checks and equality test that code converted from Kotlin calls: a value declared
 * non-null that turns out null throws NullPointerException naming it.
 */
public final class Checks {

    private Checks() {
    }

    /** A parameter declared non-null. */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** The value of an expression (a view of a binding, a call's result) declared non-null. */
    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Equality that allows nulls on either side. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
