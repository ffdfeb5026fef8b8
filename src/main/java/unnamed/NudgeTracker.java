package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

import in.ludo.supreme.utils.NudgePlace;

/**
 * Remembers the last nudge shown at each place of the app, and adds its code ("nudgeCode") to the
 * next request sent from that place, so that the server knows the user acts after seeing it.
 */
public final class NudgeTracker {
    private static final Map<NudgePlace, Nudge> shown = new EnumMap<>(NudgePlace.class);

    private NudgeTracker() {
    }

    public static synchronized void trackNudge(NudgePlace place, Nudge nudge) {
        shown.put(place, nudge);
    }

    public static synchronized void attachNudgeInfo(NudgePlace place, JSONObject request) throws JSONException {
        Nudge nudge = shown.get(place);
        if (nudge != null && nudge.getCode() != null) {
            request.put("nudgeCode", nudge.getCode());
        }
    }
}
