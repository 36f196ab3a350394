/*
 * Opens the holder's stream options menu for the stored view once a refresh completes; cancelling
 * does nothing.
 */
package app.viewholder

import android.view.View
import app.callbacks.RefreshListener

class ItemLongClickAction(
    private val holder: StreamViewHolder,
    private val view: View
) : RefreshListener {

    override fun onRefresh() {
        holder.showOptionsDialog(view)
    }

    override fun onCancel() {
        // Nothing to do
    }
}
