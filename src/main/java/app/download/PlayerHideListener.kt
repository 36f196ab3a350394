package app.download

import callbacks.CacheConfirmListener

import com.velbevel.devplayer.player.StreamLivePlayerActivity

/**
 * Reloads the channel list of the live player when notified.
 */
class PlayerHideListener(private val activity: StreamLivePlayerActivity) : CacheConfirmListener {
    override fun onDismiss() {
        // Both flags false, unlike the category switch, which passes true as the second flag.
        activity.loadChannelsAsync(false, false)
    }
}
