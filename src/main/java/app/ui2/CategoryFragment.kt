/*
 * Shows a list of stream categories for one content type, loaded through a StreamCatViewModel.
 * onCreate reads the type from saved state or from the arguments, and onSaveInstanceState writes
 * it back. onViewCreated must run before any load can happen: it creates the view model, prepares
 * the list and swipe-to-refresh, reads the localized labels and registers the observer. On every
 * result that observer refills the shared categories list and rebuilds the adapter. Loads start
 * from onViewCreated, from a swipe, or from an OK result for request code 1010, and onResume
 * clears a per-type cache when a shared flag reports changed recent items.
 */
package app.ui2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cache.AllMovieCategoryCache
import app.cache.AllSeriesCategoryCache
import app.cache.LiveCategoryCache
import app.core.AppFlags
import app.core.showErrorImage
import app.factory.ViewModelFactory
import app.repository.StreamRepository
import app.ui.CategoryListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R
import viewmodels.StreamCatViewModel

class CategoryFragment : Fragment() {

    /**
     * Stays null until onViewCreated, so a loadCategories call made before then reaches no view
     * model and loads nothing.
     */
    var viewModel: StreamCatViewModel? = null
    /**
     * Falls back to "movie"; the code branches on "series", "live", "movie" and "playlist".
     */
    var type: String = "movie"
    /**
     * Cleared and refilled in place rather than replaced, so every adapter built from it holds
     * this same list object.
     */
    var categories = ArrayList<CategoryModel>()
    var adapter: CategoryListAdapter? = null

    // labels
    var recent_watch = "Recent Watch"
    var favorites = "FAVORITES"
    var all = "all"
    var uncategorized = "UnCategories"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_cat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 1) ViewModel con factory
        val repository = StreamRepository()
        val factory = ViewModelFactory(repository)
        // The provider is scoped to this fragment and builds the view model through the factory on
        // the new repository only when it has no instance yet.
        viewModel = ViewModelProvider(this, factory).get(StreamCatViewModel::class.java)

        // 2) Restaurar type
        savedInstanceState?.let { type = it.getString("type") ?: "movie" }

        // 3) Preparar lista/adaptador
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Built over the still-empty categories list; the first observed result replaces it
            // through setupAdapter.
            adapter = CategoryListAdapter(categories, requireContext(), type ,this@CategoryFragment).also {
                this@CategoryFragment.adapter = it
            }
        }
        showErrorImage(context, requireView().findViewById<ImageView>(R.id.gifImage))

        // 4) SwipeRefresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            setColorSchemeResources(R.color.colorAccent)
            setProgressBackgroundColorSchemeResource(R.color.colorWhite)
            // A swipe passes true, so refreshList issues a full reload rather than only re-binding
            // the loaded data.
            setOnRefreshListener { refreshList(true) }
        }




        // These replace the English defaults before loadCategories runs, so the view model always
        // receives the localized labels.
        recent_watch = getString(R.string.recent_watch)
        favorites = getString(R.string.favorites)
        all = getString(R.string.all)
        uncategorized = getString(R.string.uncategories)

        // Playlists cannot be pulled to refresh, so they reload only on the initial load or on the
        // 1010 result.
        if (type == "playlist") {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isEnabled = false
        }

        // The list is shown and the no-data layout hidden until the first result lets setupAdapter
        // choose between them.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.includeNoDataLayout)?.visibility = View.GONE

        // 8) Observers
        viewModel?.categories?.observe(viewLifecycleOwner) { fetchedCategories ->
            requireView().findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE
            // Stops a running swipe spinner, whether the load came from a swipe or not.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            // Clearing the reference first means setupAdapter registers its data observer only on
            // the new adapter when the result is non-empty; an empty or null result leaves adapter
            // null.
            adapter = null
            categories.clear()
            // A null result leaves the list empty, and setupAdapter then shows the no-data layout.
            fetchedCategories?.let { categories.addAll(it) }
            setupAdapter()
        }

        // 9) Cargar categorías
        loadCategories()

    }

    /**
     * Shows the progress bar, which the observer in onViewCreated hides again when a result
     * arrives; the type and the four labels go to the view model together.
     */
    fun loadCategories() {
        view?.findViewById<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE

        viewModel?.loadCategories(
            type = type,
            unCategoryText = uncategorized,
            recentWatchText = recent_watch,
            favouriteText = favorites,
            allText = all
        )
    }


    // The name CategoryRefreshListener looks views up by
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    fun setupAdapter() {
        // Returns early when the fragment is detached, because requireContext would throw there.
        if (context == null || !isAdded) return
        if (categories.isNotEmpty()) {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                visibility = View.VISIBLE
                // Drops view holders left over from the previous adapter before a new adapter is
                // attached.
                recycledViewPool.clear()
            }
            view?.findViewById<View>(R.id.includeNoDataLayout)?.visibility = View.GONE
            // A fresh adapter is made for every non-empty result, all sharing the categories list.
            adapter = CategoryListAdapter(categories, requireContext(), type ,this)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        } else {
            view?.findViewById<View>(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        }

        // Runs only when an adapter was just built; the callback reads the adapter field when it
        // fires, and an item count of 0 shows the no-data layout.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                view?.findViewById<View>(R.id.includeNoDataLayout)?.visibility =
                    if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * With false nothing is reloaded: the already loaded list is pushed to the adapter, and an
     * empty list also shows the no-data layout and the error image.
     */
    fun refreshList(enableProgress: Boolean) {
        if (enableProgress) {
            loadCategories()
        } else {
            // Solo refresca el adaptador con los datos ya cargados
            if (categories.isNotEmpty()) {
                adapter?.updateCategories(categories)
            } else {
                categories.clear()
                adapter?.updateCategories(categories)
                view?.findViewById<View>(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
                showErrorImage(context, view?.findViewById<ImageView>(R.id.gifImage))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back under the same "type" key in onCreate and onViewCreated.
        outState.putString("type", type)
    }

    override fun onResume() {
        super.onResume()
        // Each branch resets its flag first and then drops the matching category cache;
        // notifyDataSetChanged only re-binds the current rows without reloading. "playlist" has no
        // branch here.
        when (type) {
            "series" -> if (AppFlags.recentSeriesChanged) {
                AppFlags.recentSeriesChanged = false
                AllSeriesCategoryCache.cache = null
                adapter?.notifyDataSetChanged()
            }

            "live" -> if (AppFlags.recentLiveChanged) {
                AppFlags.recentLiveChanged = false
                LiveCategoryCache.cache = null
                adapter?.notifyDataSetChanged()
            }

            "movie" -> if (AppFlags.recentMoviesChanged) {
                AppFlags.recentMoviesChanged = false
                AllMovieCategoryCache.cache = null
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions are needed: a cancelled result, or any other request code, triggers no
        // reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
            loadCategories()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over the arguments, and "movie" is used when neither holds
        // a type.
        type = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "movie"
        } else {
            arguments?.getString("type") ?: "movie"
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

}
