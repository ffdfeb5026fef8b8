package unnamed;

import java.util.ArrayList;

/**
 * The lobby's filters as the config's "tournamentFilters" section gives them: every filter, and
 * the codes selected while the user has chosen none.
 */
public final class TournamentFilters {
    public ArrayList<FilterItem> filters = new ArrayList<>();
    public ArrayList<String> defaultSelected = new ArrayList<>();

    /** The filters of the given type (e.g. FilterItem.QUICK_FILTER), in config order. */
    public ArrayList<FilterItem> getFilters(String type) {
        ArrayList<FilterItem> result = new ArrayList<>();
        for (FilterItem item : filters) {
            if (type.equals(item.type)) {
                result.add(item);
            }
        }
        return result;
    }
}
