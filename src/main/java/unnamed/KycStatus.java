package unnamed;

/**
 * The user's KYC state as the server sends it inside the user details and the KYC reply, e.g.
 * {"status": "APPROVED"}. The screens compare the status, upper-cased, with "APPROVED".
 */
public class KycStatus {
    public String status;

    public String getStatus() {
        return status;
    }
}
