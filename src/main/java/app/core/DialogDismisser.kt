package app.core

import android.app.Dialog
import app.callbacks.EmptyAction

/**
 * Adapts a dialog to EmptyAction, so whoever triggers onAction closes it.
 */
class DialogDismisser(val dialog: Dialog) : EmptyAction {
    override fun onAction() {
        dialog.dismiss()
    }
}
