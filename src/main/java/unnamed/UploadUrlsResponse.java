package unnamed;

/**
 * The reply to GET_WHATSAPP_SHARE_URLS (what 2783): {success, error, data}, data holding where to
 * upload the screenshot of the shared banner and that of the shared text.
 */
public class UploadUrlsResponse {
    private boolean success;
    private String error;
    public Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public static class Data {
        public SignedUrl banner;
        public SignedUrl text;
    }

    /** Where one screenshot goes: the URL to PUT it to and the name the server knows it by. */
    public static class SignedUrl {
        public String filename;
        public String signedUrl;
    }
}
