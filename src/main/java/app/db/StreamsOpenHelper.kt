package app.db

import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * The streams database file ("streams.db") that FavouriteStore, DatabaseHelper,
 * CategoryRepository, StreamDatabase and ParentalControlDatabase all open: queries join its
 * tables (StreamQueries reads recent watches and favourites, categories are filtered by parental
 * locks), so they share one schema. Callers open `database` themselves and close it when done;
 * the helpers' own methods open and close it in the same way.
 */
abstract class StreamsOpenHelper(context: Context?) :
    SQLiteOpenHelper(appContext(context), DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * SQLiteOpenHelper hands out one cached connection per helper. When write() or readRows closes
     * it, a handle a caller took from the same helper is closed too.
     */
    @JvmField var database: SQLiteDatabase? = null

    /**
     * Creates every table that is missing. ImportActivity drops one stream table and calls this
     * to get it back empty.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (table in PLAIN_STREAM_TABLES) db.execSQL(StreamQueries.createTableSql(table))
        // Playlist streams are the stream columns plus the playlist they belong to. For example,
        // withColumns turns "CREATE TABLE t(a TEXT)" plus "x TEXT" into "CREATE TABLE t(a TEXT,x
        // TEXT)".
        db.execSQL(withColumns(StreamQueries.createTableSql("table_playlist_stream"), "playlist_category_id TEXT"))
        for (table in RECENT_TABLES) {
            // Recent watches add playback position, episode and season, which readStream maps to
            // progress, episodeId and seasonNumber.
            db.execSQL(withColumns(StreamQueries.createTableSql(table), "position TEXT,episode_id TEXT,season TEXT"))
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS table_categories(id INTEGER PRIMARY KEY,userid TEXT,category_id TEXT,category_name TEXT,category_type TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS table_playlist_categories(id INTEGER PRIMARY KEY,userid TEXT,category_id TEXT,category_name TEXT,category_type TEXT,stream_type TEXT)")
        // Holds each user's locked category ids. getCategories leaves these out when asked to hide
        // locked ones.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_parental_control(id INTEGER PRIMARY KEY,userid TEXT,category_id TEXT,category_name TEXT,category_type TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS table_parental_controls_password(id INTEGER PRIMARY KEY,userid TEXT,password TEXT)")
    }

    // Version 1 is the only schema so far.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** The signed-in profile; "-1" when none is stored, as in StreamQueries. */
    fun currentUserId(): String = AppPreferences.prefs?.getString("userId", "-1") ?: "-1"

    /** One stream row; columns a table lacks stay null. */
    fun readStream(cursor: Cursor): StreamDataModel {
        // text() gives null for a column the cursor lacks, so this one reader serves every stream
        // table and query.
        val model = StreamDataModel()
        // id goes through getColumnIndexOrThrow. A query that does not select id throws here, and
        // readRows returns only the rows before it.
        model.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
        // num is stored as text: "12" reads as 12, while "" or "12a" read as null.
        model.num = cursor.text("num")?.toIntOrNull()
        model.userId = cursor.text("userid")
        model.name = cursor.text("name")
        model.streamType = cursor.text("stream_type")
        model.streamId = cursor.text("stream_id")
        model.seriesId = cursor.text("series_id")
        model.lastModified = cursor.text("last_modified")
        model.streamIcon = cursor.text("stream_icon")
        model.added = cursor.text("added")
        model.categoryId = cursor.text("category_id")
        model.categoryName = cursor.text("category_name")
        model.containerExtension = cursor.text("container_extension")
        model.plot = cursor.text("plot")
        // The column is named casts.
        model.cast = cursor.text("casts")
        model.director = cursor.text("director")
        model.genre = cursor.text("genre")
        model.releaseDate = cursor.text("releaseDate")
        model.rating = cursor.text("rating")
        model.ratingBasedStar = cursor.text("rating_based_star")
        model.youtubeTrailer = cursor.text("youtube_trailer")
        model.actors = cursor.text("actors")
        model.cover = cursor.text("cover")
        model.coverBig = cursor.text("cover_big")
        model.movieImage = cursor.text("movie_image")
        model.backdropPath = cursor.text("backdrop_path")
        model.description = cursor.text("description")
        model.epgChannelId = cursor.text("epg_channel_id")
        model.tvArchive = cursor.text("tv_archive")
        model.duration = cursor.text("duration")
        model.playlistCategoryId = cursor.text("playlist_category_id")
        model.progress = cursor.text("position")
        model.episodeId = cursor.text("episode_id")?.toIntOrNull()
        model.seasonNumber = cursor.text("season")?.toIntOrNull()
        return model
    }

    /** The createTableSql columns of a stream (not id). */
    fun streamValues(model: StreamDataModel, userId: String?): ContentValues {
        // playlist_category_id, position, episode_id and season are not set here; insertStreams
        // adds playlist_category_id itself.
        val values = ContentValues()
        // num goes back to text, and a null num stays SQL NULL.
        values.put("num", model.num?.toString())
        values.put("userid", userId)
        values.put("name", model.name)
        values.put("stream_type", model.streamType)
        values.put("stream_id", model.streamId)
        values.put("series_id", model.seriesId)
        values.put("last_modified", model.lastModified)
        values.put("stream_icon", model.streamIcon)
        values.put("added", model.added)
        values.put("category_id", model.categoryId)
        values.put("category_name", model.categoryName)
        values.put("container_extension", model.containerExtension)
        values.put("plot", model.plot)
        values.put("casts", model.cast)
        values.put("director", model.director)
        values.put("genre", model.genre)
        values.put("releaseDate", model.releaseDate)
        values.put("rating", model.rating)
        values.put("rating_based_star", model.ratingBasedStar)
        values.put("youtube_trailer", model.youtubeTrailer)
        values.put("actors", model.actors)
        values.put("cover", model.cover)
        values.put("cover_big", model.coverBig)
        values.put("movie_image", model.movieImage)
        values.put("backdrop_path", model.backdropPath)
        values.put("description", model.description)
        values.put("epg_channel_id", model.epgChannelId)
        values.put("tv_archive", model.tvArchive)
        values.put("duration", model.duration)
        return values
    }

    fun readCategory(cursor: Cursor): CategoryModel {
        val category = CategoryModel()
        category.categoryId = cursor.text("category_id")
        category.categoryName = cursor.text("category_name")
        category.categoryType = cursor.text("category_type")
        category.streamType = cursor.text("stream_type")
        // CategoryModel.userId is non-null, so a NULL column reads as "".
        category.userId = cursor.text("userid") ?: ""
        return category
    }

    /**
     * Categories of [type]: for "playlist_category" the user's playlists holding [streamType]
     * (all of them for "all" or null), otherwise the provider categories of that type. With
     * [hideLocked], categories under parental control for this user are left out (never a
     * playlist). Order follows the "<type>_category" sort code: "1" newest first, "2"/"3" by
     * name, else as imported.
     */
    fun getCategories(type: String, streamType: String?, hideLocked: Boolean): ArrayList<CategoryModel> {
        // The drawer's Playlist tab asks for type "playlist": all of the user's playlists.
        if (type == "playlist") return getCategories("playlist_category", "all", hideLocked)
        val userId = currentUserId()
        val args = ArrayList<String>()
        val sql = StringBuilder()
        if (type == "playlist_category") {
            sql.append("SELECT * FROM table_playlist_categories WHERE userid=?")
            args.add(userId)
            // "all" and null both mean every playlist of the user.
            if (streamType != null && streamType != "all") {
                sql.append(" AND stream_type=?")
                args.add(streamType)
            }
        } else {
            sql.append("SELECT * FROM table_categories WHERE category_type=?")
            args.add(type)
        }
        // Playlists are the user's own and are never hidden by parental locks.
        if (hideLocked && type != "playlist_category") {
            // NOT IN drops a category whose category_id is NULL. A NULL id among this user's locks
            // makes NOT IN match no row at all.
            sql.append(" AND category_id NOT IN (SELECT category_id FROM table_parental_control WHERE userid=?)")
            args.add(userId)
        }
        // For example, "live" reads the sort code stored under "live_category"; playlists use
        // "playlist_category" unchanged.
        val sortKey = if (type == "playlist_category") type else type + "_category"
        sql.append(
            when (StreamQueries.getSortOrder(sortKey)) {
                "1" -> " ORDER BY id DESC"
                "2" -> " ORDER BY category_name ASC"
                "3" -> " ORDER BY category_name DESC"
                else -> " ORDER BY id ASC"
            }
        )
        return readRows(sql.toString(), args.toTypedArray()) { readCategory(it) }
    }

    /**
     * Streams of a category through StreamQueries.buildSortedQuery. Category "-2" (uncategorised,
     * which the builder does not know) lists the streams of [type] whose category is empty or not
     * among the imported categories of that type.
     */
    fun getStreams(categoryId: String?, type: String, streamType: String?): ArrayList<StreamDataModel> {
        // "-2" is special only for the catalogue types. For any other type it is passed to the
        // builder unchanged.
        if (categoryId == "-2" && type in listOf("live", "movie", "series")) {
            return readStreams(
                "SELECT * FROM " + StreamQueries.getTableName(type) + " WHERE " + UNCATEGORISED,
                arrayOf(type)
            )
        }
        return readStreams(StreamQueries.buildSortedQuery(categoryId, type, streamType))
    }

    /** Counts what getStreams lists, for StreamQueries.buildCountQuery's types. */
    fun countStreams(categoryId: String?, type: String, streamType: String): Int {
        if (categoryId == "-2" && type in listOf("live", "movie", "series")) {
            return readLong(
                "SELECT COUNT(*) FROM " + StreamQueries.getTableName(type) + " WHERE " + UNCATEGORISED,
                arrayOf(type)
            ).toInt()
        }
        // No bind args are passed, so the built SQL must carry no '?' placeholders.
        return readLong(StreamQueries.buildCountQuery(categoryId, type, streamType), null).toInt()
    }

    protected fun readStreams(sql: String, args: Array<String>? = null): ArrayList<StreamDataModel> =
        readRows(sql, args) { readStream(it) }

    /** First column of the first row as a number (COUNT(*) and the like); 0 on failure. */
    protected fun readLong(sql: String, args: Array<String>?): Long =
        readRows(sql, args) { it.getLong(0) }.firstOrNull() ?: 0L

    /** Runs writes on a writable handle and closes it; errors are printed and give 0. */
    protected fun <T : Number> write(block: (SQLiteDatabase) -> T): Long {
        // T is any Number, so a block may end on delete's Int or insertAll's Long count.
        return try {
            database = writableDatabase
            database?.let { block(it).toLong() } ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        } finally {
            // Closed even after a failure, so every write opens its own handle.
            database?.close()
        }
    }

    companion object {
        const val DATABASE_NAME = "streams.db"
        /**
         * onUpgrade does nothing, so a higher version alone leaves existing files on the version 1
         * tables.
         */
        const val DATABASE_VERSION = 1
        private val PLAIN_STREAM_TABLES = listOf(
            "table_live_stream", "table_movies_stream", "table_series_stream", "table_favorite", "table_back_drop"
        )
        val RECENT_TABLES = listOf("table_recent_watches", "table_series_recent_watch")

        /**
         * These are bare ORs, so anything ANDed onto this clause must wrap it in parentheses. The
         * one ? is the stream type, matched against category_type, e.g. "live".
         */
        private const val UNCATEGORISED =
            "category_id IS NULL OR category_id='' OR category_id NOT IN (SELECT category_id FROM table_categories WHERE category_type=?)"

        // Adds columns to a createTableSql statement (it ends with ")").
        private fun withColumns(createSql: String, columns: String): String =
            createSql.removeSuffix(")") + "," + columns + ")"

        private fun Cursor.text(column: String): String? {
            // getColumnIndex is -1 for a column the cursor does not have.
            val index = getColumnIndex(column)
            // SQL NULL reads as null rather than "".
            return if (index >= 0 && !isNull(index)) getString(index) else null
        }
    }
}

/**
 * Runs a read on a fresh handle of this helper and closes it; a failed read gives what was read so
 * far. The stores' own read members go through it.
 */
internal fun <T> SQLiteOpenHelper.readRows(sql: String, args: Array<String>?, row: (Cursor) -> T): ArrayList<T> {
    val result = ArrayList<T>()
    var database: SQLiteDatabase? = null
    var cursor: Cursor? = null
    try {
        database = readableDatabase
        cursor = database.rawQuery(sql, args)
        // An empty result leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                result.add(row(cursor))
            } while (cursor.moveToNext())
        }
    } catch (e: Exception) {
        // Errors are printed, not thrown, so callers cannot tell a failed read from a short one.
        e.printStackTrace()
    } finally {
        cursor?.close()
        // This closes the helper's shared connection, as write does.
        database?.close()
    }
    return result
}

/**
 * The application context of [context], or the app's when a caller has none (a detached fragment)
 * or is not attached yet (an activity's field initialiser, e.g. ImportM3uActivity's store).
 */
internal fun appContext(context: Context?): Context =
    (context?.takeUnless { it is ContextWrapper && it.baseContext == null } ?: AppActivity.appContext).applicationContext
