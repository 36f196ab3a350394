/*
 * Answers a refresh confirmation for CategoryFragment2 through two callbacks. Both reach the swipe
 * layout through the fragment's view cache, so they change nothing once the fragment's view is
 * gone.
 */
package app.ui2

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.RefreshListener
import app.core.AppUtils
import com.velbevel.vultureplay.R

/**
 * Stops the swipe refresh indicator of CategoryFragment2 when the refresh dialog is answered.
 */
internal class RefreshCallbacks(
    private val fragment: CategoryFragment2
) : RefreshListener {

    override fun onRefresh() {
        // The spinner is only reset when the layout exists and is currently refreshing.
        val swipeRefreshLayout = fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
            (fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.isRefreshing = false
        }
        // Suffixed types share the message of their base type, so "series_category" shows the
        // series text. Any type not listed falls back to the movie text.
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

    override fun onCancel() {
        // Declining only stops the spinner and shows no message, unlike a yes.
        val swipeRefreshLayout = fragment.findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
