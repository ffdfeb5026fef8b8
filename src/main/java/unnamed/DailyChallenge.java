package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import in.ludo.supreme.model.ChallengeState;

import org.json.JSONObject;

/**
 * The user's daily challenge as the server sends it: its id, state, title, how many games count
 * towards it and how many are played, the lobby filter of the tournaments that count, and the
 * reward for completing it. publish keeps the last one in ApiUtils.dailyChallengeState, which the
 * challenge screen and the lobby observe.
 */
public final class DailyChallenge {
    public String _id;
    public ChallengeState status;
    public String title;
    public int target;
    public int progress;
    public String filterCode;
    public RewardInfo rewardInfo;

    public String get_id() {
        return _id;
    }

    public ChallengeState getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTarget() {
        return target;
    }

    public int getProgress() {
        return progress;
    }

    public String getFilterCode() {
        return filterCode;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    /** The bonus the challenge pays and the text its reward animation shows. */
    public static final class RewardInfo {
        public Integer bonusAmount;
        public String bonusAnimationText;

        public Integer getBonusAmount() {
            return bonusAmount;
        }

        public String getBonusAnimationText() {
            return bonusAnimationText;
        }
    }

    /**
     * Takes a challenge reply (GET_DAILY_CHALLENGE, JOIN_CHALLENGE) into the shared state: a reply
     * that carries the challenge becomes a Success; a failed reply becomes an Error with the
     * server's text, unless a challenge is already known, which then stays.
     */
    public static void publish(JSONObject reply) {
        MutableLiveData<Resource<DailyChallenge>> state = ApiUtils.dailyChallengeState;
        Resource<DailyChallenge> value;
        if (reply.optBoolean("success", true) && reply.has("_id")) {
            value = new Resource.Success<>(AppConfig.gson.fromJson(reply.toString(), DailyChallenge.class));
        } else if (!reply.optBoolean("success", true) && !(state.getValue() instanceof Resource.Success)) {
            value = new Resource.Error<>(reply.optString("error"));
        } else {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            state.setValue(value);
        } else {
            state.postValue(value);
        }
    }
}
