package app.prefs

import android.content.SharedPreferences

/**
 * The local media browser's settings (file "MyPref"), bound in AppActivity.onCreate.
 */
object AppPrefs {
    /**
     * Null until AppActivity.onCreate binds it, so callers check for null and fall back.
     */
    @JvmField var prefs: SharedPreferences? = null
    @JvmField var editor: SharedPreferences.Editor? = null

    /**
     * Another name for prefs, backed by the same field.
     */
    var preferences: SharedPreferences?
        get() = prefs
        set(value) {
            prefs = value
        }
}
