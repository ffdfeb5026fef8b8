/*
 * Removes null entries from a list of Entity values and returns a new list in the same order,
 * leaving the input untouched; a non-List argument fails the cast.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class NonNullFilter implements px2 {

    public static final px2 INSTANCE = new NonNullFilter();

    @Override
    public final Object apply(Object value) {
        List<Entity> parts = (List<Entity>) value;
        List<Entity> result = new ArrayList<>();
        for (Entity part : parts) {
            if (part != null) {
                result.add(part);
            }
        }
        return result;
    }

}
