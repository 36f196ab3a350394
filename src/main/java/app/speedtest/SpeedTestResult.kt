package app.speedtest

import app.db.AppPreferences
import java.net.HttpURLConnection
import java.net.URL

/**
 * Looks up the speed test hosts on a background thread: the client's own position from the
 * speed test configuration, then the list of test servers, both under the address of the
 * "speedtest_url" setting (default [DEFAULT_URL], the speed-test stand-in on this machine). Each
 * server is kept under its index in [serverUrls] (its upload URL) and [serverInfo] (lat, lon,
 * name, country, cc, sponsor, host).
 * [finished] turns true once both lists are read; it stays false when a lookup fails.
 */
class SpeedTestResult : Thread() {
    /**
     * Keys run 0, 1, 2… in file order; a server without a url takes no index, so the next server
     * gets it.
     */
    val serverUrls = HashMap<Int, String>()
    /**
     * These maps are filled on this thread, so a reader should look at them only after finished is
     * true.
     */
    val serverInfo = HashMap<Int, List<String>>()
    @Volatile var latitude = 0.0
    @Volatile var longitude = 0.0
    @Volatile var finished = false

    override fun run() {
        try {
            // A missing setting or unbound prefs fall back to DEFAULT_URL; the base must end in
            // "/" because the paths are appended directly.
            val base = AppPreferences.prefs?.getString("speedtest_url", DEFAULT_URL) ?: DEFAULT_URL
            val config = read(base + CONFIG_PATH) ?: return
            val client = elements(config, "client").firstOrNull() ?: return
            // Without a numeric lat or lon the run stops and finished stays false.
            latitude = client["lat"]?.toDoubleOrNull() ?: return
            longitude = client["lon"]?.toDoubleOrNull() ?: return

            val servers = read(base + SERVERS_PATH) ?: return
            var count = 0
            // elements needs whitespace after the tag name, so the enclosing servers element does
            // not count as a server.
            for (server in elements(servers, "server")) {
                val url = server["url"] ?: continue
                serverUrls[count] = url
                // A missing attribute becomes "", so every entry has seven fields in this order.
                serverInfo[count] = listOf("lat", "lon", "name", "country", "cc", "sponsor", "host")
                    .map { server[it] ?: "" }
                count++
            }
            // Stays false after every early return and after an exception.
            finished = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The body of a GET, or null for any answer but 200. */
    private fun read(address: String): String? {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        return try {
            if (connection.responseCode != 200) null
            else connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** The attributes of every `<tag .../>` element of the XML text. */
    private fun elements(xml: String, tag: String): List<Map<String, String>> =
        Regex("<$tag\\s([^>]*)>").findAll(xml).map { element ->
            ATTRIBUTE.findAll(element.groupValues[1]).associate { it.groupValues[1] to it.groupValues[2] }
        }.toList()

    companion object {
        const val DEFAULT_URL = "http://127.0.0.1:8080/speedtest/"
        private const val CONFIG_PATH = "speedtest-config.php"
        private const val SERVERS_PATH = "speedtest-servers-static.php"
        // 15 s for each connect and each read.
        private const val TIMEOUT_MS = 15000
        // Only double-quoted values are read: `<client lat="52.1" lon="4.3"/>` gives lat=52.1 and
        // lon=4.3.
        private val ATTRIBUTE = Regex("([A-Za-z_]+)=\"([^\"]*)\"")
    }
}
