/*
 * Binds a live channel row. It runs the shared stream binding, fills in the channel number, then
 * loads the current programme from one of two EPG sources chosen by the external_epg preference.
 * The external path runs a main-thread coroutine and writes its result directly. The other path
 * hands an EpgCallback to ShortEpgLoader. Both paths compare against boundStream before writing,
 * so bindLive sets it before any load starts.
 */
package app.viewholder

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.callbacks.FavouriteListener
import app.core.AppUtils
import app.core.EpgLoader
import app.core.M3uUrlUtil
import app.core.ShortEpgLoader
import app.db.AppPreferences
import app.db.LoginPreferences
import app.ui.StreamListAdapter
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveViewHolder(
    rootView: View,
    callback: StreamListAdapter.StreamItemListener,
    context: Context,
    categoryId: String?,
    streamType: String,
    favouriteListener: FavouriteListener
) : StreamViewHolder(rootView, context, callback, categoryId, streamType, favouriteListener) {

    private val channelNumberView: TextView = rootView.findViewById(R.id.textViewChannelNumber)
    val startTimeView: TextView = rootView.findViewById(R.id.textViewStartTime)
    val endTimeView: TextView = rootView.findViewById(R.id.textViewEndTime)
    val currentProgramView: TextView = rootView.findViewById(R.id.textViewCurrentProgramName)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progressTimeLine)
    /**
     * The stream most recently bound. Asynchronous EPG results compare against it by identity to
     * reject stale results.
     */
    var boundStream: StreamDataModel? = null

    fun bindLive(streamModel: StreamDataModel) {
        boundStream = streamModel
        bind(streamModel)
        // Placeholder shown until an EPG result arrives, and kept if none does.
        currentProgramView.text = context.getString(R.string.no_program_found)
        // Numbers of 0 or null clear the label, so a recycled view never keeps its old number.
        if ((streamModel.num ?: 0) > 0) {
            channelNumberView.text = streamModel.num.toString()
        } else {
            channelNumberView.text = ""
        }

        // The bar is visible only when hideEpgProgressbar is true; a missing setting hides it.
        progressBar.visibility = if (AppPreferences.prefs?.getBoolean("hideEpgProgressbar", false) == true) View.VISIBLE else View.GONE

        // A missing external_epg setting selects the external loader.
        val isExternalEpg = AppPreferences.prefs?.getBoolean("external_epg", true) ?: true
        if (isExternalEpg) {
            // The coroutine scope is not tied to the row, so a late result is dropped when the
            // view has been rebound to another stream.
            CoroutineScope(Dispatchers.Main).launch {
                val epgList = EpgLoader.getEpgListings(streamModel, 1)
                if (boundStream !== streamModel) return@launch
                if (epgList.isNotEmpty()) {
                    val model = epgList[0]
                    if (AppPreferences.prefs?.getBoolean("hideEpgProgressbar", false) == true) {
                        progressBar.visibility = View.VISIBLE
                        var progress = AppUtils.calculateProgress(
                            model.externalStartTimeStamp,
                            model.externalStopTimeStamp
                        )
                        // Non-zero progress is inverted before display, for example 25 becomes 75;
                        // 0 is shown as is.
                        if (progress != 0) {
                            progress = 100 - progress
                        }
                        progressBar.progress = progress
                    } else {
                        progressBar.visibility = View.GONE
                    }
                    currentProgramView.text = model.title ?: ""
                } else {
                    currentProgramView.text = context.getString(R.string.no_program_found)
                }
            }
        } else {
            // A missing login type counts as xtream code api, which uses the saved url and
            // stream_id unchanged.
            val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"

            var baseUrl = LoginPreferences.prefs?.getString("url", "") ?: ""

            // For M3U logins, M3uUrlUtil rewrites both the base url and the stream id before the
            // request.
            if (loginType == "xtream code m3u") {
                baseUrl = M3uUrlUtil.normalizeBaseUrl(baseUrl)
            }

            val streamId = if (loginType == "xtream code m3u") {
                M3uUrlUtil.buildStreamUrl(streamModel.stream_id)
            } else {
                streamModel.stream_id
            }

            // Without a base url or a stream id, no request is made and the placeholder text
            // stays.
            if (baseUrl.isNotEmpty() && !streamId.isNullOrEmpty()) {
                ShortEpgLoader.loadShortEpg(baseUrl, streamId, true, EpgCallback(this, streamModel))
            }
        }
        // The start and end time labels are hidden for every live row, whichever EPG path ran.
        startTimeView.visibility = View.GONE
        endTimeView.visibility = View.GONE
    }
}
