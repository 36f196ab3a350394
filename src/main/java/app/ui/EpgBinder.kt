/*
 * Fills a channel row from a loaded EPG: with no listings it shows the no-program text, otherwise
 * the first listing's formatted title and, when the hideEpgProgressbar preference is true and the
 * listing has start and end times, its progress.
 */
package app.ui

import android.view.View
import app.callbacks.EpgCallback
import app.core.AppUtils
import app.db.AppPreferences
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.vultureplay.R

class EpgBinder(
    val holder: ChannelListAdapter.ChannelViewHolder,
    val adapter: ChannelListAdapter
) : EpgCallback {

    override fun onEpgLoaded(model: SingleEPGModel?) {
        val epg = model?.epgListings

        if (epg.isNullOrEmpty()) {
            holder.programNameView.text =
                adapter.context.getString(R.string.no_program_found)
        } else {
            val p = epg[0]
            holder.programNameView.visibility = View.VISIBLE
            holder.programNameView.text =
                AppUtils.formatTitle(epg[0].title ?: "")

            val s = AppPreferences.prefs
            if (s != null && s.getBoolean("hideEpgProgressbar", false)) {
                val start = p.start
                val end = p.end
                if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                    holder.progressBar.visibility = View.VISIBLE
                    val prog = AppUtils.progressBetween(AppUtils.parseTime(start), AppUtils.parseTime(end))
                    // Any non-zero progress is inverted, so 30 becomes 70, while 0 stays 0.
                    holder.progressBar.also { it.progress = if (prog != 0) 100 - prog else prog }
                }
            } else {
                // A missing preferences object counts as the preference being off.
                holder.progressBar.visibility = View.GONE
            }
        }
    }

    override fun onError() {}
}
