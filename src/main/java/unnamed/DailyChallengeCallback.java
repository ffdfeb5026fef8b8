package unnamed;

/**
 * What the daily challenge fragments ask of their screen: open the lobby (with the challenge's
 * filter, or none), join the challenge, claim its reward, show the wait loader.
 */
public interface DailyChallengeCallback {
    void playNow(String filter);

    void claimChallengeReward(String dcid);

    void joinChallenge(String dcid);

    void showPleaseWait();
}
