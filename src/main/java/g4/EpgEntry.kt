package g4

import app.core.AppUtils
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel

/**
 * One programme cell of the EPG grid: the listing with its start and end in millis (external
 * XMLTV listings carry them already, short-EPG listings are parsed from their start/end strings).
 */
class EpgEntry(val listing: EpgListing, val key: EpgKey, val stream: StreamDataModel) {
    /** Short-EPG titles come Base64-encoded and are decoded as elsewhere; XMLTV titles are plain. */
    val title: String get() = if (listing.isExternalEpg) listing.title ?: "" else AppUtils.formatText(listing.title ?: "")
    /**
     * start and end are computed once, when the entry is built. title is a getter and is worked
     * out on every read.
     */
    val start: Long =
        if (listing.isExternalEpg) listing.externalStartTimeStamp else AppUtils.parseTime(listing.start)
    val end: Long =
        if (listing.isExternalEpg) listing.externalStopTimeStamp else AppUtils.parseTime(listing.end)

    /**
     * start counts and end does not: with start 1000 and end 2000, 1999 is on air and 2000 is not.
     */
    fun isOnAir(now: Long): Boolean = now in start until end
}
