/*
 * Displays streams using one of three row layouts, chosen from the stream type, full or compact
 * mode and stored preferences, and supports search by name or number, sorting by name and removal.
 * Two lists work together: streams is what is shown, while allStreams is the snapshot that search
 * filters from and that removal and sorting keep in step. Every change to what is shown goes
 * through updateList, which diffs the new contents against streams and then refills streams in
 * place. Row holders receive this adapter as their favourite listener, so a deletion made from a
 * row returns through onStreamDeleted.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.db.AppPreferences
import app.diff.StreamDiffCallback
import app.callbacks.FavouriteListener
import app.viewholder.HideNameViewHolder
import app.viewholder.LiveViewHolder
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import java.util.Locale

class StreamListAdapter(
    var streams: ArrayList<StreamDataModel>,
    val context: Context,
    val streamType: String,
    var categoryId: String?,
    var isFullLayout: Boolean,
    val listener: StreamItemListener,
    isSearch: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, FavouriteListener {

    /**
     * Filled once in init from the constructor list. A cleared search shows this list again, so
     * removals and sorts are applied to it as well.
     */
    val allStreams: ArrayList<StreamDataModel> = arrayListOf()
    var isFiltering: Boolean = false


    init {
        allStreams.addAll(streams)
    }

    /**
     * The removal is made on a copy so that updateList can diff the old contents against the new.
     * ArrayList.remove drops only the first equal element and leaves the list unchanged for a null
     * or absent model. Any exception is printed and swallowed.
     */
    override fun onStreamDeleted(streamDataModel: StreamDataModel?) {
        try {
            val list = ArrayList<StreamDataModel>()
            list.addAll(streams)
            list.remove(streamDataModel)
            allStreams.remove(streamDataModel)
            updateList(list = list)
            AppUtils.onStreamRemoved(streamDataModel?.streamId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    interface StreamItemListener {
        fun onStreamClick(streamDataModel: StreamDataModel)
        fun onListEmpty(category_id: String?)
        fun onRefreshRequested(categoryId: Int)
    }

    override fun getItemCount(): Int = streams.size

    // 0: regular stream, 1: live stream with EPG, 2: live stream without EPG
    override fun getItemViewType(position: Int): Int {
        // Only "live" streams get types 1 or 2. The full layout hides EPG only when "liveItemType"
        // is 3, so it defaults to type 1; the compact layout reads "hideEpg", which defaults to
        // true. For example, a compact list with no stored preferences gets type 2.
        return if (streamType == "live") {
            val hideEpg = if (isFullLayout) {
                val lit = AppPreferences.preferences?.getInt(
                    "liveItemType", 1
                )
                lit == 3
            } else {
                AppPreferences.preferences?.getBoolean(
                    "hideEpg", true
                ) ?: true
            }
            if (hideEpg) {
                2
            } else {
                1
            }
        } else {
            0
        }
    }

    /**
     * Only the two holder types created in onCreateViewHolder are bound; any other holder is left
     * as it is.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val streamDataModel: StreamDataModel = streams[position]
        when (holder) {
            is LiveViewHolder -> {
                holder.bindLive(streamModel = streamDataModel)
            }
            is HideNameViewHolder -> {
                holder.bindNameVisibility(streamModel = streamDataModel)
            }
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        // An empty payload means a full bind. Otherwise the first payload is cast to a Bundle, and
        // only its "model" key rebinds the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val b: Bundle = payloads[0] as Bundle
            for (key in b.keySet()) {
                when (key) {
                    "model" -> {
                        val streamDataModel: StreamDataModel = streams[position]
                        when (holder) {
                            is LiveViewHolder -> {
                                holder.bindLive(streamModel = streamDataModel)
                            }
                            is HideNameViewHolder -> {
                                holder.bindNameVisibility(streamModel = streamDataModel)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return StreamFilter()
    }

    inner class StreamFilter : Filter() {
        /**
         * Runs on Filter's worker thread. An empty query returns the allStreams snapshot itself.
         * Any other query matches if the name contains it case-insensitively (using Locale.ROOT),
         * or case-sensitively, or if the stream number's text contains it. For example, "12"
         * matches a stream numbered 112.
         */
        override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
            var charString = charSequence.toString()
            val filteredList: ArrayList<StreamDataModel> = if (charString.isEmpty()) {
                isFiltering = false
                allStreams
            } else {
                isFiltering = true
                val filteredList: ArrayList<StreamDataModel> = arrayListOf()
                if (allStreams.isNotEmpty()) {
                    for (dimension in allStreams) {
                        if (dimension.name?.lowercase(Locale.ROOT)?.contains(
                                charString.lowercase(
                                    Locale.ROOT
                                )
                            ) == true || (dimension.name?.contains(charSequence) == true || dimension.num.toString()
                                .contains(charSequence))
                        ) {
                            filteredList.add(dimension)
                        }
                    }
                }
                filteredList
            }

            val filterResults: Filter.FilterResults = Filter.FilterResults()
            filterResults.values = filteredList
            return filterResults
        }

        override fun publishResults(
            charSequence: CharSequence?, filterResults: Filter.FilterResults
        ) {
            try {
                // The unchecked cast relies on performFiltering always storing an ArrayList. A
                // failure is printed, and the shown list then stays unchanged.
                val streamList: java.util.ArrayList<StreamDataModel> =
                    filterResults.values as java.util.ArrayList<StreamDataModel>
                updateList(if (streamList.isEmpty()) ArrayList() else streamList)
                isFiltering = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Type 1 uses the EPG layouts with LiveViewHolder; type 2 uses the live layouts, and every
        // other type uses the regular stream layouts, both with HideNameViewHolder. isFullLayout
        // picks the full or compact variant of each.
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_live_full_epg else R.layout.stream_adapter_layout_live_epg,
                    viewGroup,
                    false
                )
                LiveViewHolder(
                    rootView = view,
                    callback = listener,
                    context = context,
                    categoryId = categoryId,
                    streamType = streamType,
                    favouriteListener = this@StreamListAdapter
                )
            }

            2 -> {
                val view = inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_live_full else R.layout.stream_adapter_layout_live,
                    viewGroup,
                    false
                )
                HideNameViewHolder(
                    view = view,
                    callback = listener,
                    context = context,
                    categoryId = categoryId,
                    streamType = streamType,
                    listener = this@StreamListAdapter
                )
            }

            else -> {
                val view = inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_full else R.layout.stream_adapter_layout,
                    viewGroup,
                    false
                )
                HideNameViewHolder(
                    view = view,
                    callback = listener,
                    context = context,
                    categoryId = categoryId,
                    streamType = streamType,
                    listener = this@StreamListAdapter
                )
            }
        }
    }

    /** Direction of the last sortStreams; a null direction flips it (the first flip is A to Z). */
    var sortedAscending = false

    /**
     * Sorts the streams by name, A to Z when [isAscending] is true and Z to A when false; null
     * flips the last direction. The search snapshot is sorted too, so clearing a search keeps the
     * order.
     */
    fun sortStreams(isAscending: Boolean?) {
        val ascending = isAscending ?: !sortedAscending
        sortedAscending = ascending
        // Names are compared case-insensitively, and a null name sorts as an empty string, so such
        // streams come first from A to Z and last from Z to A.
        val byName = compareBy<StreamDataModel, String>(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
        val order = if (ascending) byName else byName.reversed()
        // The snapshot is sorted in place, while the shown list is sorted on a copy so the diff
        // can report moves.
        allStreams.sortWith(order)
        updateList(ArrayList(streams).apply { sortWith(order) })
    }

    fun updateList(list: ArrayList<StreamDataModel>) {
        // The diff compares the new list with the current contents before they are replaced. The
        // list is cleared and refilled rather than reassigned, so any caller holding the same list
        // instance, such as a parent row, sees the new contents.
        val diffCallback = StreamDiffCallback(list, streams)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
        streams.clear()
        streams.addAll(list)
    }
}
