package unnamed;

/** The reply to GET_WHATSAPP_SHARE_DETAILS (what 2782): {success, error, data}. */
public class ShareDetailsResponse {
    private boolean success;
    private String error;
    public ShareDetails data;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
