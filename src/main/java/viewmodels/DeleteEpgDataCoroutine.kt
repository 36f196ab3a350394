/*
 * Removes all stored EPG data by deleting the database file, or, when that deletion reports
 * failure, by dropping the epg table and running the helper's onCreate on a writable handle.
 * DeleteEpgDataCoroutine wraps it as a suspend step, and any exception is only printed.
 */
package viewmodels

import android.database.sqlite.SQLiteDatabase
import app.db.EpgDatabaseManager

fun ImportViewModel.deleteEPGData() {
    val database: SQLiteDatabase

    val instance = EpgDatabaseManager.getInstance()
    try {
        val deleted = instance.context?.deleteDatabase("epgdatabase.db") ?: false
        // The shared reference is cleared, but the local instance is still used below to drop and
        // recreate the table.
        EpgDatabaseManager.instance = null
        // If the database file could not be removed, recreate the table instead
        if (!deleted) {
            instance.database?.execSQL("DROP TABLE IF EXISTS epg")
            if (instance.database != null) {
                database = instance.writableDatabase
                // onCreate is called by hand because the table was dropped outside the helper's
                // own create path.
                instance.onCreate(database)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/** [deleteEPGData] as a step for app.core.EpgStatusCoroutine (ImportEPGActivity). */
class DeleteEpgDataCoroutine(
    private val viewModel: ImportViewModel,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() = viewModel.deleteEPGData()
}
