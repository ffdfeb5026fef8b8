package unnamed;

/**
 * The payment config from the config reply's "paymentConfig" section: the largest deposit allowed
 * (null when the config names none), the payment modes each gateway's page offers, and which
 * gateway takes UPI payments ("cashfree" lets the UPI option pay through Cashfree).
 */
public class PaymentConfig {
    private Float maxDepositLimit;
    private GatewayWeb mobikwikWeb;
    private GatewayWeb cashFreeWeb;
    private String upi;

    public Float getMaxDepositLimit() {
        return maxDepositLimit;
    }

    public GatewayWeb getMobikwikWeb() {
        return mobikwikWeb;
    }

    public GatewayWeb getCashFreeWeb() {
        return cashFreeWeb;
    }

    public String getUpi() {
        return upi;
    }

    /** A gateway's web checkout: the payment modes it offers, as the gateway names them. */
    public static class GatewayWeb {
        private String allowedPaymentOptions;

        public String getAllowedPaymentOptions() {
            return allowedPaymentOptions;
        }
    }
}
