package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.MultiUserDBModel

/**
 * Saved profiles (table multi_users). userid is the row id; the app stores it as the "userId"
 * preference that scopes favourites, playlists, history and parental control.
 */
class MultiUserDatabase(context: Context?) :
    SQLiteOpenHelper(appContext(context), "multi_user.db", null, 1) {

    companion object {
        private var instance: MultiUserDatabase? = null

        /**
         * Built once from the app context on first call and kept for the rest of the process.
         */
        @JvmStatic
        fun getInstance(): MultiUserDatabase =
            instance ?: MultiUserDatabase(AppActivity.appContext).also { instance = it }
    }

    @JvmField var database: SQLiteDatabase? = null

    /** The open handle under its other name. */
    var db: SQLiteDatabase?
        get() = database
        set(value) { database = value }

    override fun onCreate(db: SQLiteDatabase) {
        // With AUTOINCREMENT, ids of deleted rows are never given out again, even after clear(). A
        // profile inserted again gets a new userid, so data scoped to its old id no longer matches
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS multi_users(userid INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT,password TEXT,url TEXT,name TEXT,type TEXT)")
    }

    // Version 1 is the only schema so far.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun readModel(cursor: Cursor): MultiUserDBModel {
        val model = MultiUserDBModel()
        // getColumnIndexOrThrow throws for a row lacking any of these columns. readRows catches
        // that and keeps the profiles read before it.
        model.userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"))
        model.p1 = cursor.getString(cursor.getColumnIndexOrThrow("username"))
        model.p2 = cursor.getString(cursor.getColumnIndexOrThrow("password"))
        model.p3 = cursor.getString(cursor.getColumnIndexOrThrow("url"))
        model.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        model.type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
        return model
    }

    fun getAllProfiles(): ArrayList<MultiUserDBModel> =
        readRows("SELECT * FROM multi_users ORDER BY userid ASC", null) { readModel(it) }

    // A profile is the same account on the same server: username, password and URL.
    private fun findUserIds(model: MultiUserDBModel): ArrayList<String> =
        readRows(
            "SELECT userid FROM multi_users WHERE username=? AND password=? AND url=?",
            arrayOf(model.p1 ?: "", model.p2 ?: "", model.p3 ?: "")
        ) { it.getString(0) }

    /**
     * findUserIds sends null fields as '', which matches only stored empty strings. A stored NULL
     * equals nothing, so such a profile is never found. When several rows match, getUserId has no
     * ORDER BY, so which id comes first is up to SQLite.
     */
    fun containsUser(model: MultiUserDBModel): Boolean = findUserIds(model).isNotEmpty()

    fun isProfileExist(model: MultiUserDBModel): Boolean = containsUser(model)

    /** The id of the stored profile for this account; "-1" when there is none. */
    fun getUserId(model: MultiUserDBModel): String = findUserIds(model).firstOrNull() ?: "-1"

    /**
     * Adds a row whether or not the account is already stored. Returns the new userid, or -1 on
     * failure.
     */
    fun insertUser(model: MultiUserDBModel): Long {
        val values = ContentValues()
        values.put("username", model.p1)
        values.put("password", model.p2)
        values.put("url", model.p3)
        values.put("name", model.name)
        values.put("type", model.type)
        return try {
            database = writableDatabase
            database?.insert("multi_users", null, values) ?: -1L
        } catch (e: Exception) {
            e.printStackTrace()
            -1L
        } finally {
            database?.close()
        }
    }

    /** Before a restore: every profile goes; the backup brings its own back. */
    fun clear() {
        try {
            database = writableDatabase
            database?.delete("multi_users", null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            database?.close()
        }
    }
}
