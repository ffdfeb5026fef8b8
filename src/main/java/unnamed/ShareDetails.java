package unnamed;

import java.util.List;

/**
 * The WhatsApp share contest of the day (GET_WHATSAPP_SHARE_DETAILS): what to share (the banner
 * picture, the text and the link), whether sharing or uploading the screenshots is open now and why
 * not, the limits of an upload, the contest's rules and the user's share streak. Read with Gson, so
 * each field is named as its key.
 */
public class ShareDetails {
    /** Names the day; the shared picture's file is named after it. */
    public String day;
    public String text;
    public String imageUrl;
    public String deeplinkUrl;

    /** Uploading the screenshots is open (else sharing is). */
    public boolean isUploadActive;
    public String shareInactiveReasonText;
    public String uploadInactiveReasonText;

    public String maxWinningAmount;
    public String minHourToUpload;
    /** The largest screenshot accepted, in MB. */
    public int uploadImageSizeLimit;
    public String uploadBannerHint;
    public String uploadTextHint;

    public List<String> rules;
    public boolean showWhatsappReferralYoutubeVideo;
    /** The link of the contest's video. */
    public String watchVideo;

    /** The user's streak; null when the server sends none. */
    public StreakInfo streakInfo;

    /** How far the user's share streak has come. */
    public static class StreakInfo {
        /** Shares the server has checked and counted. */
        public int processedSharesCount;
        /** Shares that complete the streak. */
        public int maxShareCount = 7;
        public boolean streakComplete;
        public boolean challengeComplete;
        /** The streak can still be completed (no day has been missed). */
        public boolean isStreakPossible = true;

        public int getMaxShareCount() {
            return maxShareCount;
        }
    }
}
