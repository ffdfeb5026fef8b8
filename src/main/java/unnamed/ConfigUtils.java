package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import in.ludo.supreme.Activity_Login;
import in.ludo.supreme.Dashboard;
import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers the screens share: this build's settings (res/values/coreconfig.xml), whether real money
 * is shown, the user's state, activity checks and navigation, permissions, and the formatting of
 * coins, amounts, ranks, dates and image URLs.
 */
public final class ConfigUtils {
    /** The package Google Play installs apps with. */
    private static final String PLAY_STORE = "com.android.vending";
    /** The package of the Gold app. */
    private static final String GOLD_APP = "in.crush.chocogold";
    private static final String RUPEE = "\u20B9";

    private ConfigUtils() {
    }

    // This build's settings

    public static boolean isAlternateBranding(Context context) {
        return context.getResources().getBoolean(R.bool.alternate_branding);
    }

    public static boolean isCompactMode(Context context) {
        return context.getResources().getBoolean(R.bool.compact_mode);
    }

    /** Whether the dashboard offers play with friends. */
    public static boolean isPlayWithFriendsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.play_with_friends_enabled);
    }

    public static boolean isStandaloneApp(Context context) {
        return context.getResources().getBoolean(R.bool.standalone_app);
    }

    public static boolean shouldHideFooterIcon(Context context) {
        return context.getResources().getBoolean(R.bool.hide_footer_icon);
    }

    public static boolean isFirebaseAnalyticsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.firebase_analytics_enabled);
    }

    /**
     * Puts the connectivity settings of the config just read into force at once: the connection
     * monitor rates the signal by them without waiting for the next connect.
     */
    public static void applyRemoteConfig(Context context) {
        AppConfigData config = ((PreferenceManagerApp) context.getApplicationContext()).config;
        if (config == null) {
            return;
        }
        StatusCodes.connectivitySamplingWindow = config.connectivitySamplingWindow;
        StatusCodes.thresholdLatency = config.socketThresholdLatency;
        StatusCodes.connectivitySamplingSize = config.connectivitySamplingSize;
        StatusCodes.getInstance().postLatencyToFirebase = config.postLatencyToFirebase;
        StatusCodes.getInstance().postNetworkStatusToAdjust = config.postNetworkStatusToAdjust;
    }

    // Real money

    /**
     * Whether real money is kept out of sight: wallet, entry fees and deposits. So it is when Google
     * Play installed the app, whose store does not allow it.
     */
    public static boolean isPlayStoreBuild(Context context) {
        try {
            return PLAY_STORE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isCashHidden(Context context) {
        return isPlayStoreBuild(context);
    }

    public static boolean isRestricted(Context context) {
        return isPlayStoreBuild(context);
    }

    public static boolean isRestrictedMode(Context context) {
        return isPlayStoreBuild(context);
    }

    /** Coins as the wallet shows them: with the rupee sign, or bare while real money is hidden. */
    public static String formatCoins(double coins, boolean cashHidden) {
        NumberFormat format = NumberFormat.getInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(2);
        String amount = format.format(coins);
        return cashHidden ? amount : RUPEE + amount;
    }

    /** A table's entry fee as the choice shows it: with the rupee sign, or bare. */
    public static String formatBootValue(String bootValue, boolean cashHidden) {
        return cashHidden ? bootValue : RUPEE + bootValue;
    }

    /** How amounts are written in the user's language. */
    public static NumberFormat getNumberFormat(Context context) {
        return NumberFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static String formatAmount(double amount, NumberFormat format) {
        return format.format(amount);
    }

    // The user

    /** Whether the user has just signed up. */
    public static boolean isNewUser(Context context) {
        return PreferenceManagerApp.isNewSignUp();
    }

    /**
     * Whether the user is past the point of redeeming a referral code: once no longer a new user,
     * only referring others is open.
     */
    public static boolean isReferralEligible(Context context) {
        return !isNewUser(context);
    }

    /** Whether the voice assistant may speak: the device plays sound and the user has it on. */
    public static boolean isInteractionAllowed(Context context) {
        return FeatureConfig.instance.isAudioSupported(context) && PreferenceManagerApp.isSoundEnabled();
    }

    // The device

    public static boolean isUsbDebuggingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isAdbEnabled(Context context) {
        return isUsbDebuggingEnabled(context);
    }

    public static boolean isGoldAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOLD_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return DisplayUtils.dpToPx(dp, context);
    }

    public static boolean isAppInForeground(Context context) {
        return PreferenceManagerApp.isAppInForeground();
    }

    // Activities and navigation

    /** Whether the activity is still on screen or about to be: not finishing, not destroyed. */
    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityActive(Activity activity) {
        return isActivityRunning(activity);
    }

    public static boolean isContextValid(Activity activity) {
        return isActivityRunning(activity);
    }

    /** Opens the dashboard as the only screen of the task, and closes the given one. */
    public static void returnToDashboard(Context context) {
        Intent intent = new Intent(context, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void redirectToDashboard(Activity activity) {
        returnToDashboard(activity);
    }

    /** Opens the login screen as the only screen of the task, and closes the given one. */
    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the system settings page of this app, where the user grants permissions. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The extras every game board start carries: who plays, clock skew, timers, sound and the
     * analytics switch.
     */
    public static Bundle getCommonExtras(Context context) {
        AppConfigData config = ((PreferenceManagerApp) context.getApplicationContext()).config;
        Bundle extras = new Bundle();
        extras.putBoolean("isOnline", true);
        extras.putString("uid", PreferenceManagerApp.getUid());
        extras.putLong("zupclock_skew", TimeUtils.getClockSkew());
        extras.putInt("turn_timer", 20);
        extras.putBoolean("is_firebase_analytics_enabled", isFirebaseAnalyticsEnabled(context));
        extras.putLong("gameplay_timestamp", System.currentTimeMillis());
        extras.putBoolean("is_music_on", PreferenceManagerApp.isMusicEnabled());
        extras.putBoolean("is_sound_on", PreferenceManagerApp.isSoundEnabled());
        extras.putInt("game_stuck_timer", config != null ? config.gameStuckCheckTimer : 30);
        return extras;
    }

    public static Bundle getLaunchExtras(Context context) {
        return getCommonExtras(context);
    }

    // Storage

    /** Whether the app may read the user's pictures and files. */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStorageAccess(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean canReadStorage(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return hasStoragePermission(context);
    }

    /** The size of the file at uri in bytes; 0 when it is not known. */
    public static long getSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        return 0;
    }

    /** Now (or any time in ms) as a name part, e.g. 20210501_103000. */
    public static String timestamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    // Formatting

    /** A rank as HTML with its ordinal suffix raised, e.g. 1<sup>st</sup>. */
    public static String getRankText(int rank) {
        String suffix;
        if (rank % 100 >= 11 && rank % 100 <= 13) {
            suffix = "th";
        } else if (rank % 10 == 1) {
            suffix = "st";
        } else if (rank % 10 == 2) {
            suffix = "nd";
        } else if (rank % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        return rank + "<sup>" + suffix + "</sup>";
    }

    /**
     * A server timestamp (ISO 8601 in UTC) as a local date and time, e.g. 01 May 2021, 03:30 PM.
     * Text that is not such a timestamp is returned as it is.
     */
    public static String formatDate(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(iso.parse(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /**
     * The full URL of an image the server names: a full URL stays, a path is taken from the
     * server's base URL. Empty for none.
     */
    public static String resolveImageUrl(String image) {
        if (TextUtils.isEmpty(image)) {
            return "";
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            return image;
        }
        String base = ServerConfig.getBaseUrl();
        if (base.endsWith("/") && image.startsWith("/")) {
            return base + image.substring(1);
        }
        return base.endsWith("/") || image.startsWith("/") ? base + image : base + "/" + image;
    }

    /** As resolveImageUrl(image), preferring the newer image where the server gives one. */
    public static String resolveImageUrl(String imageV1, String image) {
        return resolveImageUrl(TextUtils.isEmpty(imageV1) ? image : imageV1);
    }

    public static String getImageUrl(String image) {
        return resolveImageUrl(image);
    }

    public static String getProfileImageUrl(String image) {
        return resolveImageUrl(image);
    }
}
