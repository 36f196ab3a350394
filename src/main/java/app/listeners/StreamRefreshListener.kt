/*
 * Reloads the activity's streams when the cache confirmation is accepted.
 */
package app.listeners

import app.callbacks.CacheConfirmListener
import com.velbevel.devplayer.activities.StreamActivity

class StreamRefreshListener(private val activity: StreamActivity) : CacheConfirmListener {
    override fun onConfirm() {
        activity.loadStreams()
    }
}
