package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Adds optional values to analytics and request payloads: a value that is null or empty is left
 * out rather than sent empty.
 */
public final class PayloadHelper {

    private PayloadHelper() {
    }

    public static void putOptional(Map<String, Object> payload, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            payload.put(key, value);
        }
    }

    public static void putOptionalJson(JSONObject payload, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            payload.put(key, value);
        }
    }
}
