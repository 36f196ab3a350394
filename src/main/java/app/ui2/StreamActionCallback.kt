/*
 * Routes channel-list actions for a StreamFragment to the playlist dialog or to the player.
 */
package app.ui2

import android.content.Context
import app.core.AppUtils
import app.core.PlayerLauncher
import app.core.PlaylistDialogs
import app.db.AppPreferences
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import app.callbacks.ChannelClickListener

class StreamActionCallback(
    private val context: Context,
    private val fragment: StreamFragment
) : ChannelClickListener {
    override fun onAddToPlaylist(model: StreamDataModel) {
        // The completion callback is empty, so nothing is refreshed after the dialog finishes.
        PlaylistDialogs.showAddToPlaylistDialog(
            context,
            model
        ) {}

    }

    override fun onChannelSelected(
        model: StreamDataModel?,
        categoryModel: CategoryModel?,
        streamDataList: ArrayList<StreamDataModel>,
        isFocused: Boolean
    ) {
        // Playback starts only for a premium user whose isActive flag is true, and missing
        // preferences count as active. It passes the category id and the fragment's type;
        // otherwise the selection is silently ignored.
        if (AppUtils.isPremium() && (AppPreferences.prefs?.getBoolean("isActive", true) ?: true)) {
            PlayerLauncher.launch(
                context,
                model,
                categoryModel?.categoryId,
                fragment.type
            )
        }
    }
}
