package app.callbacks

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Clicks on a channel row: add it to a playlist, or play it within its category's list. A list
 * that only offers the playlist action passes a lambda for [onAddToPlaylist]; playing is then
 * not handled.
 */
fun interface ChannelClickListener {
    fun onAddToPlaylist(model: StreamDataModel)

    /**
     * Empty by default, so a lambda for onAddToPlaylist is enough; such lists ignore play clicks.
     */
    fun onChannelSelected(
        model: StreamDataModel?,
        category: CategoryModel?,
        channels: ArrayList<StreamDataModel>,
        notify: Boolean
    ) {
    }
}
