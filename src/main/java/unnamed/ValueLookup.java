/*
 * A single-method interface that maps a string key to an untyped result.
 */
package unnamed;

public interface ValueLookup {
    public Object lookup(String key);
}
