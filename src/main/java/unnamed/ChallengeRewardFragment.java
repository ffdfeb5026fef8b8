package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.ludo.supreme.R;

/**
 * Shown once a daily challenge is completed: its reward, from ApiUtils.dailyChallengeState, and a
 * Claim button that asks the screen (a DailyChallengeCallback) to claim it.
 */
public class ChallengeRewardFragment extends Fragment {
    public static final Companion Companion = new Companion();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView amountText = view.findViewById(R.id.reward_amount);
        TextView rewardText = view.findViewById(R.id.reward_text);
        View claimButton = view.findViewById(R.id.reward_claim);

        Resource<DailyChallenge> state = ApiUtils.dailyChallengeState.getValue();
        if (!(state instanceof Resource.Success)) {
            claimButton.setVisibility(View.GONE);
            return;
        }
        DailyChallenge challenge = ((Resource.Success<DailyChallenge>) state).getData();
        DailyChallenge.RewardInfo reward = challenge.getRewardInfo();
        if (reward != null) {
            amountText.setText(getString(R.string.lobby_challenge_reward, String.valueOf(reward.getBonusAmount())));
            rewardText.setText(reward.getBonusAnimationText());
        }
        claimButton.setOnClickListener(v -> {
            AppInitializer.onUserAction();
            ((DailyChallengeCallback) requireActivity()).claimChallengeReward(challenge.get_id());
        });
    }

    public static final class Companion {
        public ChallengeRewardFragment newInstance() {
            return new ChallengeRewardFragment();
        }
    }
}
