package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.ludo.supreme.R;

import org.json.JSONObject;

/**
 * The daily challenge as ApiUtils.dailyChallengeState holds it, redrawn whenever it changes: title,
 * state, games played of the target and the reward, with the one action the state allows (join,
 * play, claim). A failed fetch shows the server's text and a retry. Its screen is a
 * DailyChallengeCallback.
 */
public class DailyChallengeFragment extends Fragment {
    public static final Companion Companion = new Companion();

    private TextView titleText, stateText, progressText, rewardText;
    private ProgressBar progressBar;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_challenge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.challenge_title);
        stateText = view.findViewById(R.id.challenge_state);
        progressText = view.findViewById(R.id.challenge_progress_text);
        rewardText = view.findViewById(R.id.challenge_reward);
        progressBar = view.findViewById(R.id.challenge_progress);
        actionButton = view.findViewById(R.id.challenge_action);
        ApiUtils.dailyChallengeState.observe(getViewLifecycleOwner(), this::show);
    }

    private DailyChallengeCallback callback() {
        return (DailyChallengeCallback) requireActivity();
    }

    private void show(Resource<DailyChallenge> state) {
        if (state instanceof Resource.Error) {
            String message = ((Resource.Error<DailyChallenge>) state).getMessage();
            titleText.setText(R.string.lobby_challenge);
            stateText.setText(message == null || message.isEmpty() ? getString(R.string.try_again) : message);
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            rewardText.setVisibility(View.GONE);
            showAction(R.string.txt_retry, () -> {
                callback().showPleaseWait();
                EmitManager.emit(new JSONObject(), "GET_DAILY_CHALLENGE");
            });
            return;
        }
        if (!(state instanceof Resource.Success)) {
            return;
        }
        DailyChallenge challenge = ((Resource.Success<DailyChallenge>) state).getData();
        titleText.setText(challenge.getTitle());
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(Math.max(challenge.getTarget(), 1));
        progressBar.setProgress(Math.min(challenge.getProgress(), challenge.getTarget()));
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.lobby_challenge_progress, Math.min(challenge.getProgress(), challenge.getTarget()), challenge.getTarget()));
        DailyChallenge.RewardInfo reward = challenge.getRewardInfo();
        if (reward != null && reward.getBonusAmount() != null) {
            rewardText.setVisibility(View.VISIBLE);
            rewardText.setText(getString(R.string.lobby_challenge_reward, String.valueOf(reward.getBonusAmount())));
        } else {
            rewardText.setVisibility(View.GONE);
        }

        switch (challenge.getStatus()) {
            case NOT_JOINED:
                stateText.setText(R.string.lobby_challenge_not_joined);
                showAction(R.string.lobby_join_challenge, () -> callback().joinChallenge(challenge.get_id()));
                break;
            case JOINED:
                stateText.setText(R.string.lobby_challenge_joined);
                showAction(R.string.lobby_play_now, () -> callback().playNow(challenge.getFilterCode()));
                break;
            case COMPLETED:
                stateText.setText(R.string.lobby_challenge_completed);
                showAction(R.string.lobby_claim, () -> callback().claimChallengeReward(challenge.get_id()));
                break;
            case CLAIMED:
                stateText.setText(R.string.lobby_challenge_claimed);
                showAction(R.string.lobby_play_now, () -> callback().playNow(challenge.getFilterCode()));
                break;
            case NOT_STARTED:
                stateText.setText(R.string.lobby_challenge_not_started);
                actionButton.setVisibility(View.GONE);
                break;
            case ENDED:
                stateText.setText(R.string.lobby_challenge_ended);
                actionButton.setVisibility(View.GONE);
                break;
        }
    }

    private void showAction(int textRes, Runnable action) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(textRes);
        actionButton.setOnClickListener(v -> {
            AppInitializer.onUserAction();
            action.run();
        });
    }

    public static final class Companion {
        public DailyChallengeFragment newInstance() {
            return new DailyChallengeFragment();
        }
    }
}
