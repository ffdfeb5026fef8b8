package unnamed;

import android.content.Context;

import in.ludo.supreme.R;

/** Offers the reward of a completed daily challenge; Claim runs onClaim. */
public class ChallengeRewardDialog extends CustomDialog {

    public ChallengeRewardDialog(Context context, DailyChallenge.RewardInfo rewardInfo, Runnable onClaim) {
        super(context, 2);
        setHeading(context.getString(R.string.lobby_challenge_completed));
        setMessage(rewardInfo.getBonusAnimationText() != null ? rewardInfo.getBonusAnimationText()
                : context.getString(R.string.lobby_bonus_added, String.valueOf(rewardInfo.getBonusAmount())));
        setPositiveButton(context.getString(R.string.lobby_claim), dialog -> {
            dialog.dismiss();
            onClaim.run();
        });
    }

    public void display() {
        showSafely();
    }
}
