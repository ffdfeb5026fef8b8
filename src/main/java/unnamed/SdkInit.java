package unnamed;

/**
 * Sets up a new Cashfree payment session: gives it an empty store for the payment page.
 */
public final class SdkInit {

    private SdkInit() {
    }

    public static void init(PaymentParams session) {
        session.store = new MapParamStore();
    }
}
