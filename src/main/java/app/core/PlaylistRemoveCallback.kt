/*
 * Tells the menu listener that a playlist removal finished, whatever result the removal reported.
 */
package app.core

import app.callbacks.ChannelMenuListener
import app.callbacks.FavouriteToggleCallback

class PlaylistRemoveCallback(private val listener: ChannelMenuListener) :
    FavouriteToggleCallback {
    override fun onResult(result: Boolean) {
        listener.onPlaylistRemoved()
    }
}
