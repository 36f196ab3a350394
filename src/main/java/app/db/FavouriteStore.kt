package app.db

import android.content.ContentValues
import android.content.Context
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * The imported catalogue (live, movies, series, backdrops, categories) and the user's own lists
 * (favourites, playlists) in the streams database. Reads go through StreamQueries' builders.
 * Callers name one operation several ways (isFavourite/checkFavourite/containsStream/isInList,
 * insertStreams/insert/saveStreams, getStreams/getStreamList/...): those are one body each.
 */
class FavouriteStore(context: Context?) : StreamsOpenHelper(context) {

    companion object {
        private var instance: FavouriteStore? = null

        /**
         * Built once from the app context on first call and kept for the rest of the process.
         */
        @JvmStatic
        fun getInstance(): FavouriteStore =
            instance ?: FavouriteStore(AppActivity.appContext).also { instance = it }
    }

    /**
     * Whether the user already has this stream in "favourite" (or "playlist"). Series are keyed by
     * series_id, everything else by stream_id, as removeFromFavourites deletes them.
     */
    /** Drops the handle a caller left open, so the next read sees the file as it is now. */
    fun refresh() {
        database?.close()
        database = null
    }

    /**
     * Scoped to the current user. A series without series_id, or another stream without stream_id,
     * counts as absent. Duplicate rows still give true.
     */
    fun isFavourite(model: StreamDataModel?, type: String): Boolean {
        if (model == null) return false
        val series = model.streamType == "series"
        val column = if (series) "series_id" else "stream_id"
        val key = (if (series) model.seriesId else model.streamId) ?: return false
        val table = StreamQueries.getTableName(type)
        return readLong("SELECT COUNT(*) FROM $table WHERE $column=? AND userid=?", arrayOf(key, currentUserId())) > 0
    }

    fun checkFavourite(model: StreamDataModel?, type: String): Boolean = isFavourite(model, type)
    fun containsStream(model: StreamDataModel?, type: String): Boolean = isFavourite(model, type)
    fun isInList(model: StreamDataModel?, type: String): Boolean = isFavourite(model, type)

    /**
     * Stores streams in the table of [type] ("live", "movie", "series", "backdrop", "favourite",
     * "playlist") in one transaction and returns how many rows went in. Rows get the current
     * userId unless [fromBackup] is set and the row carries its own. Catalogue rows without a
     * stream_type (get_series sends none) take the type they are stored under; playlist rows keep
     * the playlist they were added to in playlist_category_id (the caller puts it in categoryId).
     */
    @JvmOverloads
    fun insertStreams(list: ArrayList<StreamDataModel>?, type: String, fromBackup: Boolean = false): Long {
        // Null or empty input returns 0 without opening the database.
        if (list.isNullOrEmpty()) return 0
        val table = StreamQueries.getTableName(type)
        val userId = currentUserId()
        // A backup row keeps its own userid only when it is non-empty. Otherwise the row goes to
        // the current profile.
        return insertAll(table, list) { model ->
            val values = streamValues(model, if (fromBackup && !model.userId.isNullOrEmpty()) model.userId else userId)
            // Favourite and playlist rows are stored as given, so their stream_type may stay null.
            if (model.streamType == null && type in listOf("live", "movie", "series")) values.put("stream_type", type)
            // Only table_playlist_stream has playlist_category_id (see onCreate). Putting it for
            // another table would make every insert there return -1.
            if (type == "playlist") values.put("playlist_category_id", model.categoryId)
            values
        }
    }

    /** Inserts the [values] of each of [rows] into [table] in one transaction; returns how many went in. */
    private fun <T> insertAll(table: String, rows: List<T>, values: (T) -> ContentValues): Long = write { db ->
        var count = 0L
        // One transaction for the whole list, so a large import commits once instead of once per
        // row.
        db.beginTransaction()
        try {
            for (row in rows) {
                // insert returns -1 instead of throwing on a bad row. That row is skipped and not
                // counted; the rest still commit.
                if (db.insert(table, null, values(row)) != -1L) count++
            }
            db.setTransactionSuccessful()
        } finally {
            // If values() or an insert throws, setTransactionSuccessful is never reached.
            // endTransaction then rolls everything back and write reports 0.
            db.endTransaction()
        }
        count
    }

    fun insert(list: ArrayList<StreamDataModel>?, type: String, fromBackup: Boolean): Long =
        insertStreams(list, type, fromBackup)

    fun saveStreams(list: ArrayList<StreamDataModel>?, type: String, fromBackup: Boolean): Long =
        insertStreams(list, type, fromBackup)

    /**
     * Stores categories and returns how many went in. "playlist_category" writes the user's
     * playlists (table_playlist_categories, with the stream type they hold); any other type writes
     * provider categories to table_categories under the category's own type, or [type] when it has
     * none (the API sends none).
     */
    fun insertCategories(list: ArrayList<CategoryModel>?, type: String, fromBackup: Boolean): Long {
        if (list.isNullOrEmpty()) return 0
        val userId = currentUserId()
        val playlist = type == "playlist_category"
        val table = if (playlist) "table_playlist_categories" else "table_categories"
        return insertAll(table, list) { category ->
            val values = ContentValues()
            // category.userId is non-null; when it is empty the row falls back to the current
            // profile.
            values.put("userid", if (fromBackup && category.userId.isNotEmpty()) category.userId else userId)
            values.put("category_id", category.categoryId)
            values.put("category_name", category.categoryName)
            values.put("category_type", category.categoryType ?: type)
            // A playlist with no stream type keeps its category type here, so getCategories'
            // stream_type filter can still find it.
            if (playlist) values.put("stream_type", category.streamType ?: category.categoryType)
            values
        }
    }

    fun insertItems(list: ArrayList<CategoryModel>?, type: String, fromBackup: Boolean): Long =
        insertCategories(list, type, fromBackup)

    /** The M3U import passes its login type; each category keeps its own type. */
    fun saveCategories(list: ArrayList<CategoryModel>?, loginType: String, fromBackup: Boolean): Long =
        insertCategories(list, loginType, fromBackup)

    /** Creates one user playlist (PlaylistDialogs' create button). */
    fun insertCategory(category: CategoryModel): Long =
        insertCategories(arrayListOf(category), "playlist_category", false)

    fun getStreamList(categoryId: String?, type: String, streamType: String?) = getStreams(categoryId, type, streamType)
    fun getStreamsByCategory(categoryId: String?, type: String, streamType: String?) = getStreams(categoryId, type, streamType)
    fun getFavouriteStreams(categoryId: String?, type: String, streamType: String?) = getStreams(categoryId, type, streamType)

    /** Every stored stream of one type. */
    fun getStreamsByType(type: String): ArrayList<StreamDataModel> = getStreams("-1", type, type)

    /** At most [limit] streams of a category (StreamQueries.buildLimitedQuery). */
    fun getCategoryStreams(categoryId: String?, type: String, limit: Int, streamType: String): ArrayList<StreamDataModel> =
        readStreams(StreamQueries.buildLimitedQuery(categoryId, type, limit, streamType))

    fun getRelatedItems(categoryId: String?, type: String, limit: Int, streamType: String) =
        getCategoryStreams(categoryId, type, limit, streamType)

    /** Deletes one of the user's playlists with the streams added to it. */
    fun removeFavourite(categoryId: String?): Long {
        val userId = currentUserId()
        // A null id deletes nothing and returns 0 without opening the database.
        val id = categoryId ?: return 0
        // The playlist's streams go first, then the playlist itself. The count returned is the
        // last delete's, so it covers playlist rows only.
        return write { db ->
            db.delete("table_playlist_stream", "userid=? AND playlist_category_id=?", arrayOf(userId, id))
            db.delete("table_playlist_categories", "userid=? AND category_id=?", arrayOf(userId, id))
        }
    }

    fun updateCategory(categoryId: String?): Long = removeFavourite(categoryId)

    /**
     * Logging in as another account: empties the imported catalogue and the favourites, so
     * nothing of the previous account shows before the new import.
     */
    fun clearAll(): Long = write { db ->
        for (table in listOf("table_live_stream", "table_movies_stream", "table_series_stream", "table_back_drop", "table_categories", "table_favorite")) {
            // Not scoped to a user: every profile's rows in these tables go. Playlists, recent
            // watches and parental locks are kept.
            db.delete(table, null, null)
        }
        // Always 0, and a failed delete inside write also gives 0.
        0
    }

    /**
     * Before a restore: empties the tables a backup brings back (favourites, playlists and
     * playlist categories), so restored rows do not stack on the old ones.
     */
    fun clearBackupData(): Long = write { db ->
        for (table in listOf("table_favorite", "table_playlist_stream", "table_playlist_categories")) {
            db.delete(table, null, null)
        }
        0
    }
}
