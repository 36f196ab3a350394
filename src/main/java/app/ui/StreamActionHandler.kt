package app.ui

import android.view.View
import app.callbacks.RefreshListener
import com.velbevel.devplayer.models.StreamDataModel

class StreamActionHandler(
    val holder: LiveListStreamAdapter.ViewHolder,
    val view: View,
    val model: StreamDataModel
) : RefreshListener {

    /**
     * Confirmation opens the channel menu for the stored view and stream.
     */
    override fun onConfirm() {
        holder.showChannelMenu(view, model)
    }

    override fun onCancel() {}
}
