package unnamed;

import android.app.Activity;
import android.content.Intent;

import in.ludo.supreme.DailyChallengeActivity;
import in.ludo.supreme.R;
import in.ludo.supreme.utils.DialogType;
import in.ludo.supreme.utils.GenericCTAHandler;

import org.json.JSONObject;

/**
 * A popup the server pushes (socket events GENERIC_POPUP and DAILY_CHALLENGE), built from the
 * event's data: its title and message, and by its "type" (a DialogType) what the button does.
 * POP_UP runs the popup's "cta" (GenericCTAHandler) or, without one, only closes; DAILY_CHALLENGE
 * shows the day's challenge (its title and reward text) and opens the challenge screen.
 */
public class PopupDialog extends AlertDialogBuilder {
    private final Activity activity;

    public PopupDialog(Activity activity, JSONObject data) {
        super(activity, 0);
        this.activity = activity;
        DialogType type = DialogType.POP_UP;
        for (DialogType value : DialogType.values()) {
            if (value.name().equals(data.optString("type"))) {
                type = value;
            }
        }
        if (type == DialogType.DAILY_CHALLENGE) {
            bindDailyChallenge(data);
        } else {
            bindPopup(data);
        }
    }

    private void bindPopup(JSONObject data) {
        setTitle(data.optString("title"));
        setMessage(data.optString("message"));
        JSONObject cta = data.optJSONObject("cta");
        if (cta == null) {
            setPositiveButton(activity.getString(R.string.ok), AlertDialogBuilder::dismiss);
            return;
        }
        setNegativeButton(activity.getString(R.string.popup_close), AlertDialogBuilder::dismiss);
        setPositiveButton(activity.getString(R.string.popup_go), dialog -> {
            AppInitializer.onDialogConfirmed();
            dialog.dismiss();
            CtaData ctaData = AppConfig.gson.fromJson(cta.toString(), CtaData.class);
            new GenericCTAHandler(activity, ctaData).handleCta();
        });
    }

    private void bindDailyChallenge(JSONObject data) {
        setTitle(data.optString("title", activity.getString(R.string.popup_daily_challenge)));
        JSONObject reward = data.optJSONObject("rewardInfo");
        String message = data.optString("message");
        if (message.isEmpty() && reward != null) {
            message = activity.getString(R.string.popup_challenge_reward, reward.optString("bonusAnimationText"));
        }
        setMessage(message);
        setNegativeButton(activity.getString(R.string.popup_later), AlertDialogBuilder::dismiss);
        setPositiveButton(activity.getString(R.string.popup_view_challenge), dialog -> {
            AppInitializer.onDialogConfirmed();
            dialog.dismiss();
            activity.startActivity(new Intent(activity, DailyChallengeActivity.class));
        });
    }
}
