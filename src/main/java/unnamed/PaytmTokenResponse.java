package unnamed;

/**
 * The reply to GET_PAYTM_TXN_TOKEN: the transaction token of the order and the URL Paytm reports
 * the result to.
 */
public class PaytmTokenResponse extends BaseState {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private String callbackUrl;

        public String getToken() {
            return token;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }
    }
}
