package helpers

import com.velbevel.devplayer.activities.AppActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * The update check run by AppUpdateActivity: reads the version the app store lists for this
 * package (the page AppUtils.launchUpdate opens) and returns it when it differs from the installed
 * version. An empty string means no update, including when the page cannot be read.
 */
class UpdateCheckCallable : Callable<String> {

    override fun call(): String {
        return try {
            val context = AppActivity.appContext
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            val connection = URL(STORE_URL + context.packageName + "&hl=en").openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            val page = try {
                if (connection.responseCode != 200) return ""
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val listed = VERSION.find(page)?.groupValues?.get(1) ?: return ""
            if (listed == installed) "" else listed
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        @JvmField val INSTANCE = UpdateCheckCallable()
        private const val STORE_URL = "https://play.google.com/store/apps/details?id="
        // The store page embeds the current version as [[["1.2.3"]]
        private val VERSION = Regex("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"]]")
    }
}
