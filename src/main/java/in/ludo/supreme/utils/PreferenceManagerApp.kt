package `in`.ludo.supreme.utils

import android.content.Context
import android.content.SharedPreferences
import unnamed.ClickHelper

/**
 * The Application: holds the app's context and its settings, kept in SharedPreferences.
 */
class PreferenceManagerApp : CommonApplication() {

    override fun onCreate() {
        super.onCreate()
        Pref_Context = applicationContext
        ClickHelper.init(this)
    }

    companion object {
        const val PREFS = "ludo_prefs"
        const val KEY_SOUND = "sound"

        @JvmField
        var Pref_Context: Context? = null

        @JvmStatic
        fun getAppContext(): Context? = Pref_Context

        @JvmStatic
        fun prefs(): SharedPreferences = Pref_Context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        @JvmStatic
        fun isSoundEnabled(): Boolean = prefs().getBoolean(KEY_SOUND, true)
    }
}
