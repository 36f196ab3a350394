/*
 * Ties a RefreshListener to the live player for one channel model fixed at construction; refresh
 * plays that model by number, and cancel puts the locked-channel message in the zapping row.
 */
package app.download

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.callbacks.RefreshListener

import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.vultureplay.R

/**
 * Handles channel zapping events:
 * - [onRefresh] (password accepted) triggers the actual channel switch
 * - [onCancel] displays the zapping UI
 */
class ChannelZapListener(
    private val activity: StreamLivePlayerActivity,
    private val model: StreamDataModel,
) : RefreshListener {

    override fun onRefresh() {
        activity.playChannelByNumber(model)
    }

    /**
     * The text is set first, so the row appears already holding the locked-channel message.
     */
    override fun onCancel() {
        (activity.findCachedViewById(R.id.tv_channel_zapping) as TextView?)?.text =
            activity.channelLockedMessage
        val llChannelZapping = activity.findCachedViewById(R.id.ll_channel_zapping) as LinearLayout?
        llChannelZapping?.visibility = View.VISIBLE
    }
}
