package app.ui2

import android.content.Context
import app.core.AppUtils
import interfaces.RefreshListener

class RefreshCallback(private val context: Context) : RefreshListener {
    /**
     * Nothing happens once a refresh completes.
     */
    override fun onRefreshDone() {
    }

    override fun onDropAll() {
        // The context passed in is the one the refresh dialog was opened with.
        AppUtils.drop(context, "drop all")
    }
}
