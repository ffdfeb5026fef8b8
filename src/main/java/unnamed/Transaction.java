package unnamed;

/**
 * A wallet transaction as the server sends it: its id, type (e.g. DEPOSIT, WITHDRAW,
 * SIGNUP_BONUS), amount, status (e.g. SUCCESS, PENDING, FAILED), the gateway or transfer mode it
 * went through, and when it was made.
 */
public class Transaction {
    private long tid;
    private String type;
    private double amount;
    private String status;
    private String gateway;
    private String transferMode;
    private String createdAt;

    public long getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    /** The payment gateway of a deposit, else the transfer mode of a withdrawal; null for none. */
    public String getMode() {
        return gateway != null ? gateway : transferMode;
    }

    public String getCreatedAt() {
        return HelpdeskTicket.isoTime(createdAt);
    }
}
