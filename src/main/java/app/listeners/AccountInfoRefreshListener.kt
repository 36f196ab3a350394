/*
 * Reacts to an account refresh on the account info screen. Both outcomes hide the progress bar.
 * Only success shows a "Refreshed" toast and repopulates the screen's views, and the error message
 * is ignored.
 */
package app.listeners

import android.view.View
import android.widget.ProgressBar
import app.callbacks.LoginCallback as AccountRefreshCallback
import app.core.ToastHelper
import com.velbevel.devplayer.activities.AccountInfoActivity
import com.velbevel.vultureplay.R

class AccountInfoRefreshListener(private val activity: AccountInfoActivity) : AccountRefreshCallback {
    override fun onSuccess() {
        (activity.findCachedViewById(R.id.progressBar) as ProgressBar?)?.visibility = View.GONE
        ToastHelper.makeText(activity, activity.getString(R.string.Refreshed), 2000, 1).show()
        activity.populateViews()
    }

    override fun onError(message: String?) {
        (activity.findCachedViewById(R.id.progressBar) as ProgressBar?)?.visibility = View.GONE
    }
}
