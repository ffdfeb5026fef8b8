package unnamed;

/**
 * The reply to CHECK_PAYMENT_AVAILABILITY: whether the user may pay in now and, if not, why
 * (message; errorType "location" when the user's state must be known first, with the state the
 * server assumed).
 */
public class PaymentAvailability extends BaseState {
    private PaymentData paymentData;

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public static class PaymentData {
        private boolean isAvailable;
        private String message;
        private String errorType;
        private String state;

        public boolean isAvailable() {
            return isAvailable;
        }

        public String getMessage() {
            return message;
        }

        public String getErrorType() {
            return errorType;
        }

        public String getState() {
            return state;
        }
    }
}
