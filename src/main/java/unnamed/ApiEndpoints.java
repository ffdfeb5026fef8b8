package unnamed;

/**
 * The game server's payment webhooks: where a payment's result is sent for confirmation (by the app
 * through CONFIRM_PAYMENT, or by the gateway itself for Mobikwik's returnUrl) and where Cashfree
 * notifies the server. All are on the server that ServerConfig names.
 */
public final class ApiEndpoints {

    private ApiEndpoints() {
    }

    public static String getCashfreeServerHookUrl() {
        return webhook("cashfreeWebhook");
    }

    public static String getPaytmServerHookUrl() {
        return webhook("paytmWebhook");
    }

    /** The returnUrl of a Mobikwik payment. */
    public static String getMobikwikClientHookUrl() {
        return webhook("mobikwikWebhook");
    }

    /** Where a Juspay payment's result is confirmed. */
    public static String confirmPaymentEndpoint() {
        return webhook("juspayWebhook");
    }

    private static String webhook(String name) {
        String base = ServerConfig.getBaseUrl();
        return (base.endsWith("/") ? base : base + "/") + "v1.0/payment/" + name;
    }
}
