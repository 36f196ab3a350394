/*
 * Applies a channel picked from CategoryDialogFragment to whichever live player activity hosts the
 * dialog, then dismisses the dialog. StreamLivePlayerActivity switches after a one-second delay or
 * just refreshes. IJKLivePlayerActivity switches immediately.
 */
package app.ui2

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.callbacks.ChannelClickListener
import app.callbacks.EmptyAction
import app.core.PlaylistDialogs
import app.listeners.UiActionRunnable
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity

class LivePlayerCallback(val dialog: CategoryDialogFragment, val context: Context) : ChannelClickListener {
    /**
     * This is passed to the playlist dialog when nothing should follow its action.
     */
    class NoOpCallback : EmptyAction {
        override fun onAction() {
        }
    }

    override fun onChannelSelected(
        currentChannel: StreamDataModel?,
        category: CategoryModel?,
        channels: ArrayList<StreamDataModel>,
        notify: Boolean
    ) {
        val activity = dialog.activity
        // Nothing is changed on the player when the dialog has no activity or is no longer added;
        // the dialog is dismissed either way.
        if (activity != null && dialog.isAdded) {
            when (activity) {
                is StreamLivePlayerActivity -> {
                    // With notify set, StreamLivePlayerActivity only refreshes and keeps the
                    // current channel.
                    if (notify) {
                        activity.refreshRequested = true
                        activity.applyChannelUpdate()
                    } else {
                        activity.prepareChannelSwitch()
                        // The handler is created once on the main looper and reused for later
                        // selections.
                        activity.channelHandler = activity.channelHandler ?: Handler(Looper.getMainLooper())

                        // The pending switch is cancelled first. For example, three picks within
                        // one second play only the last.
                        activity.channelRunnable?.let { activity.channelHandler?.removeCallbacks(it) }
                        activity.channelRunnable = UiActionRunnable(activity, currentChannel, category, channels)
                        // Switch to the chosen channel after a short delay
                        activity.channelHandler?.postDelayed(activity.channelRunnable!!, 1000L)
                    }
                }
                is IJKLivePlayerActivity -> {
                    // IJKLivePlayerActivity ignores notify-only calls. A switch requires a
                    // non-null currentChannel, and a null streamId falls back to "0".
                    if (!notify) {
                        activity.resetPlayer()
                        activity.currentStream = currentChannel
                        activity.currentCategory = category
                        activity.streamList = channels
                        activity.playStream(currentChannel!!.streamId ?: "0")
                    }
                }
            }
        }
        // This runs even when no activity was updated, so every selection closes the dialog.
        dialog.dismiss()
    }


    override fun onAddToPlaylist(streamDataModel: StreamDataModel) {
        // The playlist dialog is opened with the context given to the constructor, not the
        // dialog's activity.
        PlaylistDialogs.showAddToPlaylistDialog(context, streamDataModel, NoOpCallback())
    }
}
