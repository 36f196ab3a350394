/*
 * Builds an EPG grid from the stored live streams by fetching one stream's short EPG at a time.
 * onViewCreated loads the streams and wires the refresh spinner and the grid listener. It then
 * resets the cursor and the map and starts the first request. Each EpgLoadCallback result adds to
 * epgData, advances currentIndex and calls loadCurrentStream again, so requests run in sequence
 * until the index reaches the list size.
 */
package app.ui2

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.M3uUrlUtil
import app.core.ShortEpgLoader
import app.core.showErrorImage
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.listeners.CallbackAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.utils.epg.EPG
import com.velbevel.vultureplay.R
import com.velbevel.vultureplay.R.id as ViewIds
import f4.EpgClickListener
import g4.EpgEntry
import g4.EpgKey

class EpgFragment : Fragment() {
    var streams = ArrayList<StreamDataModel>()
    /**
     * Insertion-ordered, so with one request at a time the channels appear in the order of the
     * stream list.
     */
    val epgData: MutableMap<EpgKey, MutableList<EpgEntry>>? = LinkedHashMap<EpgKey, MutableList<EpgEntry>>()
    /**
     * Cursor into streams; EpgLoadCallback increments it after every success, empty result or
     * error.
     */
    var currentIndex = initialIndex

    companion object {
        const val initialIndex = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.epg_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        streams =
            FavouriteStore(context).getStreams(
                "-3",
                "live",
                "live"
            )
        showErrorImage(context, requireView().findViewById<ImageView?>(ViewIds.gifImage))
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
            ?.setColorSchemeResources(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
            ?.setProgressBackgroundColorSchemeResource(R.color.colorWhite)
        requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener(
            CallbackAdapter(this)
        )
        requireView().findViewById<EPG>(ViewIds.epg)?.setEPGClickListener(object : EpgClickListener {
            override fun scrollToNow() {
                val epg = requireView().findViewById<EPG>(ViewIds.epg)!!
                // Targets the x of the time-shifted current time, minus the start offset, plus the
                // channel column width, less 200 on large screens and 100 otherwise. For example,
                // x=5000, startOffset=300 and channelWidth=250 give 4750 on large screens and 4850
                // elsewhere.
                val now = System.currentTimeMillis() + epg.timeShiftMilliSeconds
                when (epg.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                    Configuration.SCREENLAYOUT_SIZE_LARGE -> epg.scrollTo(
                        epg.xFromTime(now) - epg.startOffset + epg.channelWidth - 200,
                        epg.scrollY
                    )
                    else -> epg.scrollTo(
                        epg.xFromTime(now) - epg.startOffset + epg.channelWidth - 100,
                        epg.scrollY
                    )
                }
            }

            override fun onChannelSelected(
                index: Int,
                key: EpgKey?
            ) {
            }

            override fun onEntrySelected(
                index: Int,
                subIndex: Int,
                entry: EpgEntry?
            ) {
            }

        })


        // Resetting both means a recreated view restarts from the first stream with an empty map
        // instead of adding to old data.
        currentIndex = initialIndex
        epgData?.clear()
        if (streams.isNotEmpty()) {
            loadCurrentStream()
        }
    }

    fun loadCurrentStream() {
        // Reaching streams.size ends the chain. With three streams, indices 0, 1 and 2 are
        // requested, and the call at index 3 does nothing.
        if (currentIndex != streams.size) {
            val streamModel = streams[currentIndex]
            // M3U formatting applies only when the stored login type is exactly "xtream code m3u".
            // Missing preferences fall back to the api type, so the raw URL and stream id are
            // used.
            val flag = (AppPreferences.prefs?.getString(
                "login_type",
                "xtream code api"
            ) ?: "xtream code api") == "xtream code m3u"
            val baseUrl = LoginPreferences.prefs?.getString("url", "") ?: ""
            val serverUrl = if (flag) M3uUrlUtil.formatServerUrl(baseUrl) else baseUrl
            val streamId = if (flag) M3uUrlUtil.formatStreamId(streamModel.streamId) else streamModel.streamId
            // Only request the EPG when both the server and the stream are known
            if (serverUrl.isNotEmpty() && !streamId.isNullOrEmpty()) {
                ShortEpgLoader.loadShortEpg(
                    baseUrl = serverUrl,
                    streamId = streamId,
                    limited = false,
                    callBack = EpgLoadCallback(this, streamModel)
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        view?.findViewById<EPG>(ViewIds.epg)?.cache?.clear()
        super.onDestroy()
    }
}
