/*
 * Deletes stored data for the request's stream type. For mode 4 and above it removes the current
 * user's favourites of that type; for lower modes it passes the job to DatabaseHelper.deleteItem.
 * In both cases it then notifies the deletion and shows a success toast.
 */
package app.listeners

import app.core.ToastHelper
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import app.db.StreamQueries
import app.core.AppUtils
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.vultureplay.R
import app.callbacks.RefreshListener
import app.models.ClearItem

class ClearCacheTask(private val request: ClearItem, private val activity: ClearActivity) : RefreshListener {

    override fun onCancel() = Unit

    override fun onRefresh() {

        if(request.mode >= 4) {
            val favouriteStore = FavouriteStore.getInstance()
            val streamType = request.streamType
            try {
                favouriteStore.database = favouriteStore.writableDatabase
                favouriteStore.database?.delete(
                    StreamQueries.getTableName(("favourite")),
                    "stream_type=? AND userid=?",
                    arrayOf(
                        streamType.toString(),
                        AppPreferences.prefs?.getString("userId", "-1") ?: "-1"
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                favouriteStore.database?.close()
            }
        } else {
            val d = DatabaseHelper(activity)
            // A null stream type is passed as an empty string.
            d.deleteItem(request.streamType ?: "")
        }

        // This notification and the toast still run after a failed favourite delete, because that
        // exception is only logged.
        AppUtils.notifyItemDeleted(request.streamType)

        ToastHelper.show(
            activity.getString(R.string.delete_successfully),
            2000,
            0
        )

    }
}
