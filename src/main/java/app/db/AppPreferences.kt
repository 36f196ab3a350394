package app.db

import android.content.SharedPreferences

/**
 * The app's settings store (file "xtreamplayerPreference_helper"), bound in AppActivity.onCreate.
 * Callers read it as preferences, prefs, sharedPreferences or instance: one store under four names.
 */
object AppPreferences {
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var sharedPreferences: SharedPreferences? = null
    @JvmField var instance: SharedPreferences? = null
    @JvmField var editor: SharedPreferences.Editor? = null

    var preferences: SharedPreferences?
        get() = prefs
        set(value) {
            prefs = value
            sharedPreferences = value
            instance = value
        }

    @JvmStatic fun getInstance(): SharedPreferences? = prefs

    @JvmStatic fun getInstant(): SharedPreferences? = prefs
}
