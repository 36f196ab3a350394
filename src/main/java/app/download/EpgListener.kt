package app.download

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.EpgDialogAdapter

import app.callbacks.EpgCallback

import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.vultureplay.R

/**
 * Handles EPG load callbacks in the live player:
 * - If EPG listings are empty, hides the EPG view
 * - Otherwise, stores the listings, sets up the EPG dialog adapter,
 *   and updates current/next program display
 * - On close, hides the EPG
 */
class EpgListener(
    private val activity: StreamLivePlayerActivity,
) : EpgCallback {

    /**
     * An empty or null result hides the EPG and returns before epgList is changed, so the old
     * listings stay stored.
     */
    override fun onEpgLoaded(model: SingleEPGModel?) {
        val listings = model?.getEpgListings()
        if (listings.isNullOrEmpty()) {
            activity.epgView?.visibility = View.GONE
            activity.setEpgVisible(false)
            return
        }
        activity.epgList = listings
        try {
            // Always true here after the early return, so the else branch is never taken.
            if (listings != null && listings.isNotEmpty()) {
                (activity.findCachedViewById(R.id.tvNoTvGuide) as TextView?)?.visibility = View.GONE
                val epgDialogAdapter =
                    EpgDialogAdapter(activity, activity.epgList, true)
                (activity.findCachedViewById(R.id.epgRecyclerView) as RecyclerView?)?.adapter =
                    epgDialogAdapter
                activity.epgView?.visibility = View.VISIBLE
                // loadEpg hid the programme list; it shows again with the listings.
                activity.setEpgVisible(true)
                activity.updateCurrentProgram(activity.epgList[0])
                if (activity.epgList.size >= 2) {
                    activity.updateNextProgram(activity.epgList[1])
                } else {
                    activity.nextChannelNameView?.text =
                        activity.getString(R.string.no_program_found)
                    activity.nextChannelTimeView?.text = ""
                }
            } else {
                activity.setEpgVisible(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError() {
        activity.setEpgVisible(false)
    }
}
