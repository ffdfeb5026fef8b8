package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The prize pots of play-with-friends tables (the "payoutDistribution" of
 * PWF_GET_PAYOUT_DISTRIBUTION): for each entry fee (boot value, e.g. "10") the prize pot for each
 * table size (e.g. "2" -> 18). Read by Gson as the map it is.
 */
public class PayoutData extends LinkedHashMap<String, Map<String, Double>> {

    /** The entry fees, lowest first. */
    public List<String> getBootValues() {
        List<String> values = new ArrayList<>(keySet());
        values.sort((a, b) -> Double.compare(amount(a), amount(b)));
        return values;
    }

    /** Entry fee -> (table size -> prize pot). */
    public Map<String, Map<String, Double>> getDistribution() {
        return this;
    }

    private static double amount(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
