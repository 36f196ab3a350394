package app.listeners

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.vultureplay.R
import app.ui.AppListAdapter
import wa.c_2
import ya.b_2

/**
 * Drives the external app list screen: on subscribe it shows only the progress bar, and on
 * completion it hides that bar.
 */
class PlayerListObserver(private val activity: ShowExternalPlayerListActivity) : c_2 {
    override fun a(d: b_2) {
        activity.findCachedView<View>(R.id.includeNoDataLayout)?.visibility = View.GONE
        activity.findCachedView<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        activity.findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onNext(t: Any) {
        // Any emission that is not a Boolean throws ClassCastException here.
        val isSuccess = t as Boolean
        if (isSuccess) {
            // A successful result with a null or empty filteredApps falls through to the empty
            // state.
            activity.filteredApps?.takeIf { it.isNotEmpty() }?.let {
                activity.updateListVisibility(true)
                activity.findCachedView<RecyclerView>(R.id.recyclerView)?.apply {
                    // A new layout manager and adapter are attached on every successful emission.
                    layoutManager = LinearLayoutManager(activity.activityContext, LinearLayoutManager.VERTICAL, false)
                }
                activity.findCachedView<RecyclerView>(R.id.recyclerView)?.adapter = AppListAdapter(activity, activity.filteredApps!!, activity)
            } ?: activity.updateListVisibility(false)

        } else {
            activity.updateListVisibility(false)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        activity.updateListVisibility(false)
    }

    override fun onComplete() {
        activity.findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE
    }
}
