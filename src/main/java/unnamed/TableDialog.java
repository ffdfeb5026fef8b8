package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import in.ludo.supreme.R;

/**
 * The profile of a player at the table, opened from the board (the MP reply, what 1004): the
 * player's picture and name. A failed reply shows its error; a reply that is not JSON is shown as
 * it is. "Close" closes it.
 */
public class TableDialog extends CustomDialog {
    private final Activity activity;

    public TableDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
        setButton(activity.getString(R.string.game_close), dialog -> dismiss());
    }

    /** Takes the MP reply (or a plain text). */
    @Override
    public void setMessage(String reply) {
        if (reply == null) {
            super.setMessage(activity.getString(R.string.something_went_wrong));
            return;
        }
        try {
            JSONObject json = new JSONObject(reply);
            JSONObject player = json.optJSONObject("data");
            if (json.optBoolean("success", true) && player != null) {
                String name = player.optString("un", player.optString("name"));
                setHeading(TextUtils.isEmpty(name) ? activity.getString(R.string.game_player) : name);
                super.setMessage(null);
                String picture = player.optString("pp");
                if (!TextUtils.isEmpty(picture)) {
                    iconView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().load(activity, ConfigUtils.getProfileImageUrl(picture), iconView);
                }
                return;
            }
            super.setMessage(json.optString("error", activity.getString(R.string.something_went_wrong)));
        } catch (JSONException e) {
            super.setMessage(reply);
        }
    }

    /** Shows the dialog unless its screen is going away. */
    public void showDialog() {
        showSafely();
    }
}
