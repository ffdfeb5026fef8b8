package unnamed;

import android.view.View;

import in.ludo.supreme.PlayWithFriends;

/**
 * The play-with-friends screen's side of a {@link PaymentFlow} for joining a table by its code:
 * the failure shows under the code field.
 */
public class JoinPaymentCallback implements PaymentFlow.Callback {
    private final PlayWithFriends screen;

    public JoinPaymentCallback(PlayWithFriends screen) {
        this.screen = screen;
    }

    @Override
    public void onPaymentFailed() {
        screen.errorText.setVisibility(View.VISIBLE);
        screen.errorText.setText(in.ludo.supreme.R.string.pwf_payment_failed);
    }
}
