package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.vultureplay.R

/**
 * Shows the progress bar while the adapter exists but has no items, hides it otherwise.
 */
internal class ProgressVisibilityObserver(
    private val fragment: CategoryFragment2
) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        val progressBar = fragment.findViewCached(R.id.include_progress_bar) ?: return
        val itemCount = fragment.adapter?.itemCount
        // A null adapter compares unequal to 0, so the bar is hidden until an adapter exists; only
        // an attached adapter with zero items shows it.
        progressBar.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
    }
}
