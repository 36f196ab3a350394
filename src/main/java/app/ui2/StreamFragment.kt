/*
 * Shows the categories and streams of one content type, held in type, and loads both through
 * StreamCatViewModel. Its LiveData observers refill the categories and streams lists in place and
 * then rebuild the category list and the item adapter. Two preferences, isStreamSmallView and
 * liveItemType, decide the span count, the toolbar icons, and whether live items use
 * ChannelListAdapter (liveItemType 1) or StreamListAdapter. Every search field sends its text
 * through onSearchQuery to filterStreams, which runs the filter of whichever adapter is active.
 * The radio type hides the category controls and loads one fixed category at once.
 * setupViewTypeToggle must run before setupLayoutManager and setupAdapter, because it sets
 * isListMode.
 */
package app.ui2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.showErrorImage
import app.db.AppPreferences
import app.listeners.RecyclerViewUtils
import app.repository.StreamRepository
import app.ui.CategoryAdapter3
import app.ui.ChannelListAdapter
import app.ui.StreamListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import androidx.core.content.ContextCompat
import databinding.StreamLayoutBinding
import app.factory.ViewModelFactory
import viewmodels.StreamCatViewModel

/**
 * The binding exists only from onCreateView on, so every method that uses binding must run after
 * the view is created.
 */
class StreamFragment : BaseFragment() {
    /**
     * Assigned in onCreateView. Reading it before then throws, because it is lateinit.
     */
    lateinit var binding: StreamLayoutBinding
    private lateinit var viewModel: StreamCatViewModel
    @JvmField var categoryAdapter: CategoryAdapter3? = null
    @JvmField var streamAdapter: StreamListAdapter? = null
    @JvmField var liveAdapter: ChannelListAdapter? = null
    /**
     * Refilled in place by the categories observer, and handed to a new CategoryAdapter3 on each
     * setupCategoryList call.
     */
    @JvmField var categories = arrayListOf<CategoryModel>()
    /**
     * Refilled in place by the streams observer, and passed to whichever item adapter setupAdapter
     * picks.
     */
    @JvmField var streams = arrayListOf<StreamDataModel>()
    /**
     * Comes from the KEY_MODEL argument, from the fixed radio category, or from a category tap. It
     * is null when none of these applies.
     */
    @JvmField var selectedCategory: CategoryModel? = null

    var isLoaded = false

    /**
     * Compared against "live" and "radio" throughout. Any other value takes the general stream
     * path. onCreate sets it to "movie" when no value is supplied.
     */
    @JvmField var type: String = ""

    /**
     * Replaced with a new GridLayoutManager on every setupLayoutManager call.
     */
    var layoutManager: GridLayoutManager? = null

    var handler: Handler? = null
    var runnable: Runnable? = null

    // The name the search watchers give runnable
    var searchRunnable: Runnable?
        get() = runnable
        set(value) { runnable = value }

    // Whether ActionClickListener's search bar is open
    @JvmField var isSearchOpen = false

    /**
     * Set only in setupViewTypeToggle. It is true for every type except live. For live it is false
     * only when liveItemType is 1.
     */
    @JvmField var isListMode = true
    /**
     * These four default titles are replaced with localized strings in onViewCreated, before
     * loadCategories receives them.
     */
    private var recentWatchTitle = "Recent Watch"
    private var favoritesTitle = "FAVORITES"
    private var allTitle = "all"
    private var uncategoriesTitle = "UnCategories"
    /**
     * Mirrors the isStreamSmallView preference. It is read in onViewCreated and flipped by the
     * ivMenu button.
     */
    @JvmField var isSmallView : Boolean = true


    companion object {
        /**
         * Used as a key both in the saved state and in the arguments.
         */
        private const val KEY_TYPE = "type"
        private const val KEY_MODEL = "model"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the existing StreamCatViewModel while this fragment's store
        // lives. The new factory is used only when no instance exists yet.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(StreamRepository())
        )[StreamCatViewModel::class.java]

        // The saved state wins, then the arguments, then "movie". For example, with no saved value
        // and an argument of "live", type becomes "live".
        type = if (savedInstanceState != null) {
            savedInstanceState.getString(KEY_TYPE) ?: arguments?.getString(KEY_TYPE) ?: "movie"
        } else {
            arguments?.getString(KEY_TYPE) ?: "movie"
        }

        selectedCategory = arguments?.getParcelable(KEY_MODEL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = StreamLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // rl_ads is hidden on every resume.
        view?.findViewById<RelativeLayout>(R.id.rl_ads)?.apply {
            visibility = View.GONE
        }

        // The || short-circuits, so context!! runs only when context is non-null. When there is no
        // context, rl_ads2 is hidden as well.
        if (context == null || AppUtils.isMobile(context!!)) {
            view?.findViewById<RelativeLayout>(R.id.rl_ads2)?.apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Small view shows the ic_cross icon, and large view shows ic_menu_unselected.
     */
    fun updateMenuIcon() {
        context?.let { ctx ->
            val menuRes = if (isSmallView)
                R.drawable.ic_cross
            else
                R.drawable.ic_menu_unselected

            binding.toolbarLayout.findViewById<ImageView>(R.id.ivMenu)?.setImageDrawable(
                ContextCompat.getDrawable(ctx, menuRes)
            )
        }

        // Without braces, this condition guards only the next statement, so radio keeps the search
        // bar state set in onViewCreated.
        if(type != "radio")
        binding.searchView?.visibility =
            if(!isSmallView) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Radio has no categories, so the toolbar drops the menu, drawer, category selector and
        // search bar, and shows a title and a back button instead.
        if (type == "radio") {
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivMenu)?.visibility = View.GONE
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivDrawerMenu)?.visibility = View.GONE
            binding.toolbarLayout.findViewById<LinearLayout>(R.id.ll_select_categories).visibility =
                View.GONE
            binding.searchView?.visibility = View.GONE
            binding.toolbarLayout.findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.radio)
            binding.toolbarLayout.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            binding.toolbarLayout.findViewById<View>(R.id.appBarTopStatus)?.visibility =
                View.GONE



        } else {
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivMenu)?.visibility = View.VISIBLE
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivDrawerMenu)?.visibility = View.VISIBLE
            binding.toolbarLayout.findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
            binding.toolbarLayout.findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            binding.toolbarLayout.findViewById<View>(R.id.appBarTopStatus)?.visibility =
                View.VISIBLE
        }

        // Tapping the category selector rebuilds the category list from the current categories.
        binding.toolbarLayout.findViewById<LinearLayout>(R.id.ll_select_categories)?.setOnClickListener {
            setupCategoryList()
        }

        binding.toolbarLayout.findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener {
            // For live, isListMode is true only when liveItemType is 2 or 3. In that case
            // sortChannels reaches streamAdapter.sortStreams(null), which toggles the order.
            if (type == "live" && isListMode) {
                sortChannels()
            } else {
                // The stored flag is inverted as soon as the popup opens, before any pick is made.
                // The popup checks the value read before that write. For example, a stored true is
                // written as false while "A to Z" is shown checked.
                val isAscending = AppPreferences.preferences?.getBoolean("isSortAscending", true)
                AppPreferences.preferences?.edit { putBoolean("isSortAscending", !isAscending!!) }

                showSortPopup(binding.root, isAscending!!) { ascending ->
                    if (type == "live") {
                        // This live branch runs only when isListMode is false, which means
                        // liveItemType is 1 and liveAdapter is the active adapter.
                        liveAdapter?.sortChannels(ascending)
                    } else {
                        streamAdapter?.sortStreams(ascending)
                    }
                }
            }
        }


        // Defaults to small view when the preference is absent or preferences are unavailable.
        isSmallView = AppPreferences.preferences?.getBoolean("isStreamSmallView", true) ?: true
        updateMenuIcon()
        binding.toolbarLayout.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            activity?.finish()
        }
        // Toggle between list and grid
        binding.toolbarLayout.findViewById<ImageView>(R.id.ivMenu)?.setOnClickListener {
            // Flips the view size, redraws the icon, and persists the new value before the layout
            // is rebuilt.
            isSmallView = !isSmallView
            updateMenuIcon()
            AppPreferences.preferences?.edit { putBoolean("isStreamSmallView", isSmallView) }
            if (!isSmallView)
                // For non-radio types, updateMenuIcon has just set searchView to GONE in large
                // view, so this toggle makes the bar visible again.
                binding.searchView?.let { appBar ->
                    val isShowing = appBar.visibility == View.VISIBLE
                    appBar.visibility = if (isShowing) View.GONE else View.VISIBLE
                    if (isShowing) {
                        binding.root.findViewById<EditText?>(R.id.et_searchText)?.text?.clear()
                        onSearchQuery("")
                    }
                }
            // setupViewTypeToggle refreshes isListMode first, because setupLayoutManager computes
            // the span count from it.
            setupViewTypeToggle()
            setupLayoutManager()
        }

        binding.toolbarLayout.findViewById<ImageView>(R.id.ivDrawerMenu)?.setOnClickListener {
            // ActionClickListener kind 4 opens the DashboardActivity drawer.
            ActionClickListener(this, 4).onClick(it)
        }

        // These titles must be resolved before loadCategories below, which passes them to the view
        // model.
        recentWatchTitle = getString(R.string.recent_watch)
        favoritesTitle = getString(R.string.favorites)
        allTitle = getString(R.string.all)
        uncategoriesTitle = getString(R.string.uncategories)

        // Search field listeners
        val etSearch = binding.toolbarLayout.findViewById<EditText?>(R.id.et_searchText)
        // Every change of text, including clearing, runs the filter again. The query is never
        // debounced here.
        etSearch?.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(editable: android.text.Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onSearchQuery(s.toString())
            }
        })

        val etSearchFinal = binding.etSearchTextFinal
        // The second search field routes its text the same way as the first.
        etSearchFinal?.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(editable: android.text.Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onSearchQuery(s.toString())
            }
        })

        // Toggles the searchView bar. Closing it clears the text and runs an empty query, so the
        // adapter shows the full list again.
        binding.toolbarLayout.findViewById<ImageView?>(R.id.ivSearch)?.setOnClickListener {
            val appBar = binding.searchView
            appBar?.let {
                val isShowing = it.visibility == View.VISIBLE
                it.visibility = if (isShowing) View.GONE else View.VISIBLE
                if (isShowing) {
                    binding.root.findViewById<EditText?>(R.id.et_searchText)?.text?.clear()
                    onSearchQuery("")
                }
            }
        }

        binding.toolbarLayout.findViewById<ImageView?>(R.id.ivFinalSearch)?.setOnClickListener {
            // Toggles the final search bar. Closing it clears et_searchTextFinal and resets the
            // filter the same way.
            val appBar = binding.root.findViewById<View?>(R.id.search_view_final)
            appBar?.let {
                val isShowing = it.visibility == View.VISIBLE
                it.visibility = if (isShowing) View.GONE else View.VISIBLE
                if (isShowing) {
                    binding.root.findViewById<EditText?>(R.id.et_searchTextFinal)?.text?.clear()
                    onSearchQuery("")
                }
            }
        }
        // The layout manager is in place before the observers deliver any data to the adapters.
        setupViewTypeToggle()
        setupLayoutManager()
        // The list is cleared and refilled before setupCategoryList, so the new adapter sees only
        // the latest categories.
        viewModel.categories.observe(viewLifecycleOwner) {
            categories.clear()
            categories.addAll(it)
            setupCategoryList()
        }

        // The progress bar is hidden only when streams arrive. An empty result still hides it; the
        // adapters, which share this list, are told it emptied, and the no-data layout is shown.
        viewModel.streams.observe(viewLifecycleOwner) {
            streams.clear()
            streams.addAll(it)
            setupAdapter()
            if (streams.isEmpty()) {
                streamAdapter?.notifyDataSetChanged()
                liveAdapter?.notifyDataSetChanged()
                showList(false)
            }
            binding.progressBar.visibility = View.GONE
        }

        // Radio bypasses category loading and goes straight to streams, using a fixed category id
        // with the localized radio name.
        if (type == "radio") {
            selectedCategory = CategoryModel().apply {
                categoryId = "-6"
                categoryName = getString(R.string.radio)
                categoryType = "radio"
            }
            loadStreams()
        } else {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.loadCategories(
                type,
                uncategoriesTitle,
                recentWatchTitle,
                favoritesTitle,
                allTitle
            )
        }


        // showErrorImage loads its image into the gifImage view of noDataLayout.
        showErrorImage(context, binding.noDataLayout.findViewById(R.id.gifImage))
    }

    /**
     * Live with liveItemType 1 filters liveAdapter, and every other case filters streamAdapter.
     * isUserTyping is always true here, so the 5000-item limit in filterStreams never blocks these
     * calls.
     */
    fun onSearchQuery(query: String) {
        if (type == "live") {
            val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1
            if (itemType == 1) {
                filterStreams(query, true, isUserTyping = true)
            } else {
                filterStreams(query, false, isUserTyping = true)
            }
        } else {
            filterStreams(query, false, isUserTyping = true)
        }
    }


    /**
     * With no selected category, the view model receives empty strings for both the id and the
     * type.
     */
    fun loadStreams() {
        binding.progressBar.visibility = View.VISIBLE
        viewModel.loadStreamData(
            type,
            selectedCategory?.categoryId ?: "",
            selectedCategory?.categoryType ?: ""
        )
    }

    /**
     * A null category is ignored, so the current selection and streams stay as they are.
     */
    fun setSelectedCategory(category: CategoryModel?) {
        if (category != null) {
            selectedCategory = category

            binding.toolbarLayout.findViewById<TextView>(R.id.tv_cat_selection)?.text =
                selectedCategory?.categoryName ?: ""

            loadStreams()
        }
    }

    fun setupLayoutManager() {
        // The views and the recycled pool are cleared so that holders laid out for the old span
        // count are not reused.
        binding.recyclerView.removeAllViewsInLayout()
        binding.recyclerView.recycledViewPool.clear()

        // List mode starts from AppUtils.getSpanCount and adjusts it by device class, type,
        // liveItemType and view size. For example, a tablet with live, liveItemType 2, small view
        // and a base of 5 gets 5 - 2 = 3 spans.
        val gridCount = context?.let { ctx ->
            if (isListMode) {

                val baseSpan = AppUtils.getSpanCount(ctx)


                // The tablet check comes first, then the mobile check. Any other device falls into
                // the last branch, which is handled as TV.
                if (AppUtils.isTablet(ctx)) {
                    if (type == "live" && !AppUtils.isTv()) {
                        val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1

                        when (itemType) {
                            3 -> {
                                baseSpan + if (isSmallView) 2 else 1
                            }

                            else -> {
                                baseSpan - if (isSmallView) 2 else 1
                            }
                        }
                    } else {
                        baseSpan + if (isSmallView) 0 else 2
                    }
                } else if (AppUtils.isMobile(ctx)) {
                    if (type != "live" || AppUtils.isTv()) {
                        // For example, a phone with base 2 showing movies in small view gets 3
                        // spans, or 4 in large view.
                        baseSpan + if (isSmallView) 1 else 2
                    } else {
                        // Live on a phone loses one column in small view. For example, a base of 3
                        // gives 2.
                        baseSpan + if (isSmallView) -1 else 0
                    }
                } else {   // TV logic
                    if (type == "live") {
                        val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1

                        when (itemType) {
                            3 -> baseSpan + 1
                            else -> baseSpan
                        }

                    } else {
                        baseSpan + 1
                    }

                }
            } else {
                // Grid mode
                if (AppUtils.isTablet(ctx) || AppUtils.isMobile(ctx)) 2 else 1
            }
        } ?: 2

        // Results of 0 or below are raised to 1. For example, a tablet with live, small view and a
        // base of 2 gives 2 - 2 = 0, so 1 span is used.
        val spanCount = if (gridCount > 0) gridCount else 1
        layoutManager = GridLayoutManager(context, spanCount)
        binding.recyclerView.layoutManager = layoutManager
    }

    /**
     * Recomputes isListMode from liveItemType, shows the type icon only for live, and installs the
     * click listener that cycles liveItemType.
     */
    fun setupViewTypeToggle() {
        val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1
        isListMode = itemType != 1

        if (type == "live") {
            binding.toolbarLayout.findViewById<ImageView>(R.id.iv_type)?.visibility = View.VISIBLE

            context?.let { ctx ->
                val res = when (AppPreferences.preferences
                    ?.getInt("liveItemType", 1)
                    ?: 1) {

                    // Each icon shows the mode that the next tap switches to: liveItemType 1 shows
                    // the EPG grid icon, 3 shows the list icon, and 2 shows the grid icon.
                    1 ->
                        R.drawable.ic_grid_epg

                    3 ->
                        R.drawable.ic_list_view

                    else -> {
                        R.drawable.ic_grid_view
                    }
                }
                val icon = ContextCompat.getDrawable(ctx, res)

                binding.toolbarLayout.findViewById<ImageView>(R.id.iv_type)?.setImageDrawable(icon)
            }

        } else {
            isListMode = true
            binding.toolbarLayout.findViewById<ImageView>(R.id.iv_type)?.visibility = View.GONE
        }

        // setOnClickListener replaces any earlier listener, so only one is active even though this
        // method runs many times.
        binding.toolbarLayout.findViewById<ImageView>(R.id.iv_type)?.setOnClickListener {

            // 1. Switch to the next item type
            when (AppPreferences.preferences
                ?.getInt("liveItemType", 1)
                ?: 1) {

                // The type cycles 1 to 2, 2 to 3, and 3 back to 1. Any other stored value leaves
                // the preference unchanged and skips the refresh.
                1 ->
                    AppPreferences.preferences?.edit()?.putInt("liveItemType", 2)?.apply()

                2 ->
                    AppPreferences.preferences?.edit()?.putInt("liveItemType", 3)?.apply()

                3 ->
                    AppPreferences.preferences?.edit()?.putInt("liveItemType", 1)?.apply()

                else ->
                    return@setOnClickListener
            }

            // 2. Refresh view type state
            setupViewTypeToggle()
            // The layout manager is rebuilt after isListMode is updated, and the adapter after
            // that, so the new liveItemType selects both the span count and the adapter class.
            setupLayoutManager()

            // 3. Refresh adapter
            setupAdapter()

            // 4. Update toggle icon
            setupViewTypeToggle()

        }
    }

    /**
     * With list mode and liveItemType 1 it toggles liveAdapter. In every other case it toggles
     * streamAdapter.
     */
    private fun sortChannels() {

        if (isListMode) {
            val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1

            if (itemType == 1) {
                // Live adapter (ChannelListAdapter)
                liveAdapter?.sortChannels(isAscending = null) // null means toggle
            } else {
                // Stream adapter (Movies / Series / Live grid view)
                streamAdapter?.sortStreams(isAscending = null) // null means toggle
            }

        } else {
            // Grid mode (stream adapter only)
            streamAdapter?.sortStreams(isAscending = null)
        }
    }

    /**
     * A popup at the anchor with the two sort directions, the current one checked; the pick is
     * handed to onSort as true for A to Z and false for Z to A.
     */
    private fun showSortPopup(anchor: View, isAscending: Boolean, onSort: (Boolean) -> Unit) {
        // Item ids 1 and 2 stand for ascending and descending. The listener maps id 1 to true.
        val popup = PopupMenu(requireContext(), anchor)
        popup.menu.add(0, 1, 0, R.string.sort_a_to_z)
        popup.menu.add(0, 2, 1, R.string.sort_z_to_a)
        // The last argument makes group 0 exclusive, so only one direction shows as checked.
        popup.menu.setGroupCheckable(0, true, true)
        popup.menu.findItem(if (isAscending) 1 else 2).isChecked = true
        popup.setOnMenuItemClickListener { item ->
            onSort(item.itemId == 1)
            true
        }
        popup.show()
    }

    /**
     * Switches between the recycler view and noDataLayout. The category selector is shown with the
     * list except for radio, and both the selector and the search bar are hidden when the list is
     * empty.
     */
    fun showList(showList: Boolean) {
        if (showList) {
            binding.noDataLayout.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            if (type != "radio") {
                binding.toolbarLayout.findViewById<LinearLayout>(R.id.ll_select_categories)?.visibility =
                    View.VISIBLE
            }
        } else {
            binding.noDataLayout.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.toolbarLayout.findViewById<LinearLayout>(R.id.ll_select_categories)?.visibility =
                View.GONE
            binding.searchView?.visibility = View.GONE

        }
    }

    /**
     * Filtering is skipped when the adapter or its list is null, when the list is empty, or when
     * the adapter is already filtering. Lists of 5000 items or more are filtered only when
     * isUserTyping is true. For example, 6000 items with isUserTyping false are left unfiltered.
     */
    fun filterStreams(query: String, isLiveList: Boolean, isUserTyping: Boolean) {
        if (isLiveList) {
            liveAdapter?.let { adapter ->
                val dataList = adapter.filteredChannels ?: return
                if (dataList.isNotEmpty() && (dataList.size < 5000 || isUserTyping) && !adapter.isFiltering) {
                    adapter.filter.filter(query)
                }
            }
        } else {
            streamAdapter?.let { adapter ->
                val dataList = adapter.allStreams ?: return
                if (dataList.isNotEmpty() && (dataList.size < 5000 || isUserTyping) && !adapter.isFiltering) {
                    adapter.filter.filter(query)
                }
            }
        }
    }

    fun setupCategoryList() {
        // Nothing is built without a context or while categories is empty.
        context?.let { ctx ->
            if (categories.isNotEmpty()) {

                binding.rvCategories?.let {
                    RecyclerViewUtils.setLinearLayoutManager(
                        RecyclerView.VERTICAL,
                        false,
                        it
                    )
                }

                // A new adapter is created on every call and receives the current
                // selectedCategory. Taps go to setSelectedCategory, which reloads the streams.
                categoryAdapter = CategoryAdapter3(
                    categories,
                    ctx,
                    type,
                    selectedCategory,
                    object : CategoryAdapter3.OnCategoryClickListener {
                        override fun onCategoryClick(model: CategoryModel) {
                            setSelectedCategory(model)
                        }
                    }
                )

                binding.rvCategories?.adapter =
                    categoryAdapter

                // The loop does not stop at the first match, so if ids repeat, the last matching
                // position is the one scrolled to.
                for ((index, model) in categories.withIndex()) {
                    if (selectedCategory != null && selectedCategory?.categoryId == model.categoryId) {
                        binding.rvCategories
                            ?.scrollToPosition(index)
                    }
                }

            }
        }
    }

    /**
     * For live with liveItemType 1, it reuses or creates a ChannelListAdapter. Every other case
     * uses a StreamListAdapter. With an empty streams list, no adapter is created or updated, and
     * the empty state is left to the streams observer.
     */
    fun setupAdapter() {
        if (type == "live") {
            val itemType = AppPreferences.preferences?.getInt("liveItemType", 1) ?: 1

            if (itemType == 1) {
                val ctx = context ?: return
                if (streams.isNotEmpty()) {
                    showList(true)
                    if (liveAdapter != null) {
                        liveAdapter!!.updateChannels(streams)
                        // The adapter is reattached only when it differs from the current one, so
                        // an in-place update does not reset the recycler.
                        if (binding.recyclerView.adapter !== liveAdapter) {
                            binding.recyclerView.adapter = liveAdapter
                        }
                    } else {

                        liveAdapter =
                            ChannelListAdapter(
                                ctx,
                                streams,
                                null,
                                selectedCategory,
                                false
                            ) {
                                // A tap on a channel opens the add-to-playlist dialog for that
                                // channel.
                                PlaylistDialogs.showAddToPlaylistDialog(ctx, it) {}
                            }
                        binding.recyclerView.adapter = liveAdapter
                    }
                }

                (liveAdapter)?.registerAdapterDataObserver(object :
                    androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
                    // Each setupAdapter call registers one more observer. Every one of them sets
                    // the same visibility.
                    override fun onChanged() {
                        // noDataLayout is shown when streams is empty or when the adapter reports
                        // zero items, for example after a filter matches nothing.
                        binding.noDataLayout.visibility =
                            if (streams.isEmpty() || liveAdapter?.itemCount == 0) android.view.View.VISIBLE else android.view.View.GONE
                    }
                })
                // Returning here keeps the StreamListAdapter path below from running for the
                // channel list.
                return
            }
        }

        // This path is reached for every type other than live, and for live with liveItemType 2 or
        // 3.
        if (streams.isNotEmpty()) {
            showList(true)

            if (streamAdapter != null) {

                streamAdapter!!.updateList(streams)
                if (binding.recyclerView.adapter !== streamAdapter) {
                    // The pool is cleared before swapping adapters so that holders created by the
                    // other adapter are not reused.
                    binding.recyclerView.recycledViewPool.clear()
                    binding.recyclerView.adapter = streamAdapter
                }

            } else {

                // The adapter is created only while a context is present. Without one,
                // streamAdapter stays null and nothing is attached.
                context?.let { ctx ->

                    streamAdapter = StreamListAdapter(
                        streams,
                        ctx,
                        type,
                        selectedCategory?.categoryId,
                        true,
                        object : StreamListAdapter.StreamItemListener {
                            // A tap on a stream opens the add-to-playlist dialog for that stream.
                            override fun onStreamClick(model: StreamDataModel) {
                                PlaylistDialogs.showAddToPlaylistDialog(ctx, model) {}
                            }

                            override fun onListEmpty(streamId: String?) {}

                            override fun onRefreshRequested(position: Int) {}
                        }
                    )

                    binding.recyclerView.recycledViewPool.clear()
                    binding.recyclerView.adapter = streamAdapter
                }
            }
        }

        streamAdapter?.registerAdapterDataObserver(object :
            androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // This observer shows noDataLayout only when the adapter has zero items. Unlike
                // the live observer, it does not check the streams list.
                binding.noDataLayout.visibility =
                    if (streamAdapter?.itemCount == 0) android.view.View.VISIBLE else android.view.View.GONE
            }
        })
    }
}
