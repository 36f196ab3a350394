/*
 * Passes the boolean result of adding a favourite straight on to the menu listener's
 * onFavouriteChanged.
 */
package app.core

import app.callbacks.ChannelMenuListener
import app.callbacks.FavouriteToggleCallback

class FavouriteResultForwarder(private val callback: ChannelMenuListener) :
    FavouriteToggleCallback {
    override fun onResult(result: Boolean) {
        callback.onFavouriteChanged(result)
    }
}
