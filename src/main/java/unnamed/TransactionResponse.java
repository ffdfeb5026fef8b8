package unnamed;

/**
 * Reply to GET_TRANSACTION (what 2760): one wallet transaction.
 */
public class TransactionResponse {
    private boolean success;
    private String error;
    private Transaction transaction;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
