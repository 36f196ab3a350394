package app.core

import android.content.Context
import app.callbacks.FavouriteToggleCallback
import app.callbacks.RefreshListener
import com.velbevel.devplayer.models.StreamDataModel

/**
 * The confirmed "remove from playlist" of StreamMenuHelper's stream menu: the stream leaves the
 * current user's playlist table and callBack hears the result. No does nothing.
 */
class RemoveFromPlaylistTask(
    private val context: Context,
    private val item: StreamDataModel,
    private val callBack: FavouriteToggleCallback
) : RefreshListener {

    /**
     * Runs only after the user confirms; "playlist" points the shared favourites removal at the
     * playlist table, and callBack hears its result.
     */
    override fun onRefresh() {
        StreamMenuHelper.removeFromFavourites(context, item, "playlist", callBack)
    }

    /**
     * Declining changes nothing and callBack is never called.
     */
    override fun onCancel() = Unit
}
