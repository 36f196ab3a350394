package app.speedtest

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

/**
 * Measures the upload rate to a speed test server: blocks of random bytes are posted to
 * [uploadUrl] one after the other for at most [TIMEOUT_S] seconds. [instantRate] follows the rate
 * so far and [finalRate] holds the rate of the whole run, both in Mbps; a failed run leaves
 * [finalRate] at 0.
 */
class UploadTask(private val uploadUrl: String?) : Thread() {
    /**
     * Rewritten after every accepted block; volatile, so another thread polling it sees the latest
     * value.
     */
    @Volatile var instantRate = 0.0
    @JvmField @Volatile var finalRate = 0.0
    @Volatile var finished = false

    val total: Double get() = finalRate

    fun currentRate(): Double = instantRate

    /**
     * BigDecimal(value) keeps the exact binary value, so HALF_UP rounds that value, e.g. 2.675 is
     * stored just below it and rounds to 2.67.
     */
    fun round(value: Double, places: Int): Double =
        BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()

    /**
     * Only rounds, e.g. average(3.14159, 2) is 3.14.
     */
    fun average(value: Double, places: Int): Double = round(value, places)

    override fun run() {
        // Made once and sent with every request: 256 KB per block.
        val block = Random.nextBytes(BLOCK_SIZE)
        var bytes = 0L
        val start = System.currentTimeMillis()
        try {
            // The deadline is only checked between blocks, so a run can last longer than 8 s by
            // one request, whose connect and read timeouts are 10 s each.
            while (System.currentTimeMillis() - start < TIMEOUT_S * 1000) {
                val connection = URL(uploadUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.doOutput = true
                connection.requestMethod = "POST"
                // Sends a Content-Length of the block size and streams the body instead of
                // buffering it.
                connection.setFixedLengthStreamingMode(block.size)
                try {
                    connection.outputStream.use { it.write(block) }
                    // A reply other than 200 ends the run, and that block is not counted.
                    if (connection.responseCode != 200) break
                    bytes += block.size
                    instantRate = DownloadTask.mbps(bytes, System.currentTimeMillis() - start)
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set after an exception too, from the blocks counted before it. It is written before
        // finished, so a thread that sees finished true also reads the final value.
        finalRate = DownloadTask.mbps(bytes, System.currentTimeMillis() - start)
        finished = true
    }

    companion object {
        private const val TIMEOUT_S = 8
        private const val BLOCK_SIZE = 256 * 1024
    }
}
