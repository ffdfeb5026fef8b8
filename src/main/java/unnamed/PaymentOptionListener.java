package unnamed;

/**
 * Gets the payment option the user picked on the payment options screen, with the type of payment
 * it is ("cards", "netbanking", "wallet", "upi").
 */
public interface PaymentOptionListener {
    void onPaymentOptionSelected(PaymentOptions.Instrument.Option option, String paymentType);
}
