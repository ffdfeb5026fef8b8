package unnamed;

/**
 * The KYC_REQUEST reply (what 2756): the user's new KYC status and, when the server has something
 * to say about it, either a notice that the saved bank account was unlinked (heading and HTML
 * message) or an HTML message to show.
 */
public class AccountStatusResponse extends BaseModel {
    public KycStatus kycStatus;
    public HtmlMessage bankAccountDelinkedHtml;
    public String externalMessageHtml;

    public KycStatus getKycStatus() {
        return kycStatus;
    }

    public HtmlMessage getBankAccountDelinkedHtml() {
        return bankAccountDelinkedHtml;
    }

    public String getExternalMessageHtml() {
        return externalMessageHtml;
    }

    /** A heading and an HTML message. */
    public static class HtmlMessage {
        public String header;
        public String message;
    }
}
