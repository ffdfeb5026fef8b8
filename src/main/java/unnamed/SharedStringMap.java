/*
 * Holds one shared value whose supplier builds a StringMap from a fresh builder.
 */
package unnamed;

public final class SharedStringMap {
    public static final SharedValue<StringMap<String, String>> stringMapProvider = SharedValues.create(() -> new StringMapBuilder<String, String>().build());
}
