package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a Cashfree payment page reads: the order's params, the token, the stage and the
 * device and channel details that PaymentLauncher adds.
 */
public class MapParamStore {
    public final Map<String, String> values = new HashMap<>();
}
