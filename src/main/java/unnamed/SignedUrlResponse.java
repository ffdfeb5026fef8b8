package unnamed;

import java.util.ArrayList;

/**
 * The GET_KYC_SIGNED_URL reply (what 2754): one signed upload URL and the file name to send in the
 * form for each image requested, in the same order.
 */
public class SignedUrlResponse extends BaseModel {
    public SignedUrls data;

    public static class SignedUrls {
        public ArrayList<String> signedUrls;
        public ArrayList<String> filenames;
    }
}
