package app.speedtest

/**
 * Pings [host] [count] times with the system ping tool. [currentPing] follows each reply's round
 * trip (ms); [finalPing] is the average reported at the end, and stays 0 when ping fails.
 */
class PingTask(private val host: String, private val count: Int) : Thread() {
    @JvmField @Volatile var currentPing = 0.0
    @JvmField @Volatile var finalPing = 0.0
    @Volatile var finished = false

    /** The average round trip; 0 means the ping failed. */
    val averagePing: Double get() = finalPing

    override fun run() {
        try {
            // -c sets the number of echo requests, and ping exits after sending them.
            val process = ProcessBuilder("ping", "-c", count.toString(), host)
                .redirectErrorStream(true)
                .start()
            process.inputStream.bufferedReader().useLines { lines ->
                for (line in lines) {
                    // A reply line without time= leaves currentPing at the last reply's value.
                    if (line.contains("icmp_seq")) {
                        // "64 bytes from ...: icmp_seq=1 ttl=57 time=12.3 ms"
                        line.substringAfter("time=", "").substringBefore(" ").toDoubleOrNull()
                            ?.let { currentPing = it }
                    } else if (line.startsWith("rtt ") || line.startsWith("round-trip")) {
                        // "rtt min/avg/max/mdev = 11.9/12.4/13.0/0.4 ms": the second value
                        line.substringAfter("= ", "").split("/").getOrNull(1)?.toDoubleOrNull()
                            ?.let { finalPing = it }
                    }
                }
            }
            // The output has already been read to its end, so this only collects ping's exit.
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also set after a failure; finalPing then stays 0 unless the summary line was read.
        finished = true
    }
}
