/*
 * RxJava observer for the external-player list screen. On subscribe it hides the list and the
 * empty view and shows progress. onNext expects a Boolean: when it is true and filteredApps is
 * non-empty, it shows the list with a vertical layout and an AppListAdapter, and otherwise it
 * shows the empty state. onComplete hides the progress bar.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.vultureplay.R
import app.ui.AppListAdapter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PlayerListObserver(private val activity: ShowExternalPlayerListActivity) : Observer<Any> {
    override fun onSubscribe(d: Disposable) {
        activity.findCachedView<View>(R.id.includeNoDataLayout)?.visibility = View.GONE
        activity.findCachedView<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        activity.findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onNext(t: Any) {
        // Any emission that is not a Boolean throws ClassCastException here.
        val isSuccess = t as Boolean
        if (isSuccess) {
            // If filteredApps is null or empty, the call after ?: shows the empty state.
            activity.filteredApps?.takeIf { it.isNotEmpty() }?.let {
                ShowExternalPlayerListActivity.updateListVisibility(activity, true)
                activity.findCachedView<RecyclerView>(R.id.recyclerView)?.apply {
                    layoutManager = LinearLayoutManager(activity.activityContext, LinearLayoutManager.VERTICAL, false)
                }
                // filteredApps is read again here and was checked non-null just above.
                activity.findCachedView<RecyclerView>(R.id.recyclerView)?.adapter = AppListAdapter(activity, activity.filteredApps!!, activity)
            } ?: ShowExternalPlayerListActivity.updateListVisibility(activity, false)

        } else {
            ShowExternalPlayerListActivity.updateListVisibility(activity, false)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        ShowExternalPlayerListActivity.updateListVisibility(activity, false)
    }

    override fun onComplete() {
        // Reached only when the stream ends normally; after onError the stream ends without
        // calling this.
        activity.findCachedView<View>(R.id.include_progress_bar)?.visibility = View.GONE
    }
}
