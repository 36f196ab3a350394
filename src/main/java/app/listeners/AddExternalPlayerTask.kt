/*
 * Checks whether an app name is already stored in table_external_player and, only if no row
 * matches, inserts the name and package, shows a confirmation toast and leaves the screen;
 * otherwise it shows an already-added toast. All the work runs in onRefresh, as a RefreshListener,
 * and onCancel does nothing. The database helper is stored on the activity's playerAdapter and the
 * insert step reads it back from there, so the lookup has to run first. The lookup and the insert
 * each open and close their own database handle.
 */
package app.listeners

import app.core.ToastHelper
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.vultureplay.R
import app.db.ExternalPlayerDatabase
import app.callbacks.RefreshListener

class AddExternalPlayerTask(
    private val activity: ShowExternalPlayerListActivity,
    private val appName: String?,
    private val packageName: String?
) : RefreshListener {

    override fun onCancel() = Unit

    override fun onRefresh() {

        // A new helper is built on every call and published on the activity, and the insert below
        // goes through activity.playerAdapter rather than this local.
        val playerAdapter = ExternalPlayerDatabase(activity.activityContext)
        activity.playerAdapter = playerAdapter

        val arraylist: ArrayList<ExternalPlayerModelClass> = ArrayList()

        val selectQuery = "SELECT  * FROM table_external_player WHERE appname=?"

        var isFound = false

        val db: SQLiteDatabase?
        var cursor: Cursor? = null

        try {

            db = playerAdapter.readableDatabase
            playerAdapter.database = db

            cursor = db?.rawQuery(selectQuery, arrayOf(appName))

            if (cursor?.moveToFirst() == true) {
                do {

                    val externalPlayerModelClass =
                        ExternalPlayerModelClass()
                    // Only column index 1 is copied into each model, because the list is used just
                    // to count matches.
                    externalPlayerModelClass.name = cursor.getString(1)
                    arraylist.add(externalPlayerModelClass)
                } while (cursor.moveToNext())
            }


            // If the query throws, this line is skipped and isFound stays false, so a failed
            // lookup still goes on to the insert.
            isFound = arraylist.isNotEmpty()

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            cursor?.close()
            // Closes the readable handle stored on the helper above, so the insert must open a
            // writable one of its own.
            playerAdapter.database?.close()

        }

        if (!isFound) {

            activity.playerAdapter?.let {

                try {

                    // A separate writable handle is needed here because the readable handle was
                    // already closed in the finally block above.
                    it.database = it.writableDatabase

                    val values = ContentValues()
                    values.put("appname", appName)
                    values.put("packagename", packageName)

                    // Inserting Row
                    it.database?.insert("table_external_player", null, values)

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    it.database?.close()
                }
            }

            // The success toast and the back navigation still run if the insert threw, since that
            // exception is only logged.
            ToastHelper.show(
                appName
                        + " " + activity.resources.getString(R.string.added_external_player),
                2000,
                1
            )

            activity.onBackPressedDispatcher.onBackPressed()
        } else {
            ToastHelper.show(
                activity.getString(R.string.already_added),
                3000,
                3
            )
        }

    }
}
