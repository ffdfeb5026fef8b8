package unnamed;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Cashfree payment session of PaymentLauncher: the order's params as the app gave them, and
 * the store the payment page reads (see SdkInit). prepare puts the params into the store, so the
 * page finds the order there beside the details PaymentLauncher adds.
 */
public class PaymentParams {
    public MapParamStore store;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void prepare(Context context) {
        store.values.putAll(params);
    }
}
