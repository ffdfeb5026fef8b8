package unnamed;

/** Told which kind of registration the user confirmed in the join dialog. */
public interface JoinDialogListener {
    void onMttJoinClick(boolean isMtt);

    void onTournamentJoinClick(boolean isMtt);
}
