package unnamed;

/** The reply to SUBMIT_WHATSAPP_SHARES (what 2784): {success, message}. */
public class SubmitResponse {
    private boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }
}
