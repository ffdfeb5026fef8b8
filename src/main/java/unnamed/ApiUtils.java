package unnamed;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * State shared between the server calls and the screens: update info, tournament filters, the
 * tournaments already announced as started, payment checks and the daily challenge. reset() drops
 * what belongs to the signed-in user.
 */
public final class ApiUtils {
    /** Headers sent with requests that pass their headers explicitly. */
    public static final Map<String, String> defaultHeaders = new HashMap<>();

    static {
        defaultHeaders.put("Accept", "*/*");
        defaultHeaders.put("Platform", "android");
        defaultHeaders.put("Version", String.valueOf(10092));
        defaultHeaders.put("Package-Name", "in.crush.chocogold");
        defaultHeaders.put("Content-Type", "application/json");
    }

    /** What is known of a newer app version. */
    public static final VersionInfo versionInfo = new VersionInfo();
    /** Takes the config's update section; the same object as versionInfo. */
    public static final VersionInfo appUpdateChecker = versionInfo;

    /** Ids (ltid or mttid) of tournaments whose start has been acted on, so it happens once. */
    public static final Map<Long, Boolean> startedTournaments = new ConcurrentHashMap<>();

    /** The lobby's filter definitions from the config. */
    public static TournamentFilters filterConfig;
    /** The filter codes the user has selected in the lobby. */
    public static final ArrayList<String> selectedFilterCodes = new ArrayList<>();
    /** Whether the selection came from the advanced filter screen. */
    public static boolean advancedFilterApplied = false;
    /** The filters last reported as applied, joined by " , "; empty before the first. */
    public static String lastAppliedFilters = "";

    /** True until a non-empty nudge list has been received. */
    public static boolean nudgeCheckRequired = true;

    public static PaymentConfig paymentConfig;
    /** The last payment availability check, kept so the check runs once. */
    public static PaymentAvailability paymentAvailability;

    /** The user's daily challenge, as last fetched. */
    public static final MutableLiveData<Resource<DailyChallenge>> dailyChallengeState = new MutableLiveData<>();

    private ApiUtils() {
    }

    /**
     * Judges a server reply: it passes when its success flag is set. A failed reply is logged with
     * the call's tag and its text.
     */
    public static boolean checkResponse(boolean success, String response, String tag) {
        if (!success) {
            ErrorReporter.log(tag + " failed: " + response);
        }
        return success;
    }

    /**
     * Forgets what belongs to the signed-in user: announced tournaments, filter choice, payment
     * checks, the daily challenge, and the nudge check.
     */
    public static void reset() {
        startedTournaments.clear();
        selectedFilterCodes.clear();
        advancedFilterApplied = false;
        lastAppliedFilters = "";
        nudgeCheckRequired = true;
        paymentAvailability = null;
        dailyChallengeState.postValue(null);
    }

    /**
     * A newer version of the app as the server describes it. isUpdateAvailable tells that update
     * info has been received, not that the version is newer.
     */
    public static final class VersionInfo {
        public boolean isUpdateAvailable;
        public int versionCode;
        public String versionName;
        public boolean isAvailableOnPlayStore;
        public boolean isForceUpdate;
        public String apkUrl;
        public String updateUrl;
        public String description;

        public synchronized void setUpdateInfo(boolean isUpdateAvailable, int versionCode, String versionName,
                                               boolean isAvailableOnPlayStore, boolean isForceUpdate,
                                               String apkUrl, String updateUrl, String description) {
            this.isUpdateAvailable = isUpdateAvailable;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.isAvailableOnPlayStore = isAvailableOnPlayStore;
            this.isForceUpdate = isForceUpdate;
            this.apkUrl = apkUrl;
            this.updateUrl = updateUrl;
            this.description = description;
        }

        /** Takes the update info from the config, which names it as the update check reply does. */
        public void apply(JSONObject config) {
            if (!config.has("versionCode")) {
                return;
            }
            setUpdateInfo(true,
                    config.optInt("versionCode"),
                    config.optString("versionName"),
                    config.optBoolean("isAvailableOnPlayStore"),
                    config.optBoolean("isForceUpdate"),
                    config.optString("ludoAppApkUrl"),
                    config.optString("ludoSupremeAppUpdateUrl"),
                    config.optString("description"));
        }
    }
}
