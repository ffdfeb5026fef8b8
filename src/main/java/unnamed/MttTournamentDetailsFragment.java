package unnamed;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.ludo.supreme.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Date;

/**
 * The details of one MTT (argument "tournament_id"), fetched when shown: name, start, rounds,
 * registrations, entry fee and prize pool, with a button that registers, joins a running round,
 * or tells that the user is registered. The button reports to the activity, a Listener.
 */
public class MttTournamentDetailsFragment extends Fragment {

    /** The activity that registers the user for the MTT or opens its running round. */
    public interface Listener {
        void onMttRegisterClick(Tournament detailedTournament);
    }

    private Tournament tournament;
    private Disposable request;
    private TextView nameText, headingText, infoText, prizesText, errorText;
    private Button registerButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mtt_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText = view.findViewById(R.id.mtt_name);
        headingText = view.findViewById(R.id.mtt_heading);
        infoText = view.findViewById(R.id.mtt_info);
        prizesText = view.findViewById(R.id.mtt_prizes);
        errorText = view.findViewById(R.id.mtt_error);
        registerButton = view.findViewById(R.id.mtt_register);
        progressBar = view.findViewById(R.id.mtt_progress);
        view.findViewById(R.id.mtt_close).setOnClickListener(v ->
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss());
        registerButton.setOnClickListener(v -> {
            if (tournament != null && getActivity() instanceof Listener) {
                ((Listener) getActivity()).onMttRegisterClick(tournament);
            }
        });

        long mttid = requireArguments().getLong("tournament_id");
        request = new TournamentApi().fetchMttDetails(mttid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTournament, error -> {
                    progressBar.setVisibility(View.GONE);
                    errorText.setText(error.getMessage());
                    errorText.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroyView();
    }

    /** Marks the shown MTT with the new registration status, e.g. after registering. */
    public void updateRegistrationStatus(String status) {
        if (tournament != null) {
            tournament.setRegistrationStatus(status);
            bindRegisterButton();
        }
    }

    private void showTournament(Tournament tournament) {
        this.tournament = tournament;
        progressBar.setVisibility(View.GONE);
        nameText.setText(tournament.getName());
        headingText.setText(tournament.getHeading());

        StringBuilder info = new StringBuilder();
        info.append(getString(R.string.lobby_mtt_starts, DateFormat.format("dd MMM, HH:mm", new Date(tournament.getTournamentStartTime()))));
        info.append('\n').append(getString(R.string.lobby_mtt_rounds, tournament.getNumberOfRounds()));
        info.append('\n').append(String.format(getString(R.string.registrations), tournament.getNumRegistrations()));
        if (tournament.getMaxParticipants() != null) {
            info.append(" / ").append(tournament.getMaxParticipants());
        }
        Integer fee = tournament.getEntryFee();
        info.append('\n').append(fee != null && fee > 0 ? getString(R.string.lobby_entry_fee, String.valueOf(fee)) : getString(R.string.free));
        infoText.setText(info);

        StringBuilder prizes = new StringBuilder();
        if (tournament.getPrizePot() != null && tournament.getMaxParticipants() != null) {
            Float pot = tournament.getPrizePot().get(String.valueOf(tournament.getMaxParticipants()));
            if (pot != null) {
                prizes.append(getString(R.string.lobby_prize_pot, PrizeDistributionDialog.formatAmount(pot)));
            }
        }
        for (PoolDistribution row : tournament.getPoolDistribution()) {
            if (prizes.length() > 0) {
                prizes.append('\n');
            }
            prizes.append(getString(R.string.lobby_rank_prize, row.getRank(), PrizeDistributionDialog.formatAmount(row.getAmount())));
        }
        prizesText.setText(prizes);
        prizesText.setVisibility(prizes.length() > 0 ? View.VISIBLE : View.GONE);

        registerButton.setVisibility(View.VISIBLE);
        bindRegisterButton();
    }

    /**
     * Not registered: register (with the fee, or free). Registered: join while a round can be
     * joined, else the button only tells that the user is registered.
     */
    private void bindRegisterButton() {
        Integer fee = tournament.getEntryFee();
        if (tournament.getRegistrationStatus().isEmpty()) {
            registerButton.setText(fee != null && fee > 0 ? getString(R.string.lobby_register_fee, String.valueOf(fee)) : getString(R.string.lobby_register_free));
            registerButton.setEnabled(true);
        } else if (tournament.isJoinable()) {
            registerButton.setText(R.string.join);
            registerButton.setEnabled(true);
        } else {
            registerButton.setText(R.string.lobby_registered);
            registerButton.setEnabled(false);
        }
    }
}
