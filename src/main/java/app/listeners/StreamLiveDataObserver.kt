package app.listeners

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

/**
 * StreamActivity's view-model observer. Kind 0 receives the categories: they fill the side list,
 * and the category from the intent (or else the first one) has its streams loaded. Kind 1
 * receives those streams and shows them, or the no-data layout when there are none.
 */
class StreamLiveDataObserver(
    private val activity: StreamActivity,
    private val kind: Int
) : Observer<ArrayList<*>> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(list: ArrayList<*>?) {
        // The progress bar is hidden on every update, including empty ones.
        activity.findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE
        when (kind) {
            0 -> {
                // The cast is unchecked; a list of another element type fails only where its
                // elements are read.
                val categories = list as ArrayList<CategoryModel>?
                activity.categories = categories
                // A null or empty list stops here, so no category is chosen and no streams are
                // loaded.
                if (categories.isNullOrEmpty()) {
                    activity.showStreamList(false)
                    return
                }
                // A category already set from the intent is kept; only if none is set is the first
                // one taken.
                if (activity.selectedCategory == null) {
                    activity.selectedCategory = categories[0]
                }
                activity.findCachedView<TextView>(R.id.tv_cat_selection)?.text =
                    activity.selectedCategory?.categoryName ?: ""
                activity.setupCategoryList()
                // Runs after the side list is built; the result arrives at the kind 1 observer.
                activity.loadStreams()
            }
            else -> {
                // Assigned even when empty, so an earlier stream list does not stay behind.
                activity.streams = list as ArrayList<StreamDataModel>?
                if (list.isNullOrEmpty()) {
                    activity.showStreamList(false)
                } else {
                    activity.setupStreamAdapter()
                }
            }
        }
    }
}
