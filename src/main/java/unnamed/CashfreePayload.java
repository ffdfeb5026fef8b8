package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app sends the server to confirm a Cashfree payment: the fields of the gateway's result
 * (orderId, orderAmount, referenceId, txStatus, paymentMode, txMsg, txTime, signature ...) as the
 * gateway gave them, one JSON field each.
 */
public class CashfreePayload extends HashMap<String, String> {

    public CashfreePayload(Map<String, String> response) {
        super(response);
    }
}
