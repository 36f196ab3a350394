/*
 * Binds a stream row through the base holder, then hides or shows its title according to a
 * per-type preference.
 */
package app.viewholder

import android.content.Context
import android.view.View
import app.callbacks.FavouriteListener
import app.db.AppPreferences
import app.ui.StreamListAdapter
import com.velbevel.devplayer.models.StreamDataModel

class HideNameViewHolder(
    view: View,
    private val callback: StreamListAdapter.StreamItemListener,
    context: Context,
    categoryId: String?,
    streamType: String,
    private val listener: FavouriteListener
) : StreamViewHolder(view, context, callback, categoryId, streamType, listener) {

    fun bindNameVisibility(streamModel: StreamDataModel) {
        bind(streamModel)

        // Only the movie, live and series types have a preference. Any other type, or a missing
        // preference store, keeps the title visible.
        val isHideName = when (streamModel.streamType) {
            "movie" -> AppPreferences.prefs?.getBoolean("isHideMovieName", false) ?: false
            "live" -> AppPreferences.prefs?.getBoolean("isHideLiveName", false) ?: false
            "series" -> AppPreferences.prefs?.getBoolean("isHideSeriesName", false) ?: false
            else -> false
        }

        titleView.visibility = if (isHideName) View.GONE else View.VISIBLE
    }
}
