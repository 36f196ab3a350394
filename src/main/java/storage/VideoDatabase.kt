package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Resume positions of local media files: one row of table_audio_video per file id, written and
 * read by the local file player.
 */
class VideoDatabase(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME (id TEXT PRIMARY KEY, name TEXT, duration TEXT, " +
                "path TEXT, type TEXT, watchtime TEXT, foldername TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade drops every saved resume position instead of migrating them, so raising
        // DATABASE_VERSION loses them all.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    /** Whether a resume row exists for the file id. */
    fun containsId(id: String?): Boolean {
        if (id == null) return false
        // use closes the cursor even on the early return, and moveToFirst is false on an empty
        // result.
        readableDatabase.rawQuery("SELECT id FROM $TABLE_NAME WHERE id=? LIMIT 1", arrayOf(id)).use {
            return it.moveToFirst()
        }
    }

    companion object {
        const val DATABASE_NAME = "local_media.db"
        const val DATABASE_VERSION = 1
        const val TABLE_NAME = "table_audio_video"
    }
}
