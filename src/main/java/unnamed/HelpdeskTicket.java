package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A helpdesk ticket as the server sends it: its id and number, subject, status ("open", "solved",
 * "closed"), the wallet transaction it is about (0 for none), when it was raised and last updated,
 * and its comments, oldest first. Times come as ISO 8601 text or as ms since the epoch; the
 * getters give them as ISO 8601 (UTC), as ConfigUtils.formatDate reads them.
 */
public class HelpdeskTicket {
    private String ticketId;
    private long ticketNumber;
    private String subject;
    private String status;
    private long transactionId;
    private String createdAt;
    private String updatedAt;
    private ArrayList<Comment> comments;

    public String getTicketId() {
        return ticketId;
    }

    public long getTicketNumber() {
        return ticketNumber;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getCreatedAt() {
        return isoTime(createdAt);
    }

    public String getUpdatedAt() {
        return isoTime(updatedAt);
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /** A time in ms since the epoch as ISO 8601 (UTC); other text stays as it is. */
    public static String isoTime(String time) {
        if (time == null || !time.matches("\\d+")) {
            return time;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date(Long.parseLong(time)));
    }

    /** One comment on a ticket: who wrote it ("user" or the support team), its text and images. */
    public static class Comment {
        private String by;
        private String description;
        private String createdAt;
        private ArrayList<String> attachmentIds;

        public String getBy() {
            return by;
        }

        /** Whether the user wrote it (else the support team did). */
        public boolean isByUser() {
            return "user".equals(by);
        }

        public String getDescription() {
            return description == null ? "" : description;
        }

        public String getCreatedAt() {
            return isoTime(createdAt);
        }

        public ArrayList<String> getAttachmentIds() {
            return attachmentIds;
        }
    }
}
