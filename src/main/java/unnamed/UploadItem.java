package unnamed;

import android.net.Uri;

/**
 * One image of the KYC form on its way to the server: the form key it belongs to, the cropped
 * image, its JPEG bytes, the signed URL and file name the server handed out for it, and whether
 * the upload went through.
 */
public class UploadItem {
    public String key;
    public Uri documentPathUri;
    public byte[] data;
    public String fileName;
    public String singedUrl;
    public boolean isDocumentUploaded;

    public UploadItem(String key, Uri documentPathUri) {
        this.key = key;
        this.documentPathUri = documentPathUri;
    }
}
