package unnamed;

/**
 * What a push notification asks the app to open, carried as JSON in the "notification" extra from
 * the splash through login to the dashboard. type picks the target (1 lobby of the tournament
 * ltid, 2 wallet, 3 referral, 4 profile, 5 the url outside the app, 6 the helpdesk ticket
 * ticketId, 8 the WhatsApp contest with whatsAppShareCount, 9 KYC, 10 daily challenge; 0 none).
 */
public class NotificationData {
    public int type;
    public String ltid;
    public String url;
    public String ticketId;
    public int whatsAppShareCount;

    public NotificationData(int type) {
        this.type = type;
    }

    public void setLtid(String ltid) {
        this.ltid = ltid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /** The count as the notification extras carry it, a decimal string. */
    public void setWhatsAppShareCount(String whatsAppShareCount) {
        this.whatsAppShareCount = Integer.parseInt(whatsAppShareCount);
    }
}
