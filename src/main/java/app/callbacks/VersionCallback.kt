package app.callbacks

/** Result of the app version check. */
interface VersionCallback {
    /**
     * version is passed either way, including when no update is available.
     */
    fun onUpdateChecked(updateAvailable: Boolean, version: String)
}
