/*
 * Loads the first EPG listing for one stream through EpgLoader and writes its title and progress
 * into a channel row, showing the no-program text when none is found. It can be called as a
 * suspend lambda, but load itself does not suspend and runs in whichever context invokes it.
 */
package app.ui

import android.view.View
import app.core.AppUtils
import app.core.EpgLoader
import app.db.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

class ExternalEpgLoader(
    val model: StreamDataModel,
    val holder: ChannelListAdapter.ChannelViewHolder,
    val adapter: ChannelListAdapter,
    @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<Unit>?
) : suspend () -> Unit {
    /** Runs [load] as the step of app.core.EpgStatusCoroutine (ChannelListAdapter). */
    override suspend fun invoke() = load()

    fun load() {
        val listings = EpgLoader.getEpgListings(model, 1)
        if (listings.isNotEmpty()) {
            val p = listings[0]
            val s = AppPreferences.prefs
            if (s != null && s.getBoolean("hideEpgProgressbar", false)) {
                val prog = AppUtils.progressOf(p.externalStartTimeStamp, p.externalStopTimeStamp)
                // As in EpgBinder, non-zero progress from the two external timestamps is shown as
                // 100 minus it, and 0 stays 0.
                holder.progressBar.also { it.progress = if (prog != 0) 100 - prog else prog }.visibility = View.VISIBLE
            } else {
                holder.progressBar.visibility = View.GONE
            }
            val name = p.title
            holder.programNameView.text = name ?: ""
        } else {
            holder.programNameView.text = adapter.context.getString(R.string.no_program_found)
        }
    }
}
