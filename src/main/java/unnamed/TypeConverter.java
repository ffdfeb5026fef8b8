/*
 * Marker interface with two type parameters, F and T, and no methods.
 */
package unnamed;

public interface TypeConverter<F, T> {
}
