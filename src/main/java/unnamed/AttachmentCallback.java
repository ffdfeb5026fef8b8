package unnamed;

/**
 * Told when an image picked for a helpdesk reply has been uploaded: the server's id of the
 * attachment and the file name to show.
 */
public interface AttachmentCallback {
    void onAttached(String attachmentId, String path);
}
