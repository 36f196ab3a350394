/*
 * Handles clicks from a channel list. Adding to a playlist opens the playlist dialog with a
 * callback that does nothing. Selecting a channel starts playback only when AppUtils allows
 * playback and the isActive preference is true or missing, and passes the channel, its category id
 * and the stream type taken from secondActivity.
 */
package app.listeners

import app.db.AppPreferences
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.PlaylistDialogs
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import app.callbacks.ChannelClickListener
import app.callbacks.EmptyAction

/** Listener for stream data click events (add to playlist / play). */
class StreamDataListener(
    val activity: StreamActivity,
    val secondActivity: StreamActivity
) : ChannelClickListener {
    override fun onAddToPlaylist(model: StreamDataModel) {
        PlaylistDialogs.showAddToPlaylistDialog(activity, model, object : EmptyAction {
            override fun onAction() {}
        })
    }

    override fun onChannelSelected(model: StreamDataModel?, category: CategoryModel?, lists: ArrayList<StreamDataModel>, flag: Boolean) {
        if (AppUtils.isPlaybackAllowed() && (AppPreferences.prefs?.getBoolean("isActive", true) ?: true)) {
            PlayerLauncher.playStream(activity, model, category?.categoryId, secondActivity.streamType)
        }
    }
}
