package unnamed;

/**
 * Stand-in for the Mobikwik payment SDK's result callback, which is not served here: how a payment
 * started with MKPaymentService ended.
 */
public interface PaymentCallback {

    void onPaymentCancelled();

    void onAddMoneySuccess(String message);

    void onAddMoneyFailure(String message);
}
