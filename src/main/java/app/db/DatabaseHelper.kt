package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Watch history and resume positions in the streams database. table_recent_watches holds the
 * streams a user played (movies and live keyed by stream_id; a series by series_id, with the last
 * episode and season); table_series_recent_watch holds episode positions keyed by episode_id.
 * The two players call the same operations by different names (exists/containsRecentWatch,
 * saveStream/addRecentWatch, ...): each pair is one body.
 */
class DatabaseHelper(context: Context?) : StreamsOpenHelper(context) {

    companion object {
        private var helper: DatabaseHelper? = null

        /**
         * Created on first use with the application context and shared by both players.
         */
        @JvmStatic
        fun getInstance(): DatabaseHelper =
            helper ?: DatabaseHelper(AppActivity.appContext).also { helper = it }

        @JvmStatic
        fun instance(): DatabaseHelper = getInstance()
    }

    /** The open handle under the names callers use for it. */
    var db: SQLiteDatabase?
        get() = database
        set(value) { database = value }
    /**
     * db and sqLiteDatabase both read and write database, so setting one changes the other.
     */
    var sqLiteDatabase: SQLiteDatabase?
        get() = database
        set(value) { database = value }

    fun closeDatabase() {
        // Closes the handle that db and sqLiteDatabase both return.
        database?.close()
    }

    fun readStreamData(cursor: Cursor): StreamDataModel = readStream(cursor)
    fun toStreamModel(cursor: Cursor): StreamDataModel = readStream(cursor)

    // A series row is keyed by its series id; anything else by its stream id.
    private fun keyColumn(type: String?) = if (type == "series") "series_id" else "stream_id"

    /** Whether the user has a history row for this id ("series": a series id). */
    fun exists(id: String?, type: String?): Boolean {
        // A null id never matches a row.
        if (id == null) return false
        return readLong(
            "SELECT COUNT(*) FROM table_recent_watches WHERE userid=? AND " + keyColumn(type) + "=?",
            arrayOf(currentUserId(), id)
        ) > 0
    }

    fun containsRecentWatch(id: String?, type: String?): Boolean = exists(id, type)

    /**
     * Adds a stream to the history as "movie" (keyed by stream id) or "series" (keyed by series
     * id), replacing an older row with the same key, newest last.
     */
    fun saveStream(stream: StreamDataModel, kind: String): Long {
        val userId = currentUserId()
        val column = keyColumn(kind)
        // A missing id becomes "", so the delete below drops only rows whose key is also "".
        val key = (if (kind == "series") stream.seriesId else stream.streamId) ?: ""
        val values = streamValues(stream, userId)
        // A stream with its own type keeps it, and getStreamsByType lists it under that type
        // rather than kind.
        if (stream.streamType == null) values.put("stream_type", kind)
        values.put("position", stream.progress)
        values.put("episode_id", stream.episodeId?.toString())
        values.put("season", stream.seasonNumber?.toString())
        // Deleting first gives the stream the newest id, so getStreamsByType lists it first.
        return write { db ->
            db.delete("table_recent_watches", "userid=? AND $column=?", arrayOf(userId, key))
            db.insert("table_recent_watches", null, values)
        }
    }

    fun addRecentWatch(stream: StreamDataModel, kind: String): Long = saveStream(stream, kind)

    /**
     * Only existing rows change; a stream never saved through saveStream gets no position here.
     */
    fun updateStreamProgress(streamId: String?, position: Long): Long {
        val values = ContentValues()
        // The position is stored as text; getStreamProgress parses it back, so "90500" reads as
        // 90500 ms.
        values.put("position", position.toString())
        return write { db ->
            db.update("table_recent_watches", values, "userid=? AND stream_id=?", arrayOf(currentUserId(), streamId ?: ""))
        }
    }

    fun updateStreamPosition(streamId: String?, position: Long): Long = updateStreamProgress(streamId, position)

    /** Saved position in ms of a stream; 0 when there is none. */
    fun getStreamProgress(streamId: String?): Long =
        readRows(
            "SELECT position FROM table_recent_watches WHERE userid=? AND stream_id=? ORDER BY id DESC LIMIT 1",
            arrayOf(currentUserId(), streamId ?: "")
        ) { it.getString(0)?.toLongOrNull() ?: 0L }.firstOrNull() ?: 0L

    fun getStreamPosition(streamId: String?): Long = getStreamProgress(streamId)

    /** A finished stream leaves the history, so it is not offered for resuming. */
    fun markStreamWatched(streamId: String?, contentType: String?): Long = write { db ->
        db.delete("table_recent_watches", "userid=? AND stream_id=?", arrayOf(currentUserId(), streamId ?: ""))
    }

    /**
     * Removing from the history and marking a stream finished are the same delete.
     */
    fun removeRecentWatch(streamId: String?, contentType: String?): Long = markStreamWatched(streamId, contentType)

    /** Removes one history row; series lists pass a series id. */
    fun removeStream(id: String?, categoryType: String?): Long {
        // "recent_watch_series" is a series list's category type, so it also keys on series_id.
        val column = if (categoryType == "series" || categoryType == "recent_watch_series") "series_id" else "stream_id"
        return write { db ->
            db.delete("table_recent_watches", "userid=? AND $column=?", arrayOf(currentUserId(), id ?: ""))
        }
    }

    /** The series row remembers which episode and season were watched last. */
    fun updateSeriesProgress(episodeId: Int, season: Int, seriesId: String?): Long {
        // Only the series row in table_recent_watches changes; episode positions live in the other
        // table.
        val values = ContentValues()
        values.put("episode_id", episodeId.toString())
        values.put("season", season.toString())
        return write { db ->
            db.update("table_recent_watches", values, "userid=? AND series_id=?", arrayOf(currentUserId(), seriesId ?: ""))
        }
    }

    fun updateSeriesEpisode(episodeId: Int, season: Int, seriesId: String?): Long =
        updateSeriesProgress(episodeId, season, seriesId)

    /**
     * A null episode id never matches a row.
     */
    fun episodeExists(episodeId: Int?): Boolean {
        if (episodeId == null) return false
        return readLong(
            "SELECT COUNT(*) FROM table_series_recent_watch WHERE userid=? AND episode_id=?",
            arrayOf(currentUserId(), episodeId.toString())
        ) > 0
    }

    fun containsEpisode(episodeId: Int?): Boolean = episodeExists(episodeId)

    /** Stores an episode with its position (replacing an older row of the same episode). */
    fun saveEpisode(episode: EpisodeSeasonModel): Long {
        val userId = currentUserId()
        val values = ContentValues()
        values.put("userid", userId)
        values.put("stream_type", "series")
        // stream_id and episode_id both hold the episode id, so lookups by either column find the
        // row.
        values.put("stream_id", episode.id?.toString())
        values.put("episode_id", episode.id?.toString())
        values.put("season", episode.season?.toString())
        // The title is preferred; name is used only when title is null.
        values.put("name", episode.title ?: episode.name)
        values.put("category_id", episode.categoryId)
        values.put("added", episode.added)
        values.put("container_extension", episode.containerExtension)
        values.put("movie_image", episode.movieImage)
        values.put("plot", episode.plot)
        values.put("releaseDate", episode.releaseDate)
        values.put("rating", episode.rating)
        values.put("duration", episode.duration)
        values.put("position", episode.progress.toString())
        return write { db ->
            db.delete("table_series_recent_watch", "userid=? AND episode_id=?", arrayOf(userId, episode.id?.toString() ?: ""))
            db.insert("table_series_recent_watch", null, values)
        }
    }

    fun addEpisode(episode: EpisodeSeasonModel): Long = saveEpisode(episode)

    fun updateEpisodeProgress(episodeId: Int?, position: Long): Long {
        val values = ContentValues()
        values.put("position", position.toString())
        return write { db ->
            db.update("table_series_recent_watch", values, "userid=? AND episode_id=?", arrayOf(currentUserId(), episodeId?.toString() ?: ""))
        }
    }

    fun updateEpisodePosition(episodeId: Int?, position: Long): Long = updateEpisodeProgress(episodeId, position)

    /**
     * Gives 0 when there is no row or the stored text is not a number.
     */
    fun getEpisodeProgress(episodeId: Int?): Long =
        readRows(
            "SELECT position FROM table_series_recent_watch WHERE userid=? AND episode_id=? ORDER BY id DESC LIMIT 1",
            arrayOf(currentUserId(), episodeId?.toString() ?: "")
        ) { it.getString(0)?.toLongOrNull() ?: 0L }.firstOrNull() ?: 0L

    fun getEpisodePosition(episodeId: Int?): Long = getEpisodeProgress(episodeId)

    /** The user's history of one stream type, newest first (the "-4" category). */
    fun getStreamsByType(type: String): ArrayList<StreamDataModel> =
        readStreams(
            "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC",
            arrayOf(currentUserId(), type)
        )

    /**
     * Deletes the current user's history: every type for "all", else that stream type (a series
     * history takes its episode positions with it).
     */
    fun clearData(type: String): Long {
        val userId = currentUserId()
        return write { db ->
            if (type == "all") {
                // Every table in RECENT_TABLES loses this user's rows; other users' rows stay.
                for (table in RECENT_TABLES) db.delete(table, "userid=?", arrayOf(userId))
            } else {
                db.delete("table_recent_watches", "userid=? AND stream_type=?", arrayOf(userId, type))
                // Only "series" also clears episode positions; other types leave
                // table_series_recent_watch alone.
                if (type == "series") db.delete("table_series_recent_watch", "userid=?", arrayOf(userId))
            }
            // Always returns 0, whatever number of rows was deleted.
            0
        }
    }

    fun deleteItem(type: String): Long = clearData(type)

    /** Before a restore: the history tables are dropped and made again empty. */
    fun reload(): Long = write { db ->
        for (table in RECENT_TABLES) db.execSQL("DROP TABLE IF EXISTS $table")
        // onCreate runs on the open database to create the dropped tables again.
        onCreate(db)
        0
    }
}
