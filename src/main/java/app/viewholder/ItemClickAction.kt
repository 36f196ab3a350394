/*
 * Replays the holder's normal item click on the stored view when a refresh completes; cancelling
 * does nothing.
 */
package app.viewholder

import android.view.View
import app.callbacks.RefreshListener

class ItemClickAction(
    private val holder: StreamViewHolder,
    private val view: View
) : RefreshListener {

    override fun onRefresh() {
        holder.onItemClick(view)
    }

    override fun onCancel() {
        // Nothing to do
    }
}
