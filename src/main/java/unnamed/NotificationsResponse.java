package unnamed;

import java.util.ArrayList;

/**
 * The notifications list the server sends (NRD, what 1054): {success, data: {requests: [...]}}.
 * Read with Gson, so each field is named as its key.
 */
public class NotificationsResponse {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ArrayList<NotificationItem> requests;

        /** The notifications, newest first; null when the reply carries none. */
        public ArrayList<NotificationItem> getRequests() {
            return requests;
        }
    }

    /**
     * One notification. type tells what it is about (SIGNUP_BONUS, TOURNAMENT_STARTING,
     * REFERRAL_CODE_REDEMPTION_REFEREE ...) and so which icon it shows and where a tap leads;
     * profilePicture, when set, is the picture of the user it comes from.
     */
    public static class NotificationItem {
        public String _id;
        public String type;
        public String title;
        public String subtitle;
        /** When it was sent, as the server's timestamp text. */
        public String createdAt;
        public String profilePicture;
        public boolean read;

        @Override
        public String toString() {
            return "{" + _id + " " + type + " " + title + "}";
        }
    }
}
