package unnamed;

import kotlin.Pair;

/**
 * Builds a Kotlin Pair (Kotlin's "a to b").
 */
public final class PairHelper {
    private PairHelper() {
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }
}
