/*
 * Lists stream categories of one kind ("movie", "live", "series" and so on) and opens
 * StreamActivity for a chosen category or for search. onCreate gets a fragment-scoped
 * StreamCatViewModel and settles the type. onViewCreated wires the search and sort buttons, the
 * layout manager and the swipe-refresh, registers an observer on the ViewModel's categories, then
 * calls loadCategories. Every view lookup goes through viewCache, which is emptied when the view
 * is destroyed. Helper classes such as CacheClearCallback, ProgressVisibilityObserver and
 * RefreshCallbacks reach back into the public fields and findViewCached.
 */
package app.ui2

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppUtils
import app.core.DialogUtils
import app.core.showErrorImage
import app.listeners.RecyclerViewUtils
import app.repository.StreamRepository
import app.ui.ProfileCategoryAdapter
import viewmodels.StreamCatViewModel
import app.factory.ViewModelFactory
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R

class CategoryFragment2 : Fragment(), View.OnClickListener,
    ProfileCategoryAdapter.CategoryClickListener {

    var viewModel: StreamCatViewModel? = null

    /**
     * CacheClearCallback reads this to refresh the list and ProgressVisibilityObserver reads it to
     * count items; both skip that work while it is null.
     */
    var adapter: ProfileCategoryAdapter? = null

    /**
     * These are defaults only; onViewCreated swaps in localized strings before loadCategories
     * passes them to the ViewModel.
     */
    var recentWatchLabel = "Recent Watch"
    var favoritesLabel = "FAVORITES"
    var allLabel = "all"

    var uncategorizedLabel = "UnCategories"

    var categoryList: ArrayList<CategoryModel>? = null


    /**
     * Picks the sort key and cache in CacheClearCallback and the message in RefreshCallbacks, and
     * is copied onto each selected model.
     */
    var type: String = "movie"

    /**
     * Maps a view id to its view; only successful lookups are stored.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize ViewModel
        val repository = StreamRepository()
        val factory = ViewModelFactory(repository)
        // The factory is only used when this fragment has no StreamCatViewModel yet, so the
        // ViewModel survives a recreation of the fragment.
        viewModel = ViewModelProvider(this, factory)[StreamCatViewModel::class.java]

        // Saved state wins over arguments. If the arguments say "live" but the bundle holds
        // "series", the type is "series"; a missing key gives "movie".
        type = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "movie"
        } else {
            arguments?.getString("type") ?: "movie"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_cat, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, findViewCached would keep returning views from the destroyed layout after
        // the view is rebuilt.
        viewCache.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type") ?: "movie"
        }


        (findViewCached(R.id.iv_search) as ImageView?)?.setOnClickListener(this)
        (findViewCached(R.id.iv_sort) as ImageView?)?.setOnClickListener(this)

        // findViewCached works from here on because the fragment's view is set once onCreateView
        // has returned.
        setupLayoutManager()

        (findViewCached(R.id.recyclerView) as RecyclerView?)?.apply { setHasFixedSize(true) }


        //GIF Image call here
        showErrorImage(
            context,
            findViewCached(R.id.gifImage) as ImageView?
        )

        // These must be set before loadCategories below, which passes their current values.
        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)

        allLabel = getString(R.string.all)

        uncategorizedLabel = getString(R.string.uncategories)

        if (categoryList == null) {
            categoryList = ArrayList()
        }
        (findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.apply {
            setColorSchemeResources(R.color.colorAccent)
        }
        (findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.apply {
            setProgressBackgroundColorSchemeResource(R.color.colorWhite)
        }

        (findViewCached(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.apply {
            // CategoryRefreshListener2 asks for confirmation and answers through RefreshCallbacks.
            setOnRefreshListener(CategoryRefreshListener2(this@CategoryFragment2, 0))
        }
        // This is the starting state: the list is shown and the no-data layout is hidden.
        findViewCached(R.id.recyclerView)?.visibility = View.VISIBLE
        findViewCached(R.id.includeNoDataLayout)?.visibility = View.GONE

        // Observe LiveData
        viewModel?.categories?.observe(viewLifecycleOwner, CategoryRefreshListener2(this@CategoryFragment2, 1))

        // Shows the progress bar and requests categories; the results arrive through the observer
        // registered above.
        loadCategories()
    }

    override fun onCategorySelected(model: CategoryModel) {
        val intent = Intent(context, StreamActivity::class.java)
        // This changes the adapter's own model object, so StreamActivity receives the category
        // kind together with the model.
        model.categoryType = type

        intent.putExtra("model", model)
        startActivity(
            intent
        )

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search -> {
                // Search opens the same activity with an action and the type, but with no model.
                Intent(context, StreamActivity::class.java).apply {
                    action = "action_search"
                    putExtra("type", type)
                    startActivity(this)
                }
            }

            R.id.iv_sort -> {
                // The context is null while the fragment is detached, and in that case no dialog
                // is shown.
                context?.let {
                    DialogUtils.showSortDialog(it, type, CacheClearCallback(this))
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This is only called when the activity handles the change itself, so the fragment is not
        // rebuilt and the layout is worked out again here.
        setupLayoutManager()
    }

    /**
     * Returns the cached view, or else searches the current root and caches a hit. Misses are not
     * cached and are searched again on the next call. The result is null before onCreateView
     * returns or after onDestroyView.
     */
    fun findViewCached(id: Int): View? {
        val cache = viewCache
        var v = cache[id]
        if (v == null) {
            val root = view
            if (root != null) {
                v = root.findViewById(id)
                if (v != null) cache[id] = v
            }
        }
        return v
    }

    fun loadCategories() {
        // Show progress bar
        findViewCached(R.id.include_progress_bar)?.visibility = View.VISIBLE

        // Load categories via ViewModel
        viewModel?.loadCategories(
            type,
            uncategorizedLabel,
            recentWatchLabel,
            favoritesLabel,
            allLabel
        )

    }


    /**
     * Sets a vertical list first, then replaces it: on a TV or in landscape with a two-column
     * grid, otherwise through RecyclerViewUtils. A phone turned to landscape therefore gets two
     * columns. With no context the plain vertical list stays.
     */
    fun setupLayoutManager() {
        // Apply default layout first
        (findViewCached(R.id.recyclerView) as RecyclerView?)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Update layout based on TV status and orientation
        context?.let {
            if (AppUtils.isTvDevice(it) || AppUtils.isLandscape(it)) {
                (findViewCached(R.id.recyclerView) as RecyclerView?)?.let { rv ->
                    rv.layoutManager = GridLayoutManager(it, 2)
                }
            } else {
                (findViewCached(R.id.recyclerView) as RecyclerView?)?.let { rv ->
                    RecyclerViewUtils.setLinearLayoutManager(
                        LinearLayoutManager.VERTICAL, false, rv
                    )
                }
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
