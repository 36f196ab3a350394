/*
 * On cache confirmation, reloads the category fragment's categories through loadCategories.
 */
package app.ui2

import app.callbacks.CacheConfirmListener

class EpgReloadCallback(private val fragment: CategoryFragment) : CacheConfirmListener {
    override fun onConfirm() {
      fragment.loadCategories()
    }
}
