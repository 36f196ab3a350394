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

    /**
     * Setting this binds all three names at once. Assigning prefs directly leaves
     * sharedPreferences and instance stale, and editor is never bound here.
     */
    var preferences: SharedPreferences?
        get() = prefs
        set(value) {
            prefs = value
            sharedPreferences = value
            instance = value
        }

    /**
     * getInstance and getInstant both read prefs only.
     */
    @JvmStatic fun getInstance(): SharedPreferences? = prefs

    @JvmStatic fun getInstant(): SharedPreferences? = prefs

    /** Live TV hidden in the settings ("hideLiveTv"): the import skips its live steps. */
    @JvmStatic fun isLiveHidden(): Boolean = prefs?.getBoolean("hideLiveTv", false) ?: false

    /* The import steps' status flags: "1" once a step is done, "0" until then. */
    @JvmStatic fun getSeriesCatStatus(): String = status("SeriesCatStatus")

    @JvmStatic fun getSeriesDataStatus(): String = status("SeriesDataStatus")

    @JvmStatic fun getLiveCatStatus(): String = status("liveCatStatus")

    @JvmStatic fun getLiveDataStatus(): String = status("liveDataStatus")

    @JvmStatic fun getBackdropDataStatus(): String = status("backdropDataStatus")

    /**
     * A missing key and an unbound store both give "0", so every import step reruns on a fresh
     * install.
     */
    private fun status(key: String): String = prefs?.getString(key, "0") ?: "0"
}
