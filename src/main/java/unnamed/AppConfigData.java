package unnamed;

import java.util.ArrayList;

/**
 * The app config the server sends (read with Gson, so each field is named as its key): socket and
 * connectivity limits, feature switches, texts and links of the screens, and the payment gateways'
 * ids. Defaults apply to keys the server leaves out.
 */
public class AppConfigData extends BaseConfigData {
    // Socket and connectivity
    /** Transports the socket may use, in order; null leaves the socket's own default. */
    public String[] socketTransports;
    /** How many pongs the connectivity check averages. */
    public int connectivitySamplingSize = 5;
    /** How old a pong may be to count, in ms. */
    public long connectivitySamplingWindow = 60000L;
    /** The average latency above which the signal counts as weak, in ms. */
    public long socketThresholdLatency = 1000L;
    public boolean postLatencyToFirebase;
    public boolean postNetworkStatusToAdjust;
    /** Seconds the gameplay socket may stay unwell before it is rebuilt. */
    public int socketWellnessThreshold = 10;
    /** The window in which disconnects are counted, in ms. */
    public long disconnectionWindowThreshold = 60000L;
    /** Disconnects within the window after which the message changes. */
    public int disconnectionCounterThreshold = 3;
    public int googleLoginMaxRetryCount = 10;

    // Feature switches
    public boolean depositEnabled;
    public boolean allowVariableAmountTable;
    public boolean juspayEnabled;
    public boolean checkForADB;
    public boolean isDailyChallengeEnabled;
    public boolean isMisariaEnabled;
    public boolean isMisariaVideoEnabled;
    public boolean howToPlayEnabled;
    public boolean isReferNavigationIconEnabled;
    public boolean shareGoldApk;
    public boolean updateGAId;
    public boolean isNewRelicEnabled;
    public int newRelicEventPoolSize = 1000;
    /** Seconds without progress after which the game board counts as stuck. */
    public int gameStuckCheckTimer = 30;
    /** How long each wallet banner shows, in ms. */
    public long bannerScrollInterval = 5000L;

    // Texts and links
    public String tnc;
    public String privacy;
    public String noTableFoundMsg;
    public String disableUsbDebuggingMessage;
    public String mandatoryOnboardingVideoId;
    /** The YouTube videos of the how-to-play screen: timed Ludo's and classic Ludo's. */
    public String howToPlayVideoId;
    public String classicHowToPlayVideoId;
    public String homeButtonTitle;
    public String challengesButtonTitle;
    public String referAndEarnButtonTitle;
    public String ludoSupremeGoldDownloadLink;
    public String referralWhatsappCreative;
    /** Banners placed among the lobby's tournaments. */
    public ArrayList<BannerItem> tournamentBanners;

    // Payment gateways
    public String cashfreeAppId;
    public String cashFreeGatewayText;
    public String mobikwikMerchantId;
    public String mobikwikGatewayText;
    public String paytmMerchantId;

    public boolean isDepositEnabled() {
        return depositEnabled;
    }

    public boolean isAllowVariableAmountTable() {
        return allowVariableAmountTable;
    }
}
