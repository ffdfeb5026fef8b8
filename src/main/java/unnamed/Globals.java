package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * App-wide state that screens observe. The daily challenge here is the same LiveData as
 * {@link ApiUtils#dailyChallengeState}, seen through the result type the daily challenge screen
 * uses.
 */
public final class Globals {
    /** The user's daily challenge, as last fetched. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final MutableLiveData<ApiResult<DailyChallenge>> dailyChallenge =
            (MutableLiveData) ApiUtils.dailyChallengeState;

    private Globals() {
    }
}
