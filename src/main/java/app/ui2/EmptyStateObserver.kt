/*
 * On each change, shows the no-data layout only when the live adapter exists and reports zero
 * items; otherwise, including when no adapter is set, the layout is hidden.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyStateObserver(
    private val fragment: StreamFragment
) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        fragment.binding.noDataLayout.visibility = if (fragment.liveAdapter == null || fragment.liveAdapter!!.itemCount != 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
