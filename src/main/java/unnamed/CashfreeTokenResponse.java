package unnamed;

/**
 * The reply to GET_CASHFREE_TOKEN: the token that signs a Cashfree payment of the order.
 */
public class CashfreeTokenResponse extends BaseState {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String cftoken;

        public String getCftoken() {
            return cftoken;
        }
    }
}
