package helpers

import com.velbevel.devplayer.activities.AppActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * The update check run by AppUpdateActivity: reads the version the app store lists for this
 * package (the page AppUtils.launchUpdate opens) and returns it when it differs from the installed
 * version. An empty string means no update; a page that cannot be read throws, so the observer's
 * error path takes a failed check.
 */
class UpdateCheckCallable : Callable<String> {

    override fun call(): String {
        // appContext must already be set when the check runs.
        val context = AppActivity.appContext
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val connection = URL(System.getProperty("vultureplay.store", STORE_URL) + context.packageName + "&hl=en").openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        val page = try {
            // A non-200 page throws, so it reaches the error path instead of reading as "no
            // update".
            if (connection.responseCode != 200) throw IOException("store page: HTTP ${connection.responseCode}")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        // The first match counts: [[["2.4.1"]] gives "2.4.1". A version needs at least two
        // dot-separated parts, so a lone "7" never matches.
        val listed = VERSION.find(page)?.groupValues?.get(1) ?: throw IOException("store page: no version")
        // The versions are compared as text, so any difference counts as an update, including a
        // listed version older than the installed one. A null versionName always differs.
        return if (listed == installed) "" else listed
    }

    companion object {
        @JvmField val INSTANCE = UpdateCheckCallable()
        // The system property "vultureplay.store" points the check at another server (tests: this machine)
        private const val STORE_URL = "https://play.google.com/store/apps/details?id="
        // The store page embeds the current version as [[["1.2.3"]]
        private val VERSION = Regex("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"]]")
    }
}
