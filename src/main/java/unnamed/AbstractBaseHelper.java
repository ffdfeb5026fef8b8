/*
 * Declares an abstract subtype of BaseHelper that adds no members, so it can only be used through
 * concrete subclasses.
 */
package unnamed;

public abstract class AbstractBaseHelper extends BaseHelper {
}
