/*
 * Shows live channels in a RecyclerView and lets the user search them and sort them by name. The
 * constructor may reorder the given list by channel number, based on a saved sort order. It then
 * copies that list into filteredChannels, which is the search source. channels holds what is
 * displayed and counted. Searches, name sorts and menu deletions each build a new list and pass it
 * to updateChannels, which dispatches a DiffUtil result and then refills channels in place. Each
 * bind fills a row from its channel, marks the selected channel, sets click handlers and, when EPG
 * is enabled in preferences, starts an EPG load for that row.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import app.diff.StreamDiffCallback
import app.db.AppPreferences
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.StreamQueries
import app.core.EpgStatusCoroutine
import app.core.M3uUrlUtil
import app.core.ShortEpgLoader
import app.core.StreamMenuHelper
import app.callbacks.ChannelClickListener
import app.callbacks.ChannelMenuListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * channels is the caller's own ArrayList, so the clear and refill in updateChannels also change
 * the list the caller passed in.
 */
class ChannelListAdapter(
    var context: Context,
    @JvmField var channels: ArrayList<StreamDataModel>,
    var selectedChannel: StreamDataModel?,
    @JvmField val category: CategoryModel?,
    @JvmField var highlightSelected: Boolean,
    @JvmField var listener: ChannelClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Lets the selected row take focus only on its first bind, so later binds of that row leave
     * focus alone.
     */
    @JvmField var focusPending = true
    /**
     * Set true when performFiltering starts and false when publishResults runs.
     */
    var isFiltering = false
    val favourites = FavouriteStore(context)
    /**
     * Full channel list that searches scan; filter results never replace it, so an empty query
     * shows every channel again.
     */
    var filteredChannels = arrayListOf<StreamDataModel>()
    /**
     * Number of the channel drawn as playing; 0 when no channel was given.
     */
    @JvmField var selectedId = selectedChannel?.num ?: 0

    /**
     * Sort code "4" orders by channel number ascending and "5" descending, so numbers 3, 1, 2
     * become 3, 2, 1 under "5"; any other value keeps the given order.
     */
    init {
        // Apply sorting based on saved order
        when (StreamQueries.getSortOrder("live")) {
            "4" -> channels.sortWith(AscendingNumberComparator())
            "5" -> {
                val comparator = DescendingNumberComparator()
                channels.sortWith(comparator)
            }
        }
        // Filled after sorting, so the search source starts in the displayed order.
        filteredChannels.addAll(channels)
    }

    override fun getFilter(): Filter {
        return ChannelFilter()
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Only an explicit false for hideEpg picks the layout with EPG views; missing preferences
        // or a missing key give the layout without them.
        val channel = if (AppPreferences.prefs?.getBoolean("hideEpg", true) != false)
            R.layout.channel_list_adapter_without_epg
        else
            R.layout.channel_list_adapter

        return ChannelViewHolder(inflater.inflate(channel, group, false))
    }

    /**
     * Counts the displayed list, not the search source.
     */
    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val channel = channels[position]
        // onCreateViewHolder only builds ChannelViewHolder, so the cast holds.
        val viewHolder = holder as ChannelViewHolder

        viewHolder.channelNumberView.text = "${channel.num}"
        val logoUrl = channel.streamIcon
        // A null or empty icon URL sets the app logo directly; otherwise Glide loads the URL and
        // shows the same logo while loading and on error.
        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(context).load(logoUrl)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(viewHolder.logoView)
        } else
            viewHolder.logoView.setImageDrawable(
                androidx.core.content.ContextCompat.getDrawable(
                    context, R.drawable.ic_app_logo
                )
            )

        viewHolder.channelNameView.text = channel.name ?: ""
        viewHolder.channelNameView.isSelected = true

        // Highlight needs both highlightSelected and a matching number; the else branch resets
        // background and play icon because a recycled holder may still carry an earlier highlight.
        if (highlightSelected && channel.num == selectedId) {
            viewHolder.playIcon.visibility = View.VISIBLE
            viewHolder.mainLayout.background =
                androidx.core.content.ContextCompat.getDrawable(context, R.drawable.channel_list_bg)
            if (focusPending) {
                viewHolder.outerLayout.requestFocus()
                focusPending = false
            }
            viewHolder.channelNameView.setTextColor(
                androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent)
            )
        } else {
            viewHolder.mainLayout.background = androidx.core.content.ContextCompat.getDrawable(
                context,
                R.drawable.shape_blank_focus
            )
            viewHolder.playIcon.visibility = View.GONE
        }

        // Listeners are replaced on every bind, so a recycled row acts on its current channel.
        viewHolder.itemView.setOnLongClickListener(
            ChannelLongClickListener(
                channel,
                this,
                viewHolder
            )
        )

        // The heart shows only when the store lists this stream under the "favourite" type.
        if (favourites.containsStream(channel, "favourite")) viewHolder.favouriteIcon.visibility =
            View.VISIBLE
        else
            viewHolder.favouriteIcon.visibility = View.GONE

        viewHolder.itemView.setOnClickListener(ActionClickListener(this, channel))

        if (AppPreferences.prefs?.getBoolean("hideEpg", true) == false) // Show only if "Hide EPG" is OFF
        {
            // Passing false shows the program name and, when hideEpgProgressbar is true, the
            // progress bar.
            viewHolder.setEpgVisible(false)
            // external_epg defaults to true, so the external loader runs unless the key is
            // explicitly false; each bind launches its coroutine on the main dispatcher in a new
            // scope.
            if (AppPreferences.prefs?.getBoolean("external_epg", true) != false) {
                val callback = ExternalEpgLoader(channel, viewHolder, this, null)
                CoroutineScope(Dispatchers.Main).launch(block = EpgStatusCoroutine(callback, null))
            } else {
                // For the "xtream code m3u" login type, both the server URL and the stream URL are
                // rewritten through M3uUrlUtil; other types use them as stored.
                val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
                val baseUrl = LoginPreferences.prefs?.getString("url", "") ?: ""
                val adjustedBaseUrl =
                    if (loginType == "xtream code m3u") M3uUrlUtil.getM3uBaseUrl(baseUrl) else baseUrl

                val rawStreamUrl = channel.streamUrl
                val streamUrl =
                    if (loginType == "xtream code m3u") M3uUrlUtil.getM3uStreamUrl(rawStreamUrl) else rawStreamUrl

                // The short EPG request is skipped when either URL is empty.
                if (adjustedBaseUrl.isNotEmpty() && !streamUrl.isNullOrEmpty()) {
                    ShortEpgLoader.loadShortEpg(adjustedBaseUrl, streamUrl, true,
                        EpgBinder(viewHolder, this))
                }
            }
        } else {
            // Passing true hides the program name and the progress bar.
            viewHolder.setEpgVisible(true)
        }
    }

    private inner class ChannelFilter : Filter() {
        /**
         * Runs on the Filter's worker thread; its result reaches publishResults on the UI thread.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val query = charSequence.toString()
            isFiltering = true
            // An empty query returns the search source itself, not a copy; updateChannels copies
            // its elements into channels, so the two lists stay separate objects.
            val filtered = if (query.isEmpty()) {
                filteredChannels
            } else {
                val results = arrayListOf<StreamDataModel>()
                if (filteredChannels.isNotEmpty()) {
                    for (channel in filteredChannels) {
                        val name = channel.name ?: ""
                        val lowerCaseName = name.lowercase(Locale.getDefault())
                        val lowerCaseQuery = query.lowercase(Locale.getDefault())

                        // A channel matches if its lowercased name contains the lowercased query
                        // or its number's text contains the query, so "bb" matches "BBC One" and
                        // "10" matches channel 101.
                        if (lowerCaseName.contains(lowerCaseQuery) || name.contains(charSequence) || channel.num.toString()
                                .contains(charSequence)
                        ) {
                            results.add(channel)
                        }
                    }
                }
                results
            }

            return FilterResults().apply { values = filtered }
        }

        override fun publishResults(
            constraint: CharSequence?,
            filterResults: FilterResults
        ) {
            try {
                isFiltering = false
                // The unchecked cast sits inside the try, so a failure is printed and leaves the
                // displayed list unchanged.
                val filtered = filterResults.values as ArrayList<StreamDataModel>
                // An empty result becomes a new empty list, and the diff then removes every row.
                updateChannels(if (filtered.isEmpty()) arrayListOf() else filtered)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    class AscendingNumberComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            // ASC : Ascending numbers
            return compareValues(a.num, b.num)
        }
    }

    class DescendingNumberComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            // DES : Descending numbers
            return compareValues(b.num, a.num)
        }
    }

    /** Direction of the last sortChannels; a null direction flips it (the first flip is A to Z). */
    var sortedAscending = false

    /**
     * Sorts the channels by name, A to Z when [isAscending] is true and Z to A when false; null
     * flips the last direction. The search source is sorted too, so clearing a search keeps the
     * order.
     */
    fun sortChannels(isAscending: Boolean?) {
        val ascending = isAscending ?: !sortedAscending
        sortedAscending = ascending
        val byName = compareBy<StreamDataModel, String>(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
        val order = if (ascending) byName else byName.reversed()
        filteredChannels.sortWith(order)
        // channels is copied before sorting because updateChannels diffs against channels and then
        // clears it; passing channels itself would make both sides one list, and the clear would
        // empty it.
        updateChannels(ArrayList(channels).apply { sortWith(order) })
    }

    /**
     * newList must be a different object from channels, because channels is cleared before the
     * elements of newList are copied in.
     */
    fun updateChannels(newList: kotlin.collections.ArrayList<StreamDataModel>) {
        val callback: StreamDiffCallback =
            StreamDiffCallback(newList, channels)

        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(callback)
        diffResult.dispatchUpdatesTo(this)
        channels.clear()
        channels.addAll(newList)
    }

    /**
     * Inner class, so it reads the adapter's context, category, listener and channels.
     */
    inner class ChannelViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val channelNumberView: TextView =
            itemView.findViewById(R.id.tvChannelNumber)
        val programNameView: TextView =
            itemView.findViewById(R.id.textViewCurrentProgramName)
        val channelNameView: TextView = itemView.findViewById(R.id.tvChannelName)
        val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        val favouriteIcon: ImageView = itemView.findViewById(R.id.iv_heart)
        val logoView: ImageView = itemView.findViewById(R.id.ivChannelLogo)
        val outerLayout: ConstraintLayout =
            itemView.findViewById(R.id.ll_outer)
        val mainLayout: ConstraintLayout = itemView.findViewById(R.id.main)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressTimeLine)

        /**
         * The stream type depends on the adapter's category: id "-3" passes "favourite", "-4"
         * passes "recent_watch_movie", and any other id or a null category passes "live".
         */
        fun showChannelMenu(view: View, streamDataModel: StreamDataModel) {
            val fromFavorites = category != null && category.categoryId == "-3"
            val fromRecent = category != null && category.categoryId == "-4"
            val streamType = when {
                fromFavorites -> "favourite"
                fromRecent -> "recent_watch_movie"
                else -> "live"
            }
            StreamMenuHelper.showStreamOptionsMenu(context, view, streamDataModel, streamType, object : ChannelMenuListener {
                override fun onAddToPlaylist() = listener.onAddToPlaylist(streamDataModel)
                override fun onFavouriteChanged(favorite: Boolean) {
                    if (favorite) favouriteIcon.visibility = View.VISIBLE else favouriteIcon.visibility = View.GONE
                }
                override fun onPlaylistRemoved() {}
                // Removes the channel by equality from a copy of the displayed list and diffs that
                // in; filteredChannels is left unchanged.
                override fun onDeleted() {
                    val updatedList = arrayListOf<StreamDataModel>()
                    updatedList.addAll(channels)
                    updatedList.remove(streamDataModel)
                    updateChannels(updatedList)
                }
            })
        }

        /**
         * hideEpgProgressbar defaults to false, so the progress bar shows only when that key is
         * explicitly true.
         */
        fun setEpgVisible(visible: Boolean) {
            val showProgressBar = AppPreferences.prefs?.getBoolean("hideEpgProgressbar", false) ?: false

            if (visible) {
                progressBar.visibility = View.GONE
                programNameView.visibility = View.GONE
            } else {
                progressBar.visibility = if (showProgressBar) View.VISIBLE else View.GONE
                programNameView.visibility = View.VISIBLE
            }
        }
    }
}
