package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The nudges shown on this device, by user id: the codes of each user's nudges. Kept as JSON under
 * "shownNudges" in the default preferences, so that each nudge opens once per user.
 */
public class NudgeRecord {
    public HashMap<String, ArrayList<String>> records = new HashMap<>();

    /** The codes of the nudges shown to the user; empty when none is recorded for the user. */
    public ArrayList<String> getRecord(String uid) {
        ArrayList<String> codes = records.get(uid);
        return codes != null ? codes : new ArrayList<>();
    }

    /** Records that the nudge with the code has been shown to the user. */
    public void addRecord(String uid, String code) {
        ArrayList<String> codes = records.get(uid);
        if (codes == null) {
            codes = new ArrayList<>();
            records.put(uid, codes);
        }
        if (!codes.contains(code)) {
            codes.add(code);
        }
    }
}
