/*
 * On refresh, if ExternalPlayerDatabase reports a positive count for the package, the row at
 * position leaves players, the adapter is notified, the activity reloads players once the list is
 * empty, and a toast reports the outcome.
 */
package app.ui

import app.callbacks.RefreshListener
import app.db.ExternalPlayerDatabase
import app.listeners.ToastUtils
import com.velbevel.vultureplay.R

class RemoveExternalPlayerAction(
    val adapter: ExternalPlayerAdapter,
    val packageName: String,
    val position: Int
) : RefreshListener {

    override fun onRefresh() {
        val count = ExternalPlayerDatabase(adapter.context).countPackage(packageName)
        if (count > 0) {
            adapter.players.removeAt(position)
            adapter.notifyDataSetChanged()
            adapter.notifyItemRangeRemoved(position, 1)
            if (adapter.players.isEmpty()) {
                adapter.activity.loadPlayers()
            }
            ToastUtils.showToast(adapter.context.getString(R.string.removed_external_player), 2000, 1)
        } else {
            ToastUtils.showToast(" error on Removed player", 3000, 3)
        }
    }

    override fun onCancel() {}
}
