package app.speedtest

import java.net.HttpURLConnection
import java.net.URL
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Measures the download rate from a speed test server: the server's test images under [baseUrl]
 * are fetched one after the other for at most [TIMEOUT_S] seconds. [instantRate] follows the rate
 * so far and [finalRate] holds the rate of the whole run, both in Mbps; a failed run leaves
 * [finalRate] at 0.
 */
class DownloadTask(private val baseUrl: String?) : Thread() {
    @JvmField @Volatile var instantRate = 0.0
    @JvmField @Volatile var finalRate = 0.0
    @Volatile var finished = false

    val speed: Double get() = instantRate
    val total: Double get() = finalRate

    /**
     * BigDecimal(double) keeps the exact binary value, so a half step can round down: 2.675 to 2
     * places gives 2.67.
     */
    fun round(value: Double, places: Int): Double =
        BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()

    fun average(value: Double, places: Int): Double = round(value, places)

    override fun run() {
        // Bytes are counted across all files, so the rate covers the whole run.
        var bytes = 0L
        val start = System.currentTimeMillis()
        try {
            for (file in FILES) {
                val connection = URL(baseUrl + file).openConnection() as HttpURLConnection
                // Ten seconds for each connect and each read, so a stalled server can hold the run
                // past TIMEOUT_S.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                try {
                    // A file that does not answer 200 is skipped and the next one is tried.
                    if (connection.responseCode != 200) continue
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            bytes += read
                            instantRate = mbps(bytes, System.currentTimeMillis() - start)
                            // return@use leaves only the read loop; the check after the file then
                            // ends the run.
                            if (System.currentTimeMillis() - start >= TIMEOUT_S * 1000) return@use
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                if (System.currentTimeMillis() - start >= TIMEOUT_S * 1000) break
            }
        } catch (e: Exception) {
            // After an exception, the bytes read so far still count toward finalRate.
            e.printStackTrace()
        }
        // Example: 10,000,000 bytes in 8,000 ms is 80,000,000 bits / 8,000,000 µs = 10 Mbps.
        finalRate = mbps(bytes, System.currentTimeMillis() - start)
        // Set after finalRate, and both are volatile, so a reader that sees finished true also
        // sees the final rate.
        finished = true
    }

    companion object {
        /**
         * Checked after each read and after each file, so a run ends within one buffer of 8 s,
         * apart from the connection timeouts.
         */
        private const val TIMEOUT_S = 8
        private val FILES = listOf("random2000x2000.jpg", "random3000x3000.jpg", "random4000x4000.jpg")

        /** Bits per microsecond is megabits per second. */
        internal fun mbps(bytes: Long, millis: Long): Double =
            if (millis <= 0) 0.0 else bytes * 8.0 / (millis * 1000.0)
    }
}
