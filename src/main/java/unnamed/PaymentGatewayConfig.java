package unnamed;

/**
 * The Juspay merchant and client the app pays through, from the app config.
 */
public final class PaymentGatewayConfig {

    private PaymentGatewayConfig() {
    }

    public static String getMerchantId() {
        return AppConfig.getJuspayMerchantId();
    }

    public static String getClientId() {
        return AppConfig.getJuspayClientId();
    }
}
