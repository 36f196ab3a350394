/*
 * Shows the streams of one type ("live", "radio", "movie" and others) as a grid or list, next to a
 * side list of categories. Data comes from a StreamCatViewModel. onCreate reads the type and the
 * starting category from the intent, hands clicks and text input to listener objects that receive
 * this activity, and observes the view model's categories and streams LiveData before asking for
 * any load. setupCategoryList and setupStreamAdapter read the categories and streams fields to
 * build their adapters. The "liveItemType" preference (1, 2 or 3) chooses the adapter for live
 * streams and, together with isSmallView and the device checks, the grid's column count.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.ThemeHelper
import app.core.showErrorImage
import app.db.AppPreferences
import app.factory.ViewModelFactory
import app.listeners.BaseActivity
import app.listeners.EmptyStateObserver
import app.listeners.RecyclerViewUtils
import app.listeners.StreamClickListener
import app.listeners.StreamDataListener
import app.listeners.StreamFilterWatcher
import app.listeners.StreamLiveDataObserver
import app.listeners.StreamSearchWatcher
import app.repository.StreamRepository
import app.ui.CategoryAdapter3
import app.ui.ChannelListAdapter
import app.ui.StreamListAdapter
import app.callbacks.EmptyAction
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import viewmodels.StreamCatViewModel

class StreamActivity : BaseActivity() {
    /**
     * Created in onCreate through ViewModelFactory, so it stays null until then and every use is
     * null-safe.
     */
    var viewModel: StreamCatViewModel? = null
    var layoutManager: GridLayoutManager? = null
    @JvmField var categoryAdapter: CategoryAdapter3? = null
    @JvmField var selectedCategory: CategoryModel? = null
    /**
     * Read by setupCategoryList; this class never assigns it, so it must be filled before that
     * method runs.
     */
    @JvmField var categories: ArrayList<CategoryModel>? = null
    /**
     * Read by setupStreamAdapter, which hands this same list to whichever adapter it builds or
     * updates.
     */
    var streams: ArrayList<StreamDataModel>? = null
    @JvmField var gridAdapter: ChannelListAdapter? = null
    @JvmField var listAdapter: StreamListAdapter? = null
    var isLoaded: Boolean = false
    var handler: Handler? = null
    var refreshRunnable: Runnable? = null
    /**
     * Set only when the intent carries a non-empty action, and true only for "action_search";
     * onResume reads it to decide whether to move focus to the back button.
     */
    var openedFromSearch = false
    /**
     * Comes from the intent in onCreate, and every adapter, layout and load decision branches on
     * it.
     */
    @JvmField var streamType: String = ""
    /**
     * These four labels are replaced with localized strings in onCreate before loadCategories
     * receives them.
     */
    var recentWatchLabel = "Recent Watch"
    var favoritesLabel = "FAVORITES"
    var allLabel = "all"
    var uncategoriesLabel = "UnCategories"
    /**
     * Read from the "isStreamSmallView" preference (default true); it shows or hides the side
     * category panel and changes the column count.
     */
    @JvmField var isSmallView = true
    /**
     * False only for "live" streams when liveItemType is 1; setupViewTypeButton sets it, and
     * setupLayoutManager then uses a single column on a phone in portrait.
     */
    @JvmField var isDefaultViewType = true
    // Whether the search bar is open; StreamClickListener toggles it.
    @JvmField var isSearchVisible = false

    /**
     * Both orientations call recreate(), so onCreate runs again and issues its load requests
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE,
            Configuration.ORIENTATION_PORTRAIT -> {
                recreate()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set theme
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.stream_layout)

        val repository = StreamRepository()
        val factory = ViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory)[StreamCatViewModel::class.java]
        findCachedView<View>(R.id.tv_title)?.visibility = View.GONE
        (findCachedView(R.id.ivMenu) as? ImageView)?.visibility = View.VISIBLE
        ((findCachedView(R.id.ll_select_categories) as? LinearLayout)?.let {
            it.setOnClickListener(StreamClickListener(this, 0))
        })
        ((findCachedView(R.id.iv_sort) as? ImageView)?.let {
            it.setOnClickListener(StreamClickListener(this, 1))
        })
        ((findCachedView(R.id.ivBack) as? ImageView)?.let {
            it.setOnClickListener(StreamClickListener(this, 2))
        })
        // streamType has not been read from the intent yet, so the radio icon branch of
        // updateSideMenu does not apply on this call; only the panel visibility does.
        isSmallView = AppPreferences.getInstant()?.getBoolean("isStreamSmallView", true) ?: true
        updateSideMenu()
        ((findCachedView(R.id.ivMenu) as? ImageView)?.let {
            it.setOnClickListener(StreamClickListener(this, 3))
        })


        // The labels must be localized before loadCategories at the end of onCreate passes them
        // on.
        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)
        allLabel = getString(R.string.all)
        uncategoriesLabel = getString(R.string.uncategories)
        (findCachedView(R.id.et_searchText) as? EditText)?.addTextChangedListener(StreamSearchWatcher(this))
        (findCachedView(R.id.etCategorySearch) as? EditText)?.addTextChangedListener(StreamFilterWatcher(this))
        (findCachedView(R.id.ivSearch) as? ImageView)?.let {
            it.setOnClickListener(StreamClickListener(this, 5))
        }

        (findCachedView(R.id.ivFinalSearch) as? ImageView)?.let {
            it.setOnClickListener(StreamClickListener(this, 6))
        }

        val action = intent?.action
        if (!action.isNullOrEmpty()) {
            // Clicking the search button programmatically opens the search bar as if the user had
            // tapped it.
            if (action == "action_search") {
                val searchButton = findCachedView(R.id.ivSearch) as? ImageView
                searchButton?.performClick()
                openedFromSearch = true
            } else {
                openedFromSearch = false
            }
        }



        // A category passed as "model" takes priority over the "type" extra, and both fall back to
        // "movie". The fallback covers only null: a category whose categoryType is "" keeps an
        // empty streamType.
        selectedCategory = intent?.getParcelableExtra("model")
        if (selectedCategory == null) {
            streamType = intent.getStringExtra("type") ?: "movie"
        } else {
            streamType = selectedCategory?.categoryType ?: "movie"
            if (streamType.isEmpty()) {
                StreamTypeCheck.onEmptyType()
            }
        }
        // This must run before setupLayoutManager, because it sets isDefaultViewType, which the
        // column count depends on.
        setupViewTypeButton()
        setupLayoutManager()
        // The observers are registered before the loads below are requested, so no result is
        // missed.
        viewModel?.categories?.observe(this, StreamLiveDataObserver(this, 0))
        viewModel?.streams?.observe(this, StreamLiveDataObserver(this, 1))
        // Radio skips the category load: it builds a category with id "-6" and asks for its
        // streams directly.
        if (streamType == "radio") {
            selectedCategory = CategoryModel()
            selectedCategory?.categoryId = "-6"
            selectedCategory?.categoryName = getString(R.string.radio)
            selectedCategory?.categoryType = "radio"
            loadStreams()
        } else {
            // loadStreams shows this same progress bar for the radio path.
            findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
            viewModel?.loadCategories(
                streamType,
                uncategoriesLabel,
                recentWatchLabel,
                favoritesLabel,
                allLabel
            )
        }
        showErrorImage(this, findCachedView(R.id.gifImage) as? ImageView)
    }

    override fun onResume() {
        super.onResume()
        // When the activity was opened for search, focus stays on the search field instead of the
        // back button.
        if (!openedFromSearch) {
            (findCachedView(R.id.ivBack) as? ImageView)?.requestFocus()
            (findCachedView(R.id.ivBack) as? ImageView)?.requestFocusFromTouch()
        }

        hideLayouts(
            findCachedView(R.id.rl_ads) as? RelativeLayout,
            findCachedView(R.id.rl_ads2) as? RelativeLayout
        )
    }

    /**
     * Removes the current child views and clears the recycled pool, because a new column count or
     * item layout makes them unusable. Then it derives the column count from
     * AppUtils.getColumnCount. Example with count 4: on a tablet, live, not TV, liveItemType 3,
     * small view gives 6, and liveItemType 2 gives 2. On a phone in portrait, a non-live type
     * gives 5.
     */
    fun setupLayoutManager() {
        (findCachedView(R.id.recyclerView) as? RecyclerView)?.removeAllViewsInLayout()
        (findCachedView(R.id.recyclerView) as? RecyclerView)?.recycledViewPool?.clear()

        var columns = 2
        if (isDefaultViewType) {
            val count: Int = AppUtils.getColumnCount(this)
            if (AppUtils.isTablet(this)) {
                // Only here does liveItemType 3 add columns on a tablet; every other live type
                // subtracts them, so a small count can drop to zero or below.
                if (streamType == "live" && !AppUtils.isTv()) {
                    val type = AppPreferences.getInstant()?.getInt("liveItemType", 1) ?: 1
                    if (type == 3) {
                        columns = if (isSmallView) {
                            count + 2
                        } else {
                            count + 1
                        }
                    } else {
                        columns = if (isSmallView) {
                            count - 2
                        } else {
                            count - 1
                        }
                    }

                } else {
                    columns = if (isSmallView) {
                        count
                    } else {
                        count + 2
                    }
                }
            } else if (AppUtils.isLandscape(this)) {
                columns = if (streamType == "live" && !AppUtils.isTv()) {
                    if (isSmallView) {
                        count - 1
                    } else {
                        count
                    }
                } else {
                    if (isSmallView) {
                        count + 1
                    } else {
                        count + 2
                    }
                }
            } else {
                columns = if (streamType != "live") {
                    count + 1
                } else {
                    val type = AppPreferences.getInstant()?.getInt("liveItemType", 1) ?: 1
                    if (type == 3) {
                        count + 1
                    } else {
                        count
                    }
                }
            }
        } else {
            // In non-default mode, tablets and landscape phones keep the initial 2 columns.
            if (!AppUtils.isTablet(this) && !AppUtils.isLandscape(this)) {
                columns = 1
            }
        }


        // Ensure at least 1 column
        columns = if (columns > 0) columns else 1

        layoutManager = GridLayoutManager(this, columns)

        (findCachedView(R.id.recyclerView) as? RecyclerView)?.layoutManager = layoutManager
    }

    /**
     * For radio, the menu icon shows a cross while the small view, and with it the side panel, is
     * on. For other types, only the panel's visibility changes.
     */
    fun updateSideMenu() {

        if (streamType == "radio") {
            (findCachedView(R.id.ivMenu) as? ImageView)?.let {
                val icon = if (!isSmallView) R.drawable.ic_menu_unselected else R.drawable.ic_cross
                it.setImageDrawable(ContextCompat.getDrawable(this, icon))
            }
        }


        (findCachedView(R.id.sideCategories) as? LinearLayout)?.visibility =
            if (isSmallView) View.VISIBLE else View.GONE
    }


    /**
     * Live streams with liveItemType 1 use ChannelListAdapter; every other case uses
     * StreamListAdapter. An existing adapter is refilled in place. Otherwise a new one is created
     * and attached. When streams is null or empty, nothing is created or refilled, and the
     * previous list stays on screen.
     */
    fun setupStreamAdapter() {
        if (streamType == "live" && (AppPreferences.getInstant()?.getInt("liveItemType", 1)
                ?: 1) == 1
        ) {

            if (!streams.isNullOrEmpty()) {
                showStreamList(true)
                gridAdapter?.let {
                    // A new category's streams are the search source too.
                    it.filteredChannels = ArrayList(streams!!)
                    it.updateChannels(streams!!)
                } ?: run {
                    gridAdapter = ChannelListAdapter(
                        context = this,
                        channels = streams!!,
                        selectedChannel = null,
                        category = selectedCategory,
                        highlightSelected = false,
                        listener = StreamDataListener(this, this)
                    )
                    (findCachedView(R.id.recyclerView) as? RecyclerView)?.adapter = gridAdapter
                }
            }
            // This runs even when streams is empty, but only if a grid adapter already exists.
            gridAdapter?.let {
                it.registerAdapterDataObserver(EmptyStateObserver(this))
            }
            // The return keeps the StreamListAdapter branch from also running for grid-mode live
            // streams.
            return
        }
        if (!streams.isNullOrEmpty()) {
            showStreamList(true)
            listAdapter?.let {
                // As in the grid branch, allStreams is the source that applyFilter checks and
                // filters from, so it is replaced before the visible list is.
                it.allStreams.clear()
                it.allStreams.addAll(streams!!)
                it.updateList(streams!!)
            } ?: run {
                listAdapter = StreamListAdapter(
                    streams = streams!!,
                    context = this,
                    streamType = streamType,
                    categoryId = selectedCategory?.categoryId,
                    isFullLayout = true,
                    listener = object : StreamListAdapter.StreamItemListener {
                        override fun onStreamClick(model: StreamDataModel) {
                            // Tapping a stream in list mode offers to add it to a playlist; the
                            // callback is a no-op.
                            PlaylistDialogs.showAddToPlaylistDialog(
                                context = this@StreamActivity,
                                streamModel = model,
                                callBack = object : EmptyAction {
                                    override fun onAction() {
                                        // do nothing
                                    }

                                })
                        }

                        override fun onListEmpty(categoryId: String?) {

                        }

                        override fun onRefreshRequested(categoryId: Int) {


                        }
                    }
                )
                (findCachedView(R.id.recyclerView) as? RecyclerView)?.recycledViewPool?.clear()
                (findCachedView(R.id.recyclerView) as? RecyclerView)?.adapter = listAdapter
            }
        }

        listAdapter?.let {
            it.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only full-change notifications toggle the no-data layout here; range updates do
                // not trigger onChanged.
                override fun onChanged() {
                    findCachedView<View>(R.id.includeNoDataLayout)?.visibility =
                        if (listAdapter?.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
        }
    }

    fun setupViewTypeButton() {
        isDefaultViewType =
            (AppPreferences.getInstant()?.getInt("liveItemType", 1) ?: 1) != 1
        if (streamType == "live") {
            (findCachedView(R.id.iv_type) as? ImageView)?.visibility = View.VISIBLE
            // 1 shows the EPG-grid icon, 3 the list icon, and 2 or any unknown value the grid
            // icon.
            val icon: Int = when (AppPreferences.getInstant()?.getInt("liveItemType", 1) ?: 1) {
                1 -> R.drawable.ic_grid_epg
                2 -> R.drawable.ic_grid_view
                3 -> R.drawable.ic_list_view
                else -> R.drawable.ic_grid_view
            }
            (findCachedView(R.id.iv_type) as? ImageView)?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    icon
                )
            )
        } else {
            isDefaultViewType = true
            (findCachedView(R.id.iv_type) as? ImageView)?.visibility = View.GONE
        }
        (findCachedView(R.id.iv_type) as? ImageView)?.let {
            // The click listener is attached even when the button is hidden for non-live types.
            it.setOnClickListener(
                StreamClickListener(this, 4)
            )
        }
    }

    fun loadStreams() {
        findCachedView<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        // With no selected category, empty strings are sent as the id and type.
        viewModel?.loadStreamData(
            streamType,
            selectedCategory?.categoryId ?: "",
            selectedCategory?.categoryType ?: ""
        )
    }

    /**
     * A null model is ignored. Otherwise the header shows its name and its streams are loaded.
     */
    fun selectCategory(model: CategoryModel?) {
        if (model != null) {
            selectedCategory = model
            (findCachedView(R.id.tv_cat_selection) as? TextView)?.text =
                selectedCategory?.categoryName ?: ""
            loadStreams()
        }
    }

    /**
     * The category selector is hidden along with the list, so an empty result leaves only the
     * no-data layout.
     */
    fun showStreamList(showView: Boolean) {
        if (showView) {
            findCachedView<View>(R.id.includeNoDataLayout)?.visibility = View.GONE
            (findCachedView(R.id.recyclerView) as? RecyclerView)?.visibility = View.VISIBLE
            (findCachedView(R.id.ll_select_categories) as? LinearLayout)?.visibility = View.VISIBLE
        } else {
            findCachedView<View>(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
            (findCachedView(R.id.recyclerView) as? RecyclerView)?.visibility = View.GONE
            (findCachedView(R.id.ll_select_categories) as? LinearLayout)?.visibility = View.GONE
        }
    }

    // Names the click listener uses for setupStreamAdapter, filterStreams and updateSideMenu.
    fun setupAdapter() = setupStreamAdapter()
    fun searchStreams(query: String) = filterStreams(query)
    fun updateItemSize() = updateSideMenu()

    /**
     * Picks the adapter with the same liveItemType rule as setupStreamAdapter. It always passes
     * large = true, so the 5000-item limit never blocks a search started from here.
     */
    fun filterStreams(query: String) {
        if (streamType == "live" && (AppPreferences.getInstant()?.getInt("liveItemType", 1)
                ?: 1) == 1
        ) {
            applyFilter(query, true, large = true)

        } else {
            applyFilter(query, false, large = true)
        }
    }


    // Lists of 5000 or more items are only filtered when large is set
    fun applyFilter(query: String, isGridAdapter: Boolean, large: Boolean) {
        // The filter is skipped when the adapter is missing, its source list is empty, or a filter
        // is already running, so keystrokes typed during filtering are dropped. Example: 6000
        // streams with large = false are never filtered.
        if (isGridAdapter) {
            gridAdapter?.let {
                if (!it.filteredChannels.isNullOrEmpty() && (it.filteredChannels.size < 5000 || large) && !it.isFiltering) {
                    it.filter.filter(query)
                }
            }
        } else {
            listAdapter?.let {
                if (!it.allStreams.isNullOrEmpty() && (it.allStreams.size < 5000 || large) && !it.isFiltering) {
                    it.filter.filter(query)
                }
            }
        }
    }

    /**
     * Does nothing when categories is null or empty. Otherwise it builds a vertical list whose
     * clicks go to selectCategory.
     */
    fun setupCategoryList() {
        if (!categories.isNullOrEmpty()) {
            (findCachedView(R.id.recyclerViewCategories) as? RecyclerView)?.let {
                RecyclerViewUtils.setLinearLayoutManager(
                    RecyclerView.VERTICAL,
                    false,
                    it
                )
            }
            categories?.let {
                categoryAdapter = CategoryAdapter3(
                    it,
                    this,
                    streamType,
                    selectedCategory,
                    object : CategoryAdapter3.OnCategoryClickListener {
                        override fun onCategoryClick(model: CategoryModel) {
                            selectCategory(model)
                        }
                    }
                )
                (findCachedView(R.id.recyclerViewCategories) as? RecyclerView)?.adapter =
                    categoryAdapter
                // Scrolls to the entry whose categoryId matches the selected category. If several
                // entries match, each one scrolls in turn, so the last match wins.
                categories?.forEachIndexed { index, categoryModel ->
                    if (selectedCategory != null && selectedCategory?.categoryId == categoryModel.categoryId) {
                        (findCachedView(R.id.recyclerViewCategories) as? RecyclerView)?.scrollToPosition(
                            index
                        )
                    }
                }
            }
        }
    }

    companion object {
        const val defaultSelection = 0
    }
}
