/*
 * Looks up a stream's programme rows in the local EPG database by channel id and finds the first
 * row whose start and stop span the current time, shifted by AppUtils.getTimeOffsetMillis. It
 * returns that row and the rows after it in query order, up to a limit. Rows are first read into
 * EpgProgram objects. Only the chosen rows get parsed millisecond times and are mapped through
 * toEpgListing.
 */
package app.core

import android.database.Cursor
import app.db.EpgDatabaseManager
import app.model.EpgProgram
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import org.joda.time.LocalDateTime

/**
 * Reads a stream's programmes from the local EPG database and builds listings
 * starting with the programme that is currently on air.
 */
object EpgLoader {

    /** Maps an [EpgProgram] row from the external-EPG cache into an [EpgListing]. */
    @JvmStatic
    fun EpgProgram.toEpgListing(): EpgListing = EpgListing().apply {
        // The this@toEpgListing label reads the source programme, because a bare name inside apply
        // would resolve to the new EpgListing. The programme's stop becomes the listing's end.
        start = this@toEpgListing.start
        end = this@toEpgListing.stop
        externalStartTimeStamp = this@toEpgListing.externalStart
        externalStopTimeStamp = this@toEpgListing.externalStop
        isExternalEpg = true
        title = this@toEpgListing.title
        description = this@toEpgListing.description
    }

    /**
     * Returns an empty list for a null model or when no row covers the current time. A limit of
     * zero or below still yields the on-air programme. Example with limit 3 and rows A, B, C, D
     * where B is on air: the result is B, C, D.
     */
    @JvmStatic
    fun getEpgListings(streamDataModel: StreamDataModel?, limit: Int): ArrayList<EpgListing> {
        val epgListings = ArrayList<EpgListing>()
        val model = streamDataModel ?: return epgListings
        // Falls back to the stream id when the model has no EPG channel id, and a null id is
        // queried as an empty string.
        val channelId = if (model.epgChannelId.isNullOrEmpty()) model.streamId else model.epgChannelId
        val dbHelper = EpgDatabaseManager.getInstance()
        val filteredList = ArrayList<EpgProgram>()
        val selectQuery = "SELECT * FROM epg WHERE channel_id=?"
        var cursor: Cursor? = null
        try {
            // The query goes through dbHelper.database, so the readable database must be stored
            // there first.
            dbHelper.database = dbHelper.readableDatabase
            cursor = dbHelper.database?.rawQuery(selectQuery, arrayOf(channelId ?: ""))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val program = EpgProgram()
                    program.title = cursor.getString(cursor.getColumnIndex("title"))
                    program.start = cursor.getString(cursor.getColumnIndex("start"))
                    program.stop = cursor.getString(cursor.getColumnIndex("stop"))
                    program.description = cursor.getString(cursor.getColumnIndex("description"))
                    program.channelId = cursor.getString(cursor.getColumnIndex("channel_id"))
                    filteredList.add(program)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // Rows read before a failure are kept and still searched below.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        if (filteredList.isNotEmpty()) {
            var index = 0
            for (epg in filteredList) {
                val startTime = AppUtils.parseTimeMillis(epg.start)
                val stopTime = AppUtils.parseTimeMillis(epg.stop)
                val now = LocalDateTime.now().toDateTime().millis
                val offsetMillis = now + AppUtils.getTimeOffsetMillis()
                // Both ends are inclusive, so a programme starting exactly at the shifted time
                // counts as on air.
                if (startTime <= offsetMillis && stopTime >= offsetMillis) {
                    epg.externalStart = startTime
                    epg.externalStop = stopTime
                    epgListings.add(epg.toEpgListing())
                    if (limit <= 1) return epgListings
                    // If the remaining rows run out before the limit, the outer scan carries on
                    // from the next row.
                    for (i in index + 1 until filteredList.size) {
                        val epgInner = filteredList[i]
                        epgInner.externalStart = AppUtils.parseTimeMillis(epgInner.start)
                        epgInner.externalStop = AppUtils.parseTimeMillis(epgInner.stop)
                        epgListings.add(epgInner.toEpgListing())
                        if (epgListings.size >= limit) return epgListings
                    }
                }
                index++
            }
        }
        return epgListings
    }
}
