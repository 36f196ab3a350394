/*
 * Stream item listener whose click, empty-list and refresh callbacks all do nothing.
 */
package app.listeners

import app.ui.StreamListAdapter.StreamItemListener
import com.velbevel.devplayer.models.StreamDataModel

class NoOpModelListener : StreamItemListener {
    override fun onStreamClick(model: StreamDataModel) {}
    override fun onListEmpty(msg: String?) {}
    override fun onRefreshRequested(categoryId: Int) {}
}
