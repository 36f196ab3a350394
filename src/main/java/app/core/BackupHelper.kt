package app.core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.AppPreferences
import app.db.ExternalPlayerDatabase
import app.db.FavouriteStore
import app.db.MultiUserDatabase
import app.db.StreamQueries
import org.json.JSONArray
import org.json.JSONObject

/**
 * The backup file of BackUpActivity: a JSON object with the profiles ("multi_users"), the tables
 * of the chosen sections under their table names, and the settings ("settings"). Rows are copied
 * column by column, with their ids and user ids, so a restore puts every profile's data back as
 * it was. The files' paths come from getBackupDirectory / getBackupPath.
 */
object BackupHelper {

    /**
     * Settings that are not the user's choices and never go into or come out of a backup: the
     * activation and validity values (a backup file must not be able to set them), and the
     * current session and import progress.
     */
    private val NOT_BACKED_UP = setOf(
        "isActive", "app_sorting", "p5Check", "userId", "userLogin", "login_type",
        "movieCategoryApiStatus", "movieDataApiStatus", "SeriesCatStatus", "SeriesDataStatus",
        "liveCatStatus", "liveDataStatus", "backdropDataStatus", "epg_api_status"
    )

    /** The JSON text of a backup with the chosen sections; the profiles are always included. */
    @JvmStatic
    fun buildBackupJson(
        context: Context,
        favourites: Boolean,
        playlists: Boolean,
        recentWatches: Boolean,
        parentalControl: Boolean,
        externalPlayers: Boolean,
        settings: Boolean
    ): String {
        // The profiles are written whatever sections are chosen, because every other table's rows
        // carry the user id of a profile and a restore needs those profiles back first.
        val json = JSONObject()
        json.put("multi_users", readTable(MultiUserDatabase(context), "multi_users"))
        val streams = FavouriteStore(context)
        if (favourites) json.put("table_favorite", readTable(streams, "table_favorite"))
        if (playlists) {
            json.put("table_playlist_stream", readTable(streams, "table_playlist_stream"))
            json.put("table_playlist_categories", readTable(streams, "table_playlist_categories"))
        }
        if (recentWatches) {
            json.put("table_recent_watches", readTable(streams, "table_recent_watches"))
            json.put("table_series_recent_watch", readTable(streams, "table_series_recent_watch"))
        }
        if (parentalControl) json.put("table_parental_control", readTable(streams, "table_parental_control"))
        if (externalPlayers) {
            val players = ExternalPlayerDatabase(context)
            json.put(players.tableName, readTable(players, players.tableName))
        }
        if (settings) {
            val values = JSONObject()
            // String sets are left out because restoreSettings has no way to put an array back;
            // null values carry no setting.
            AppPreferences.prefs?.all?.forEach { (key, value) ->
                if (key !in NOT_BACKED_UP && value != null && value !is Set<*>) values.put(key, value)
            }
            json.put("settings", values)
        }
        return json.toString()
    }

    /**
     * Puts the backup's profiles back (the restore has cleared them). False when the backup holds
     * none, in which case there is no profile for its other sections to belong to.
     */
    @JvmStatic
    fun checkMultiUsers(context: Context, users: JSONArray): Boolean {
        // An empty profile list writes nothing, so the caller can stop before restoring rows that
        // no profile would own.
        if (users.length() == 0) return false
        writeRows(MultiUserDatabase(context), "multi_users", users)
        return true
    }

    /** Stream rows of a list: "favourite", "playlist" or "recent_watch_movie". */
    @JvmStatic
    fun restoreRows(context: Context, rows: JSONArray, type: String) {
        val table = when (type) {
            "favourite" -> "table_favorite"
            "playlist" -> "table_playlist_stream"
            "recent_watch_movie" -> "table_recent_watches"
            else -> StreamQueries.getTableName(type)
        }
        writeRows(FavouriteStore(context), table, rows)
    }

    /** Rows of another table of the streams database, named as in the backup. */
    @JvmStatic
    fun restoreTable(context: Context, rows: JSONArray, tableName: String) {
        writeRows(FavouriteStore(context), tableName, rows)
    }

    @JvmStatic
    fun restoreSeriesRecentWatch(context: Context, rows: JSONArray) {
        writeRows(FavouriteStore(context), "table_series_recent_watch", rows)
    }

    @JvmStatic
    fun restoreExternalPlayer(context: Context, rows: JSONArray) {
        val players = ExternalPlayerDatabase(context)
        writeRows(players, players.tableName, rows)
    }

    /** The backed-up settings, each with the type it had. */
    @JvmStatic
    fun restoreSettings(settings: JSONObject) {
        // Without the preferences nothing is restored; all values go in through one editor and are
        // applied together at the end.
        val editor = AppPreferences.editor ?: return
        val current = AppPreferences.prefs?.all
        for (key in settings.keys()) {
            // These keys are skipped on the way in too, so a hand-edited backup cannot set them.
            if (key in NOT_BACKED_UP) continue
            val old = current?.get(key)
            // JSON objects, arrays and nulls match no branch and are skipped.
            when (val value = settings.get(key)) {
                is Boolean -> editor.putBoolean(key, value)
                is Number -> when {
                    old is Float || value is Double -> editor.putFloat(key, value.toFloat())
                    old is Long || value is Long -> editor.putLong(key, value.toLong())
                    // Other number types, and an Int whose current setting is neither Float nor
                    // Long, are not restored.
                    value is Int -> editor.putInt(key, value)
                }
                is String -> editor.putString(key, value)
            }
        }
        editor.apply()
    }

    /** Every row of the table, as objects of column name to value. */
    private fun readTable(helper: SQLiteOpenHelper, table: String): JSONArray {
        val rows = JSONArray()
        // Each helper is opened for this one read and closed in the finally block, whether or not
        // the query succeeded.
        val db = helper.readableDatabase
        try {
            db.rawQuery("SELECT * FROM $table", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val row = JSONObject()
                    for (i in 0 until cursor.columnCount) {
                        when (cursor.getType(i)) {
                            // Integers are read as Long so ids beyond the Int range survive the
                            // round trip.
                            Cursor.FIELD_TYPE_INTEGER -> row.put(cursor.getColumnName(i), cursor.getLong(i))
                            Cursor.FIELD_TYPE_FLOAT -> row.put(cursor.getColumnName(i), cursor.getDouble(i))
                            Cursor.FIELD_TYPE_STRING -> row.put(cursor.getColumnName(i), cursor.getString(i))
                            else -> Unit
                        }
                    }
                    rows.put(row)
                }
            }
        } catch (e: Exception) {
            // A table that does not exist yet has nothing to back up.
            e.printStackTrace()
        } finally {
            db.close()
        }
        return rows
    }

    /** Inserts the rows, each replacing a row with the same id. */
    private fun writeRows(helper: SQLiteOpenHelper, table: String, rows: JSONArray) {
        // Each row is its own insert with no enclosing transaction: a row that throws ends the
        // loop, the rows before it stay written, and the database is still closed.
        val db = helper.writableDatabase
        try {
            for (i in 0 until rows.length()) {
                // Entries that are not JSON objects are passed over.
                val row = rows.optJSONObject(i) ?: continue
                val values = ContentValues()
                for (column in row.keys()) {
                    when (val value = row.get(column)) {
                        is Int -> values.put(column, value)
                        is Long -> values.put(column, value)
                        is Double -> values.put(column, value)
                        JSONObject.NULL -> values.putNull(column)
                        else -> values.put(column, value.toString())
                    }
                }
                // Rows keep their ids, so a row already present under the same key is replaced
                // instead of duplicated.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        } finally {
            db.close()
        }
    }
}
