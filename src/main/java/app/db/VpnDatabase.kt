package app.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.vpn.models.VpnModel

/**
 * Saved VPN certificates (table vpntable: id, filename, filepath, username, name = the password,
 * profilename, certificate_type), as AddedVpnCertificateActivity reads them. Also imported as
 * storage.VpnDatabaseHelper and database.VpnDatabase.
 */
class VpnDatabase(context: Context?) :
    SQLiteOpenHelper(appContext(context), "vpn.db", null, 1) {

    /**
     * Holds the last handle opened; saveVpnModel opens it for each save and closes it again in its
     * finally block.
     */
    @JvmField var db: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS vpntable(id INTEGER PRIMARY KEY,filename TEXT,filepath TEXT,username TEXT,name TEXT,profilename TEXT,certificate_type TEXT)")
    }

    // Version 1 is the only schema so far.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Returns the row id (the existing id after an update, the new id after an insert), or -1 when
     * nothing could be written.
     */
    fun saveVpnModel(model: VpnModel): Long {
        val values = ContentValues()
        values.put("filename", model.fileName)
        values.put("filepath", model.filePath)
        values.put("username", model.username)
        values.put("name", model.password)
        values.put("profilename", model.profileName)
        values.put("certificate_type", model.certificateType)
        return try {
            // The database is opened for each save and closed afterwards, so no handle stays open
            // between saves.
            db = writableDatabase
            // A profile that has its row (an edit) updates that row; a new one is inserted.
            if (model.id != 0) db?.update("vpntable", values, "id=?", arrayOf(model.id.toString()))?.let { model.id.toLong() } ?: -1L
            else db?.insert("vpntable", null, values) ?: -1L
        } catch (e: Exception) {
            // Any failure, including a database that cannot be opened, returns -1, just as a
            // failed insert does.
            e.printStackTrace()
            -1L
        } finally {
            db?.close()
        }
    }

    fun addVpn(model: VpnModel): Long = saveVpnModel(model)
}
