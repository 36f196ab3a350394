package app.download

import app.callbacks.CacheConfirmListener

import com.velbevel.devplayer.player.StreamLivePlayerActivity

/**
 * Reloads the channel list of the live player when notified.
 */
class PlayerHideListener(private val activity: StreamLivePlayerActivity) : CacheConfirmListener {
    override fun onConfirm() {
        // Both flags false, unlike the category switch, which passes true as the second flag.
        activity.loadChannelsAsync(false, false)
    }
}
