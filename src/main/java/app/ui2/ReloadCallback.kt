/*
 * On cache confirmation, reloads the stream fragment's streams through loadStreams.
 */
package app.ui2

import app.callbacks.CacheConfirmListener

class ReloadCallback(
    private val fragment: StreamFragment
) : CacheConfirmListener {
    override fun onConfirm() = fragment.loadStreams()
}
