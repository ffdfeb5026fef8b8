package unnamed;

import android.os.Bundle;

import kotlin.Pair;

/**
 * Builds a Bundle of text arguments from key-value pairs (a null value is kept as null).
 */
public final class BundleHelper {
    private BundleHelper() {
    }

    @SafeVarargs
    public static Bundle bundleOf(Pair<String, String>... pairs) {
        Bundle bundle = new Bundle(pairs.length);
        for (Pair<String, String> pair : pairs) {
            bundle.putString(pair.getFirst(), pair.getSecond());
        }
        return bundle;
    }
}
