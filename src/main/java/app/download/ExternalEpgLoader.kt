package app.download

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import app.core.EpgLoader
import app.ui.EpgDialogAdapter
import com.velbevel.vultureplay.R

import com.velbevel.devplayer.player.StreamLivePlayerActivity

/**
 * Coroutine body of [StreamLivePlayerActivity.getExternalEPG].
 *
 * Loads the EPG listings of the current stream. If listings are found, shows the EPG view
 * with the first listing and the second one or "no program found"; otherwise hides the EPG view.
 */
class ExternalEpgLoader(private val activity: StreamLivePlayerActivity) {

    /**
     * Clears the list first so a missing current stream leaves an empty list rather than the
     * previous stream's listings. Up to 4 listings are requested; the first goes to the current
     * slot and the second, if present, to the next slot; without one the next slot says so.
     */
    suspend fun invokeSuspend() {
        activity.epgList = ArrayList()
        val streamData = activity.currentStream ?: return
        activity.epgList = EpgLoader.getEpgListings(streamData, 4)
        if (activity.epgList.isNotEmpty()) {
            activity.epgView?.visibility = View.VISIBLE
            // The programme list shows the listings, as with the server's EPG (EpgListener).
            (activity.findCachedViewById(R.id.epgRecyclerView) as RecyclerView?)?.adapter =
                EpgDialogAdapter(activity, activity.epgList, true)
            activity.setEpgVisible(true)
            activity.updateProgram(false, activity.epgList[0])
            if (activity.epgList.size >= 2) {
                activity.updateProgram(true, activity.epgList[1])
            } else {
                activity.nextChannelNameView?.text = activity.getString(R.string.no_program_found)
                activity.nextChannelTimeView?.text = ""
            }
        } else {
            activity.epgView?.visibility = View.GONE
        }
    }
}
