package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.models.ExternalPlayerModelClass

/**
 * Apps the user added as external players (table_external_player: id, appname, packagename;
 * AddExternalPlayerTask reads appname as column 1).
 */
class ExternalPlayerDatabase(context: Context?) :
    SQLiteOpenHelper(appContext(context), "external_player.db", null, 1) {

    @JvmField var database: SQLiteDatabase? = null

    @JvmField val tableName = "table_external_player"

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $tableName(id INTEGER PRIMARY KEY,appname TEXT,packagename TEXT)")
    }

    // Version 1 is the only schema so far.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Returns every saved player in the order added (ascending id). On an error the list holds
     * what was read before it, which may be nothing. The handle is closed either way.
     */
    fun getExternalPlayers(): ArrayList<ExternalPlayerModelClass> {
        val players = ArrayList<ExternalPlayerModelClass>()
        try {
            database = readableDatabase
            database?.rawQuery("SELECT * FROM $tableName ORDER BY id ASC", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val player = ExternalPlayerModelClass()
                    player.appName = cursor.getString(cursor.getColumnIndexOrThrow("appname"))
                    player.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packagename"))
                    players.add(player)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            database?.close()
        }
        return players
    }

    fun getAllPlayers(): ArrayList<ExternalPlayerModelClass> = getExternalPlayers()

    val all: ArrayList<ExternalPlayerModelClass>
        get() = getExternalPlayers()

    /** Removes the player stored under this app name (or package name); returns the rows removed. */
    fun deletePlayer(name: String?): Int {
        return try {
            database = writableDatabase
            // The one name is tried against both columns, so either an app name or a package name
            // removes the row. A null name is sent as '', which matches only rows storing an empty
            // string, never NULL ones.
            database?.delete(tableName, "appname=? OR packagename=?", arrayOf(name ?: "", name ?: "")) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure reports 0, the same as no match.
            0
        } finally {
            database?.close()
        }
    }

    /**
     * The confirmed "remove player" action (RemoveExternalPlayerAction): removes the player and
     * reports how many rows went, so 0 means nothing was removed.
     */
    fun countPackage(name: String?): Int = deletePlayer(name)
}
