package app.core

import android.content.Context
import app.callbacks.ActionCallback
import app.callbacks.ChannelMenuListener
import app.db.DatabaseHelper
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Removes a stream from the store for the given category. Series categories are keyed by seriesId
 * and all others by streamId.
 */
class DeleteStreamAction(
    private val categoryType: String,
    private val context: Context,
    private val item: StreamDataModel,
    private val listener: ChannelMenuListener
) : ActionCallback {
    override fun onAction() {
        if (categoryType == "series" || categoryType == "recent_watch_series") {
            DatabaseHelper(context).removeStream(
                item.seriesId,
                categoryType
            )
        } else {
            DatabaseHelper(context).removeStream(
                item.streamId,
                categoryType
            )
        }
        // The cached category list of the type is dropped, so its "Recent watch" row is counted
        // again on the next load.
        StreamMenuHelper.clearCacheForType(item.streamType)
        // Called after the removal, whatever its outcome.
        listener.onDeleted()
    }
}
