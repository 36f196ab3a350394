/*
 * Handles one stream's short EPG response for EpgFragment and keeps the sequential load going. A
 * non-empty listing becomes EpgEntry objects under one EpgKey in the fragment's map, and the whole
 * map goes to the EPG view before a redraw. Every outcome, including empty data and errors,
 * advances currentIndex and requests the next stream.
 */
package app.ui2

import android.widget.RelativeLayout
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.utils.epg.EPG
import com.velbevel.vultureplay.R.id as ViewIds
import g4.EpgEntry
import g4.EpgKey
import h4.EpgAdapterData
import app.callbacks.EpgCallback

class EpgLoadCallback(
    private val fragment: EpgFragment,
    private val stream: StreamDataModel
) : EpgCallback {
    override fun onEpgLoaded(model: SingleEPGModel?) {
        val arrayList = model?.epgListings
        if (!arrayList.isNullOrEmpty()) {
            val channelModel_ = EpgKey(stream)
            val list = ArrayList<EpgEntry>()
            for (j in arrayList.indices) {
                val programModel = EpgEntry(arrayList[j], channelModel_, stream)
                list.add(programModel)
                // The same list object is stored under the key on each pass, so with three
                // listings the key ends up mapped to all three entries.
                fragment.epgData?.put(channelModel_, list)
            }

            fragment.view?.findViewById<EPG>(ViewIds.epg)?.setEPGData(
                EpgAdapterData(
                    fragment.epgData
                )
            )
            fragment.view?.findViewById<EPG>(ViewIds.epg)?.redraw(null, false, fragment.view?.findViewById<RelativeLayout>(ViewIds.parentView)!!)
            fragment.currentIndex++
            fragment.loadCurrentStream()
        } else {
            fragment.currentIndex++
            fragment.loadCurrentStream()
        }
    }

    override fun onError() {
        fragment.currentIndex++
        fragment.loadCurrentStream()
    }
}
