package `in`.ludo.supreme.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import io.branch.referral.Branch
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.os.Bundle
import org.json.JSONObject
import unnamed.AppsPayload
import unnamed.BackgroundMusicManager
import unnamed.ClickHelper
import unnamed.ErrorReporter
import unnamed.ServiceGenerator

/**
 * The Application: holds the app's context and its settings, kept in SharedPreferences.
 * The in-memory state that screens share (config, user details) is in AppStateApplication.
 */
class PreferenceManagerApp : AppStateApplication() {

    override fun onCreate() {
        super.onCreate()
        Pref_Context = applicationContext
        instance = this
        ClickHelper.init(this)
        registerActivityLifecycleCallbacks(StartedActivityCounter)
        // The attribution and push SDKs that the screens call are set up once, for the whole app.
        Branch.getAutoInstance(this)
        FirebaseApp.initializeApp(this)
    }

    /**
     * Merges the steps given (step name to done) into the onboarding progress kept in the settings.
     */
    fun saveOnboardingProgress(progress: Map<String, *>) {
        val saved = JSONObject(prefs().getString(KEY_ONBOARDING_PROGRESS, "{}") ?: "{}")
        for ((step, value) in progress) {
            saved.put(step, value)
        }
        prefs().edit().putString(KEY_ONBOARDING_PROGRESS, saved.toString()).apply()
    }

    /** Counts the activities between onStart and onStop, so the app knows whether it is in front. */
    private object StartedActivityCounter : Application.ActivityLifecycleCallbacks {
        var started = 0

        override fun onActivityStarted(activity: Activity) {
            started++
        }

        override fun onActivityStopped(activity: Activity) {
            started--
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        const val PREFS = "ludo_prefs"
        const val KEY_SOUND = "sound"
        private const val KEY_MUSIC = "music"
        private const val KEY_VIBRATE = "vibrate"
        private const val KEY_UID = "uid"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_PROFILE_PICTURE = "profile_picture"
        private const val KEY_LOGIN_TYPE = "login_type"
        private const val KEY_LOGGED_IN = "logged_in"
        private const val KEY_MAC_ID = "mac_id"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_SIGNUP_PHONE_NUMBER = "signup_phone_number"
        private const val KEY_GAME_RATED = "game_rated"
        private const val KEY_NEW_RELIC_ENABLED = "new_relic_enabled"
        private const val KEY_MISARIA_FLOW_ENABLED = "misaria_flow_enabled"
        private const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        private const val KEY_ONBOARDING_ATTEMPTS = "onboarding_attempts"
        private const val KEY_ONBOARDING_PROGRESS = "onboarding_progress"
        private const val KEY_CLAIMED_CHALLENGE_REWARD = "claimed_challenge_reward"
        private const val KEY_QUICK_CHECKOUT_OPTIONS = "quick_checkout_options"
        private const val KEY_USER_ATTRIBUTION_SYNC = "user_attribution_sync_to_server"

        /** The application context, set in onCreate. */
        lateinit var Pref_Context: Context

        private lateinit var instance: PreferenceManagerApp

        /** Set for the rest of the session once the referral offer has been hidden. */
        @JvmStatic
        var isReferralHiddenForSession = false

        @JvmStatic
        fun getAppContext(): Context? = Pref_Context

        @JvmStatic
        fun getContext(): Context = Pref_Context

        @JvmStatic
        fun getInstance(): PreferenceManagerApp = instance

        @JvmStatic
        fun prefs(): SharedPreferences = Pref_Context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isSoundEnabled(): Boolean = prefs().getBoolean(KEY_SOUND, true)

        private fun getString(key: String, defaultValue: String = ""): String =
            prefs().getString(key, defaultValue) ?: defaultValue

        private fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

        private fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

        // ---- the signed-in user ----

        @JvmStatic
        fun getUid(): String = getString(KEY_UID)

        /** The user's id; the same value as getUid. */
        @JvmStatic
        fun get_id(): String = getUid()

        /** The user's id; the same value as getUid. */
        @JvmStatic
        fun getUserId(): String = getUid()

        @JvmStatic
        fun setUid(uid: String?) = putString(KEY_UID, uid)

        @JvmStatic
        fun getUserName(): String = getString(KEY_USER_NAME)

        @JvmStatic
        fun setUserName(name: String?) = putString(KEY_USER_NAME, name)

        @JvmStatic
        fun getUserEmail(): String = getString(KEY_USER_EMAIL)

        @JvmStatic
        fun setUserEmail(email: String?) = putString(KEY_USER_EMAIL, email)

        @JvmStatic
        fun getProfilePicture(): String = getString(KEY_PROFILE_PICTURE)

        @JvmStatic
        fun setProfilePicture(url: String?) = putString(KEY_PROFILE_PICTURE, url)

        /** "google", "FB", "phone" or "guest"; empty when logged out. */
        @JvmStatic
        fun getLoginType(): String = getString(KEY_LOGIN_TYPE)

        @JvmStatic
        fun setLoginType(type: String?) = putString(KEY_LOGIN_TYPE, type)

        @JvmStatic
        fun isLoggedIn(): Boolean = prefs().getBoolean(KEY_LOGGED_IN, false)

        @JvmStatic
        fun setLoggedIn(loggedIn: Boolean) = putBoolean(KEY_LOGGED_IN, loggedIn)

        @JvmStatic
        fun getSignupPhoneNumber(): String = getString(KEY_SIGNUP_PHONE_NUMBER)

        @JvmStatic
        fun setSignupPhoneNumber(phone: String?) = putString(KEY_SIGNUP_PHONE_NUMBER, phone)

        @JvmStatic
        fun setFacebookId(id: String?) = putString("facebook_id", id)

        @JvmStatic
        fun setGoogleToken(token: String?) = putString("google_token", token)

        @JvmStatic
        fun setOfflineTrack(track: String?) = putString("offline_track", track)

        @JvmStatic
        fun setRegistrationId(token: String?) = putString("registration_id", token)

        @JvmStatic
        fun setTimeBankTipCount(count: Int) = prefs().edit().putInt("time_bank_tip_count", count).apply()

        /** Set once the server has answered that the app is locked for this user. */
        @JvmStatic
        fun setAppActive(active: Boolean) = putBoolean("app_active", active)

        /** Set by the login when the account was just created. */
        @JvmStatic
        fun isNewSignUp(): Boolean = prefs().getBoolean("new_sign_up", false)

        @JvmStatic
        fun setNewSignUp(newSignUp: Boolean) = putBoolean("new_sign_up", newSignUp)

        // ---- tokens ----

        /** The last access token the server gave; refresh calls send it back. */
        @JvmStatic
        fun getLastAccessToken(): String = getString(KEY_ACCESS_TOKEN)

        @JvmStatic
        fun setLastAccessToken(token: String?) = putString(KEY_ACCESS_TOKEN, token)

        /** Keeps a refreshed access token; getLastAccessToken returns it. */
        @JvmStatic
        fun setAccessToken(token: String?) = putString(KEY_ACCESS_TOKEN, token)

        @JvmStatic
        fun getRefreshToken(): String = getString(KEY_REFRESH_TOKEN)

        @JvmStatic
        fun setRefreshToken(token: String?) = putString(KEY_REFRESH_TOKEN, token)

        // ---- the device ----

        /** The device id sent to the server: the Wi-Fi MAC address or else the Android id. */
        @JvmStatic
        fun getMacId(): String = getString(KEY_MAC_ID)

        @JvmStatic
        fun setMacId(id: String?) = putString(KEY_MAC_ID, id)

        /** The device id; the same value as getMacId. */
        @JvmStatic
        fun getDeviceId(): String = getMacId()

        /** The device id; the same value as getMacId. */
        @JvmStatic
        fun getSerialNumber(): String = getMacId()

        @JvmStatic
        fun isNetworkConnected(): Boolean {
            val manager = Pref_Context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = manager?.activeNetworkInfo
            return info != null && info.isConnected
        }

        /** The active network: whether it is connected, its type (WIFI, MOBILE) and subtype (LTE ...). */
        @JvmStatic
        fun getNetworkInfoJson(): JSONObject {
            val json = JSONObject()
            val manager = Pref_Context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = manager?.activeNetworkInfo
            json.put("connected", info != null && info.isConnected)
            if (info != null) {
                json.put("type", info.typeName)
                json.put("subtype", info.subtypeName)
                json.put("roaming", info.isRoaming)
            }
            return json
        }

        /** The same as getNetworkInfoJson. */
        @JvmStatic
        fun getConnectionInfo(): JSONObject = getNetworkInfoJson()

        /** True while at least one of the app's activities is started. */
        @JvmStatic
        fun isAppInForeground(): Boolean = StartedActivityCounter.started > 0

        /**
         * Sends the package names of the apps the user installed (system apps left out) to the
         * server. Blocks until the server answers, so it runs off the main thread.
         */
        @JvmStatic
        fun pushInstalledApps() {
            try {
                val packages = Pref_Context.packageManager.getInstalledApplications(0)
                    .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
                    .map { it.packageName }
                ServiceGenerator.getApiService().saveApps(AppsPayload(packages)).execute()
            } catch (e: Exception) {
                ErrorReporter.logException(e)
            }
        }

        // ---- sound, music, vibration, notifications ----

        @JvmStatic
        fun isMusicEnabled(): Boolean = prefs().getBoolean(KEY_MUSIC, true)

        /**
         * Saves the music setting; with applyNow a music switched off also stops the background
         * music that is playing.
         */
        @JvmStatic
        fun applyMusicSetting(enabled: Boolean, applyNow: Boolean) {
            putBoolean(KEY_MUSIC, enabled)
            if (applyNow && !enabled) {
                BackgroundMusicManager.pause()
            }
        }

        /**
         * Saves the sound setting; with applyNow a sound switched off also stops the background
         * music, which plays only while sound is on.
         */
        @JvmStatic
        fun applySoundSetting(enabled: Boolean, applyNow: Boolean) {
            putBoolean(KEY_SOUND, enabled)
            if (applyNow && !enabled) {
                BackgroundMusicManager.pause()
            }
        }

        @JvmStatic
        fun applyVibrateSetting(enabled: Boolean) = putBoolean(KEY_VIBRATE, enabled)

        @JvmStatic
        fun isVibrateEnabled(): Boolean = prefs().getBoolean(KEY_VIBRATE, true)

        @JvmStatic
        fun isNotificationEnabled(): Boolean = prefs().getBoolean("notifications_enabled", true)

        @JvmStatic
        fun setNotificationEnabled(enabled: Boolean) = putBoolean("notifications_enabled", enabled)

        // ---- app state ----

        @JvmStatic
        fun isGameRated(): Boolean = prefs().getBoolean(KEY_GAME_RATED, false)

        @JvmStatic
        fun setGameRated(rated: Boolean) = putBoolean(KEY_GAME_RATED, rated)

        @JvmStatic
        fun isNewRelicEnabled(): Boolean = prefs().getBoolean(KEY_NEW_RELIC_ENABLED, false)

        @JvmStatic
        fun setNewRelicEnabled(enabled: Boolean) = putBoolean(KEY_NEW_RELIC_ENABLED, enabled)

        /** True until the lobby's assistant onboarding has been cleared. */
        @JvmStatic
        fun isMisariaFlowEnabled(): Boolean = prefs().getBoolean(KEY_MISARIA_FLOW_ENABLED, true)

        @JvmStatic
        fun setMisariaFlowEnabled(enabled: Boolean) = putBoolean(KEY_MISARIA_FLOW_ENABLED, enabled)

        /** Set when the onboarding video was watched to its end; then onboarding counts as done. */
        @JvmStatic
        fun setOnboardingVideoCompleted(completed: Boolean) = putBoolean(KEY_ONBOARDING_COMPLETED, completed)

        @JvmStatic
        fun isOnboardingCompleted(): Boolean = prefs().getBoolean(KEY_ONBOARDING_COMPLETED, false)

        @JvmStatic
        fun getOnboardingAttempts(): Int = prefs().getInt(KEY_ONBOARDING_ATTEMPTS, 0)

        @JvmStatic
        fun setOnboardingAttempts(attempts: Int) = prefs().edit().putInt(KEY_ONBOARDING_ATTEMPTS, attempts).apply()

        /** A challenge reward claim that is still to be sent (JSON). */
        @JvmStatic
        fun setPendingRewardClaim(claim: String?) = putString("pending_reward_claim", claim)

        /** The user and challenge whose reward screen was last shown, as JSON ({"uid","dcid"}). */
        @JvmStatic
        fun getClaimedChallengeReward(): String = getString(KEY_CLAIMED_CHALLENGE_REWARD, "{}")

        @JvmStatic
        fun setClaimedChallengeReward(json: String?) = putString(KEY_CLAIMED_CHALLENGE_REWARD, json)

        /** The quick checkout payment options saved from the last deposit (JSON). */
        @JvmStatic
        fun getQuickCheckoutOptions(): String = getString(KEY_QUICK_CHECKOUT_OPTIONS)

        @JvmStatic
        fun setQuickCheckoutOptions(json: String?) = putString(KEY_QUICK_CHECKOUT_OPTIONS, json)

        /** True while the install attribution still has to be sent to the server. */
        @JvmStatic
        fun isUserAttributionSynced(): Boolean = prefs().getBoolean(KEY_USER_ATTRIBUTION_SYNC, false)

        @JvmStatic
        fun setUserAttributionSyncToServer(pending: Boolean) = putBoolean(KEY_USER_ATTRIBUTION_SYNC, pending)

        /** The install attribution as "source%;%medium%;%campaign". */
        @JvmStatic
        fun getAdjustUserAttributes(): String = getString("adjust_user_attributes")
    }
}
