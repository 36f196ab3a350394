/*
 * Turns the outcome of a refresh prompt into feedback for a CategoryFragment. Both paths look up
 * the SwipeRefreshLayout in the fragment's current view each time, so the spinner step is skipped
 * without error when no view is present. The yes path then picks a message from the fragment's
 * type string.
 */
package app.ui2

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppUtils
import com.velbevel.vultureplay.R.id as ViewIds
import app.callbacks.RefreshListener

/**
 * Answers the refresh dialog on behalf of a CategoryFragment: always stops the pull-to-refresh
 * spinner, and on yes also shows a message chosen by the fragment's type.
 */
class CategoryRefreshCallback(
    private val fragment: CategoryFragment
) : RefreshListener {
    override fun onRefresh() {
        // The first lookup guards the non-null assertion in the second, so isRefreshing is read
        // only when the layout exists.
        if (fragment.view
                ?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout) != null && fragment.view
                ?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing
        ) {
            fragment.view
                ?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing =
                false
        }
        // Each category type shares the message of its base type, and any unlisted type gets the
        // movie text. For example, "series_category" shows the series message, and an unknown type
        // shows the movie one.
        when (fragment.type) {
            "live" -> AppUtils.showMessage(
                fragment.activity,
                " drop only live"
            )

            "live_category" -> AppUtils.showMessage(
                fragment.activity,
                " drop only live"
            )

            "series" -> AppUtils.showMessage(
                fragment.activity,
                "drop only series"
            )

            "series_category" -> AppUtils.showMessage(
                fragment.activity,
                "drop only series"
            )

            "movie" -> AppUtils.showMessage(
                fragment.activity,
                " drop only movie"
            )

            "movie_category" -> AppUtils.showMessage(
                fragment.activity,
                " drop only movie"
            )

            else -> AppUtils.showMessage(
                fragment.activity,
                " drop only movie"
            )
        }
    }

    override fun onCancel() {
        // Declining only stops the spinner and shows no message.
        fragment.view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing = false

    }
}
