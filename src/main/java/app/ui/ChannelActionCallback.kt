package app.ui

import android.view.View
import com.velbevel.devplayer.models.StreamDataModel
import app.callbacks.RefreshListener

/**
 * [RefreshListener] that re-triggers the adapter's backdrop click for a channel.
 */
class ChannelActionCallback(
    val adapter: BackdropPagerAdapter,
    val itemView: View,
    val channel: StreamDataModel
) : RefreshListener {
    /**
     * Selecting re-runs the same backdrop click for the stored view and channel; cancelling does
     * nothing.
     */
    override fun onRefresh() = adapter.onBackdropClick(itemView, channel)
    override fun onCancel() {}
}
