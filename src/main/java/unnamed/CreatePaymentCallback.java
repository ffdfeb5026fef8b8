package unnamed;

import android.view.View;

import in.ludo.supreme.PlayWithFriends;

/**
 * The play-with-friends screen's side of a {@link PaymentFlow} for creating a table: the failure
 * shows in the create section.
 */
public class CreatePaymentCallback implements PaymentFlow.Callback {
    private final PlayWithFriends screen;

    public CreatePaymentCallback(PlayWithFriends screen) {
        this.screen = screen;
    }

    @Override
    public void onPaymentFailed() {
        screen.createErrorText.setVisibility(View.VISIBLE);
        screen.createErrorText.setText(in.ludo.supreme.R.string.pwf_payment_failed);
    }
}
