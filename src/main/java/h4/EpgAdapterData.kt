package h4

import g4.EpgEntry
import g4.EpgKey

/**
 * What the EPG grid draws: its channels in map order, each with its programmes sorted by start.
 */
class EpgAdapterData(data: Map<EpgKey, List<EpgEntry>>?) {
    /**
     * Channels follow the map's key iteration order.
     */
    private val channels: List<EpgKey> = data?.keys?.toList() ?: emptyList()
    /**
     * Every key must have a non-null list, or this throws. A null map gives no keys, so data!!
     * never runs.
     */
    private val entries: List<List<EpgEntry>> = channels.map { key -> data!![key]!!.sortedBy { it.start } }

    val channelCount: Int get() = channels.size

    fun getChannel(index: Int): EpgKey = channels[index]

    fun getEntries(channelIndex: Int): List<EpgEntry> = entries[channelIndex]

    fun hasData(): Boolean = channels.isNotEmpty()
}
