/*
 * On refresh, opens the holder's channel menu for the stored view and stream; cancelling does
 * nothing.
 */
package app.ui

import android.view.View
import app.callbacks.RefreshListener
import com.velbevel.devplayer.models.StreamDataModel

class StreamActionHandler(
    val holder: ChannelListAdapter.ChannelViewHolder,
    val view: View,
    val model: StreamDataModel
) : RefreshListener {

    override fun onRefresh() {
        holder.showChannelMenu(view, model)
    }

    override fun onCancel() {}
}
