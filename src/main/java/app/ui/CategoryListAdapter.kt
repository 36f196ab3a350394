/*
 * Shows one row per category, each with a title, a count and a horizontal nested list of that
 * category's streams, read from local storage each time the row is bound. Construction copies the
 * incoming list and may sort the copy by the sort order stored for the stream type.
 * updateCategories later diffs new data against the current list and replaces its contents in
 * place. Each row builds a new StreamListAdapter whose callbacks open the add-to-playlist dialog,
 * hide the row when it has no streams, or ask the hosting HomeFragment or CategoryFragment to
 * reload.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import app.db.StreamQueries
import app.diff.CategoryDiffCallback
import app.callbacks.EmptyAction
import app.ui2.CategoryFragment
import app.ui2.HomeFragment
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R

class CategoryListAdapter(
    var categories: ArrayList<CategoryModel>?,
    @JvmField var context: Context,
    @JvmField val type: String,
    @JvmField var fragment: Fragment

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Threshold shared by two checks: a model position above it is shown as the row count, and
         * a refresh request carrying this id is ignored.
         */
        const val DEFAULT_INDEX = 0
    }

    init {
        // Sort order "2" sorts by name A to Z and "3" Z to A. Any other value
        // keeps the incoming order. Sorting works on a copy, so the caller's list keeps the
        // import order for "Default", and the All / Recent / Favorites rows stay first.
        val unsorted = categories
        // A null list stays null, which leaves the adapter with zero rows.
        categories = categories?.let { ArrayList(it) }
        // The sort key is derived from the stream type, so each type keeps its own stored order.
        when (StreamQueries.getSortOrder(AppUtils.getSortKey(type))) {
            "2" -> {
                categories?.sortWith(SortComparator.nameAscending)
            }

            "3" -> {
                categories?.sortWith(SortComparator.nameDescending)
            }
        }
        unsorted?.let { categories?.keepAddedRows(it) }
    }

    override fun getItemCount(): Int = categories?.size ?: 0
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MovieCatViewHolder).bindCategory(categories?.get(position))
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        val viewHolder = holder as MovieCatViewHolder
        // An empty payload list means a full rebind. Otherwise the first payload is cast to a
        // Bundle, and only its "model" key triggers a rebind; other keys are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(
                holder, position
            )
        } else {
            val b: Bundle = payloads[0] as Bundle
            for (key in b.keySet()) {
                when (key) {
                    "model" -> {
                        viewHolder.bindCategory(categories?.get(position))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.custom_movie_cat_fragment, viewGroup, false)
        return MovieCatViewHolder(view = view)
    }

    inner class MovieCatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var moreButton: TextView = itemView.findViewById(R.id.tv_more)
        var renameButton: ImageView = itemView.findViewById(R.id.ivRename)
        var deleteButton: ImageView = itemView.findViewById(R.id.ivDelete)
        var titleView: TextView = itemView.findViewById(R.id.tv_title)
        var emptyView: TextView = itemView.findViewById(R.id.tv_no_movie_found)
        var countView: TextView = itemView.findViewById(R.id.tv_count)
        var streamsRecycler: RecyclerView = itemView.findViewById(R.id.recyclerView)
        var container: LinearLayout = itemView.findViewById(R.id.ll_outer_movie_cat)

        fun bindCategory(model: CategoryModel?) {
            model?.let {
                // With the "hideItemCounts" preference unset or false, the count first shows
                // model.position; via may replace it once streams are found.
                if (AppPreferences.preferences?.getBoolean(
                        "hideItemCounts", false
                    ) == true
                ) {
                    countView.visibility = View.GONE
                } else {
                    countView.visibility = View.VISIBLE
                    countView.text = model.position.toString()
                }
                titleView.text = model.categoryName ?: ""

                val catId = model.categoryId
                // Id "-4" loads every stream of this type from DatabaseHelper, and "-3" loads
                // favourites through FavouriteStore. Any other id loads that category's streams,
                // passing the arguments shown.
                val streamDataList = when (catId) {
                    "-4" -> {
                        DatabaseHelper(context).getStreamsByType(type)
                    }

                    "-3" -> {
                        FavouriteStore(context).getFavouriteStreams("-3", "favourite", type)
                    }

                    else -> {
                        FavouriteStore(context).getCategoryStreams(
                            catId,
                            type,
                            30,
                            type
                        )
                    }
                }
                // The container is made visible again here because onListEmpty may have hidden it
                // while this holder showed another category.
                if (streamDataList.isNotEmpty()) {
                    via(streamDataList, model)
                } else {
                    container.visibility = View.VISIBLE
                    streamsRecycler.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }

                // All three listeners are rebuilt on every bind so they act on the model now shown
                // rather than on a recycled holder's earlier one.
                moreButton.setOnClickListener(
                    DispatchClickListener(
                        this@CategoryListAdapter, it, it
                    )
                )
                // action 0 renames the category, action 1 deletes it
                renameButton.setOnClickListener(
                    ActionClickListener(
                        this@CategoryListAdapter,
                        it,
                        0
                    )
                )
                deleteButton.setOnClickListener(
                    ActionClickListener(
                        this@CategoryListAdapter,
                        it,
                        1
                    )
                )
            }
        }

        private fun via(
            lastWatchStreamList: ArrayList<StreamDataModel>, model: CategoryModel
        ) {
            streamsRecycler.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            // A positive stored position wins over the loaded size. For example, position 5 with
            // 12 streams shows 5, while position 0 with 12 streams shows 12.
            countView.text = (if (model.position > DEFAULT_INDEX) model.position else lastWatchStreamList.size).toString()
            // A new layout manager and a new nested adapter are created on every bind, so nothing
            // from a recycled row's earlier list carries over.
            streamsRecycler.setLayoutManager(
                LinearLayoutManager(
                    context, LinearLayoutManager.HORIZONTAL, false
                )
            )
            val streamList1Adapter = StreamListAdapter(
                streams = lastWatchStreamList,
                context = context,
                streamType = type,
                categoryId = model.categoryId,
                isFullLayout = false,
                listener = object : StreamListAdapter.StreamItemListener {
                    override fun onStreamClick(streamDataModel: StreamDataModel) {
                        PlaylistDialogs.showAddToPlaylistDialog(
                            context, streamDataModel, object : EmptyAction {
                                override fun onAction() = Unit
                            })
                    }

                    // lastWatchStreamList is the same list the nested adapter clears and refills
                    // in updateList, so after deletions its emptiness reflects what the row still
                    // shows.
                    override fun onListEmpty(category_id: String?) {
                        if (lastWatchStreamList.isEmpty()) {
                            container.visibility = View.GONE
                        }
                    }

                    override fun onRefreshRequested(categoryId: Int) {
                        // HomeFragment always reloads. CategoryFragment refreshes only for the
                        // "playlist" type, passing false when more than two streams remain and
                        // true otherwise. For example, 3 streams give refreshList(false) and 2
                        // give refreshList(true).
                        if (categoryId == DEFAULT_INDEX) return
                        when (fragment) {
                            is HomeFragment -> (fragment as HomeFragment).reloadData()
                            is CategoryFragment -> {
                                if (type == "playlist") {
                                    if (lastWatchStreamList.isNotEmpty() && lastWatchStreamList.size > 2) {
                                        (fragment as CategoryFragment).refreshList(false)
                                    } else (fragment as CategoryFragment).refreshList(true)
                                }
                            }
                        }
                    }
                }
            )
            streamsRecycler.setAdapter(streamList1Adapter)
            // Rename and delete are shown only for the two playlist types. They are set here, so a
            // row without streams keeps whatever visibility its holder last had.
            if (type == "playlist_category" || type == "playlist") {
                renameButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
            } else {
                renameButton.visibility = View.GONE
                deleteButton.visibility = View.GONE
            }
        }
    }

    /**
     * The diff is computed before the old list changes, then the list is cleared and refilled in
     * place so the adapter keeps the same instance. When categories is null, nothing happens.
     */
    fun updateCategories(newData: ArrayList<CategoryModel>) {
        categories?.let { oldData ->
            val diffCallback = CategoryDiffCallback(newData, oldData)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
            oldData.clear()
            oldData.addAll(newData)
        }
    }
}
