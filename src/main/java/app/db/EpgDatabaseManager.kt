package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.activities.AppActivity

/**
 * The external XMLTV EPG ("epgdatabase.db", table epg). HandleEpgCoroutine fills it, EpgLoader
 * reads a channel's programmes, DeleteEpgDataCoroutine deletes the file and drops [instance].
 */
class EpgDatabaseManager(context: Context?) :
    SQLiteOpenHelper(appContext(context), DATABASE_NAME, null, 1) {

    companion object {
        const val DATABASE_NAME = "epgdatabase.db"

        @JvmField var instance: EpgDatabaseManager? = null

        /**
         * Built once from the app context on first call. After DeleteEpgDataCoroutine sets
         * [instance] to null, the next call builds a new helper.
         */
        @JvmStatic
        fun getInstance(): EpgDatabaseManager =
            instance ?: EpgDatabaseManager(AppActivity.appContext).also { instance = it }
    }

    val context: Context? = appContext(context)

    @JvmField var database: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS epg(id INTEGER PRIMARY KEY,channel_id TEXT,title TEXT,start TEXT,stop TEXT,description TEXT)")
        // EpgLoader reads programmes one channel at a time, so channel_id is indexed.
        db.execSQL("CREATE INDEX IF NOT EXISTS epg_channel ON epg(channel_id)")
    }

    // Version 1 is the only schema so far.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun closeDb() {
        database?.close()
        database = null
    }
}
