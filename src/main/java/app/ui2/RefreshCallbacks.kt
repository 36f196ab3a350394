package app.ui2

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.RefreshListener
import app.core.AppUtils
import com.velbevel.vultureplay.R

/**
 * Stops the swipe refresh indicator of CategoryFragment2 when loading finishes or fails.
 */
internal class RefreshCallbacks(
    private val fragment: CategoryFragment2
) : RefreshListener {

    override fun onLoadFinished() {
        // The view is looked up through the fragment's cache and may be null after the view is
        // destroyed.
        val swipeRefreshLayout = fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
            (fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
        }
        // Every type, including unknown ones, ends in a message; the else branch reuses the movie
        // text.
        when (fragment.type) {
            "movie",
            "movie_category" -> {
                AppUtils.showMessage(fragment.activity, " drop only movie")
            }

            "series",
            "series_category" -> {
                AppUtils.showMessage(fragment.activity, "drop only series")
            }

            "live",
            "live_category" -> {
                AppUtils.showMessage(fragment.activity, " drop only live")
            }

            else -> {
                AppUtils.showMessage(fragment.activity, " drop only movie")
            }
        }
    }

    override fun onLoadError() {
        // Errors only stop the spinner and show no message, unlike a finished load.
        val swipeRefreshLayout = fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
