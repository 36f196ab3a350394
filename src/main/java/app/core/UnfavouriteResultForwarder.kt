/*
 * Forwards the removal result to onFavouriteChanged, where removeFromFavourites passes false on
 * success and true on failure.
 */
package app.core

import app.callbacks.ChannelMenuListener
import app.callbacks.FavouriteToggleCallback

class UnfavouriteResultForwarder(private val callback: ChannelMenuListener) :
    FavouriteToggleCallback {
    override fun onResult(result: Boolean) {
        callback.onFavouriteChanged(result)
    }
}
