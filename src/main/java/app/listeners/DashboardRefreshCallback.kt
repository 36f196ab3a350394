/*
 * On confirmation, refreshes the dashboard's current fragment: CategoryFragment rebuilds its
 * adapter, CategoryFragment2 reloads its categories, and any other fragment, or none, is left as
 * is.
 */
package app.listeners

import app.callbacks.CacheConfirmListener
import app.ui2.CategoryFragment
import app.ui2.CategoryFragment2
import com.velbevel.devplayer.activities.DashboardActivity

class DashboardRefreshCallback(val activity: DashboardActivity) : CacheConfirmListener {
    override fun onConfirm() {
        activity.currentFragment?.apply {
            when (this) {
                is CategoryFragment -> setupAdapter()
                is CategoryFragment2 -> loadCategories()
            }
        }
    }
}
