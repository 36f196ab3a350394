/*
 * Receives the result of a short EPG request for one live row and writes the first listing's title
 * and an elapsed-time bar into that LiveViewHolder. The holder is captured together with the
 * stream it was built for, so the result is applied only while the holder still shows that stream.
 * Errors are ignored.
 */
package app.viewholder

import android.view.View
import app.callbacks.EpgCallback as EpgLoadListener
import app.core.AppUtils
import app.db.AppPreferences
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

/**
 * EPG (Electronic Program Guide) callback handler for live stream program information
 */
class EpgCallback(private val holder: LiveViewHolder, private val stream: StreamDataModel) : EpgLoadListener {
    
    override fun onEpgLoaded(data: SingleEPGModel?) {
        // A late result for a row already rebound to another stream is dropped.
        if (holder.boundStream !== stream) return
        val epgListings = data?.epgListings

        // A null model, a null list or an empty list all leave the row with the no-program text.
        if (epgListings.isNullOrEmpty()) {
            // No EPG data available
            holder.currentProgramView.text = holder.context.getString(R.string.no_program_found)
            return
        }

        val epgModel = epgListings[0]

        holder.currentProgramView.visibility = View.VISIBLE
        holder.currentProgramView.text = AppUtils.formatTitle(epgListings[0].title ?: "")

        // Handle progress bar if show progress bar is enabled
        val startTimeStamp = epgModel.start
        val endTimeStamp = epgModel.end

        // Both timestamps must be non-empty. If either is missing, the title just set is replaced
        // by the no-program text and both time labels are cleared.
        if (!startTimeStamp.isNullOrEmpty() && !endTimeStamp.isNullOrEmpty()) {
            val isProgressBarEnabled = AppPreferences.prefs?.getBoolean("hideEpgProgressbar", false) ?: false
            if (isProgressBarEnabled) {
                holder.progressBar.visibility = View.VISIBLE
                val startTime = AppUtils.parseTimeStamp(startTimeStamp)
                val endTime = AppUtils.parseTimeStamp(endTimeStamp)
                // Non-zero progress is inverted before display, so a computed 30 is shown as 70,
                // while 0 stays 0.
                var progress = AppUtils.calculateProgressFromTimes(startTime, endTime)
                if (progress != 0) {
                    progress = 100 - progress
                }
                holder.progressBar.progress = progress
            } else {
                holder.progressBar.visibility = View.GONE
            }
        } else {
            // No valid time data
            holder.currentProgramView.text = holder.context.getString(R.string.no_program_found)
            holder.startTimeView.text = ""
            holder.endTimeView.text = ""
        }
    }

    override fun onError() {
    }
}
