package app.ui2

import android.content.Context
import app.core.AppUtils
import app.callbacks.RefreshListener

class RefreshCallback(private val context: Context) : RefreshListener {
    /**
     * Nothing happens when the refresh dialog is declined.
     */
    override fun onCancel() {
    }

    override fun onRefresh() {
        // The context passed in is the one the refresh dialog was opened with.
        AppUtils.drop(context, "drop all")
    }
}
