package app.db

import android.content.SharedPreferences

/**
 * The logged-in account (file "xtreamplayerPreference"), bound in AppActivity.onCreate.
 * preferences, prefs and sharedPreferences are one store under the names its callers use.
 */
object LoginPreferences {
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var sharedPreferences: SharedPreferences? = null
    @JvmField var editor: SharedPreferences.Editor? = null

    var preferences: SharedPreferences?
        get() = prefs
        set(value) {
            prefs = value
            sharedPreferences = value
        }
}
