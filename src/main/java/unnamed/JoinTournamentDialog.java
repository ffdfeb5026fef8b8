package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import in.ludo.supreme.R;

/**
 * Asks the user to confirm registering for the verified tournament or MTT: its name and entry fee,
 * and a Join button (in btnLayout, which the assistant's hint points at) that tells the listener.
 * Without showJoinButton it only shows the details.
 */
public class JoinTournamentDialog extends AppCompatDialog {
    private final View contentView;

    public JoinTournamentDialog(Context context, boolean showJoinButton, boolean isMtt, JoinDialogListener listener, TournamentDetails.Data details) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_join_tournament, null);
        setContentView(contentView);

        TextView nameText = contentView.findViewById(R.id.join_name);
        TextView feeText = contentView.findViewById(R.id.join_fee);
        if (details != null) {
            nameText.setText(details.getName());
            feeText.setText(details.getBootvalueInRupees() > 0
                    ? context.getString(R.string.lobby_entry_fee, String.valueOf(details.getBootvalueInRupees()))
                    : context.getString(R.string.free));
        }

        View joinButton = contentView.findViewById(R.id.join_confirm);
        joinButton.setVisibility(showJoinButton ? View.VISIBLE : View.GONE);
        joinButton.setOnClickListener(v -> {
            AppInitializer.onUserAction();
            dismiss();
            if (isMtt) {
                listener.onMttJoinClick(true);
            } else {
                listener.onTournamentJoinClick(false);
            }
        });
        contentView.findViewById(R.id.join_cancel).setOnClickListener(v -> dismiss());
    }

    /** The dialog's views, for pointing at its buttons. */
    public View getContentView() {
        return contentView;
    }

    public void display() {
        show();
    }
}
