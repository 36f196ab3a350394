/*
 * Shows the no-data layout when the grid adapter reports a change and has no items, and hides it
 * otherwise; a null adapter also hides it.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.vultureplay.R

/** Observer for empty state visibility. */
class EmptyStateObserver(val activity: StreamActivity) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        activity.findCachedViewById(R.id.includeNoDataLayout)?.let {
            it.visibility = if (activity.gridAdapter?.itemCount == 0) View.VISIBLE else View.GONE
        }
    }
}
