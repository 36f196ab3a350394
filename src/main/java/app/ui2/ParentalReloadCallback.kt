/*
 * On cache confirmation, reloads the home fragment's data and does nothing else.
 */
package app.ui2

import app.callbacks.CacheConfirmListener

class ParentalReloadCallback(
    private val parent: HomeFragment
) : CacheConfirmListener {
    override fun onConfirm() = parent.reloadData()
}
