package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.ludo.supreme.utils.PreferenceManagerApp;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's analytics (Analytics was another name for it). Screens push their events to CleverTap
 * through the tracker that getTracker and its other names hand out; logEvent, trackEvent,
 * logCustomEvent and trackMarketingEvent send an event with its properties to Firebase Analytics.
 * It also holds the event names that several screens share and the analytics user profile.
 */
public final class AnalyticsManager {
    /** Profile key for the user's phone number. */
    public static final String KEY_PHONE = "Phone";
    public static final String PROFILE_PHONE_KEY = KEY_PHONE;

    private static AnalyticsManager instance;

    public final String EVENT_PLAY_ONLINE = "EVENT_PLAY_ONLINE";
    public final String EVENT_PLAY_ONLINE_ASSIST = "EVENT_PLAY_ONLINE_ASSIST";
    public final String EVENT_PLAY_WITH_FRIENDS = "EVENT_PLAY_WITH_FRIENDS";
    public final String EVENT_HOW_TO_PLAY = "EVENT_HOW_TO_PLAY";
    public final String EVENT_NOTIFICATION_ICON = "EVENT_NOTIFICATION_ICON";
    public final String EVENT_PROFILE = "EVENT_PROFILE";
    public final String EVENT_REFERRAL_SUCCESS = "EVENT_REFERRAL_SUCCESS";
    public final String GTI_NOT_RECEIVED = "GTI_NOT_RECEIVED";
    public final String addMoneyEventName = "EVENT_ADD_MONEY_INITIATED";
    public final String bannerClickEvent = "EVENT_CLICK_BANNER";
    public final String eventName = "EVENT_PHONE_VERIFIED";
    public final String eventShare = "EVENT_CLICK_SHARE_TEXT";
    public final String withdrawEvent = "EVENT_WITHDRAW";
    public final String profileClickEvent = "EVENT_CLICK_PROFILE";
    public final String pwfGameStartEvent = "EVENT_PWF_GAME_START";
    public final String roundWinnerViewEvent = "EVENT_SCREEN_VIEW_ROUND_WINNER";
    public final String roundWinnerViewEventAlt = "EVENT_SCREEN_VIEW_ROUND_WINNER_ASSIST";
    public final String playOnlineClickEvent = "EVENT_CLICK_PLAY_ONLINE";
    public final String playOnlineClickEventAlt = "EVENT_CLICK_PLAY_ONLINE_ASSIST";
    public final String eventTournamentRegistered = "EVENT_TOURNAMENT_REGISTERED";
    public final String eventMttRegistered = "EVENT_MTT_REGISTERED";
    public final String eventFilterApplied = "EVENT_FILTER_APPLIED";
    public final String eventProfileOpened = "EVENT_PROFILE_OPENED";
    public final String eventOnboardingJoinClick = "EVENT_ONBOARDING_JOIN_CLICK";
    public final String eventOnboardingJoinConfirm = "EVENT_ONBOARDING_JOIN_CONFIRM";
    public final String eventOnboardingRegistration = "EVENT_ONBOARDING_REGISTRATION";
    public final String eventOnboardingPrizePot = "EVENT_ONBOARDING_PRIZE_POT";
    public final String eventOnboardingGameTimer = "EVENT_ONBOARDING_GAME_TIMER";
    public final String eventOnboardingTapAndJoin = "EVENT_ONBOARDING_TAP_AND_JOIN";
    public final String eventOnboardingFormatExplained = "EVENT_ONBOARDING_FORMAT_EXPLAINED";
    public final String eventOnboardingAttempts = "EVENT_ONBOARDING_ATTEMPTS";
    public final String eventOnboardingVideoCompleted = "EVENT_ONBOARDING_VIDEO_COMPLETED";
    public final String eventOnboardingVideoStopped = "EVENT_ONBOARDING_VIDEO_STOPPED";
    public final String eventOnboardingVideoDestroyed = "EVENT_ONBOARDING_VIDEO_DESTROYED";

    private final UserProfile userProfile = new UserProfile();
    private String pushToken;

    private AnalyticsManager() {
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /** The CleverTap tracker that screens push their events and profile updates to. */
    public CleverTapAPI getTracker(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    public CleverTapAPI getCleverTap(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI getCleverTapInstance(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI getClient(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI with(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI withContext(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI forContext(Context context) {
        return getTracker(context);
    }

    public CleverTapAPI forActivity(Context context) {
        return getTracker(context);
    }

    /** Sends the event with its properties to Firebase Analytics. */
    public void logEvent(String name, Map<String, Object> properties) {
        Bundle params = new Bundle();
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    params.putString(entry.getKey(), (String) value);
                } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                    params.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    params.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    params.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        FirebaseAnalytics.getInstance(PreferenceManagerApp.getAppContext()).logEvent(name, params);
    }

    public void logCustomEvent(String name, Map<String, Object> properties) {
        logEvent(name, properties);
    }

    public void trackEvent(String name) {
        logEvent(name, null);
    }

    public void trackEvent(String name, Map<String, Object> properties) {
        logEvent(name, properties);
    }

    /** Sends one of the MarketingEvents with its properties. */
    public void trackMarketingEvent(String marketingEvent, Map<String, Object> properties) {
        logEvent(marketingEvent, properties);
    }

    /** Keeps the device's push token for the analytics. */
    public void registerFcmToken(String token, Context context) {
        pushToken = token;
        AppLogger.log("AnalyticsManager", "push token registered");
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** The analytics user: the user id and the properties kept for the session. */
    public static final class UserProfile {
        private final JSONObject sessionProps = new JSONObject();
        private String userId;

        public void setUserId(String userId) {
            this.userId = userId;
            FirebaseAnalytics.getInstance(PreferenceManagerApp.getAppContext()).setUserId(userId);
        }

        public JSONObject getSessionProps() {
            return sessionProps;
        }
    }
}
