/*
 * Builds the home screen: a backdrop pager plus horizontal rows of recent, favourite, series and
 * live streams, all fed by a fragment-scoped StreamCatViewModel. onViewCreated gives each row a
 * horizontal LinearLayoutManager and registers HomeSectionListener on six LiveData sources (codes
 * 0–5) and on the scroll view (code 6). It then launches coroutines that fetch categories, stream
 * data, backdrops and recent-watch lists. Adapter callbacks (onStreamClick, onListEmpty,
 * onRefreshRequested) and AppFlags checked in onResume trigger the same loads again. Views come
 * from viewCache, which onDestroyView clears.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.callbacks.ChannelTypeSetter
import app.callbacks.EmptyAction
import app.core.AppFlags
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.core.showErrorImage
import app.factory.ViewModelFactory
import app.pager.DepthPageTransformer
import app.db.AppPreferences
import app.repository.StreamRepository
import app.ui.BackdropPagerAdapter
import app.ui.CategoryListAdapter
import app.ui.StreamListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import viewmodels.StreamCatViewModel
import viewmodels.getBackDrop
import viewmodels.getRecentWatchMovie

class HomeFragment : Fragment() , StreamListAdapter.StreamItemListener {
    /**
     * Keyed by view id, and null results are cached too. It is cleared in onDestroyView so a
     * recreated view is not served old views.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    var viewModel: StreamCatViewModel? = null
    var streamList: ArrayList<StreamDataModel>? = null
    var movieList: ArrayList<StreamDataModel>? = null
    var seriesList: ArrayList<StreamDataModel>? = null
    var categoryList: ArrayList<CategoryModel>? = null
    var recentMovieAdapter: StreamListAdapter? = null
    var recentSeriesAdapter: CategoryListAdapter? = null
    var favouriteAdapter: StreamListAdapter? = null
    var favouriteList: ArrayList<StreamDataModel>? = null
    var recentWatchList: ArrayList<StreamDataModel>? = null
    var recentWatchAdapter: StreamListAdapter? = null
    var seriesAdapter: StreamListAdapter? = null
    /**
     * onRefreshRequested redraws pagerAdapter, and setupPager replaces it.
     */
    var pagerAdapter: BackdropPagerAdapter? = null

    // Looks up a view by id and keeps it for later lookups
    private fun View.findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    // The name HomeSectionListener looks views up by
    fun findCachedView(id: Int): View? = view?.findViewCached(id)


    /**
     * This needs an attached activity to build the adapter. The page transformer is still set
     * without one. A view of an unexpected type makes its cast throw, and the exception is
     * printed.
     */
    fun setupPager(data: ArrayList<StreamDataModel>) {
        try {
            val depthTransformer = DepthPageTransformer()
            activity?.let {
                pagerAdapter = BackdropPagerAdapter(it,
                    data,
                    this,
                    object : ChannelTypeSetter {
                        override fun setType(type: String) {
                            // recentSeriesAdapter is refreshed for every type. For example,
                            // "series" also refreshes seriesAdapter, while "movie" or any other
                            // type refreshes recentMovieAdapter.
                            recentSeriesAdapter?.notifyDataSetChanged()
                            if (type == "series") {
                                seriesAdapter?.notifyDataSetChanged()
                            } else {
                                recentMovieAdapter?.notifyDataSetChanged()
                            }
                        }
                    })
                view?.findViewCached(R.id.viewPager)?.let {
                    (it as ViewPager).adapter = pagerAdapter
                }
                // This runs after the adapter is assigned, so the indicator attaches to a pager
                // that already has pages.
                view?.findViewCached(R.id.indicator)?.let {
                    (it as ScrollingPagerIndicator).attachToPager(view?.findViewCached(R.id.viewPager) as ViewPager)
                }
            }
            view?.findViewCached(R.id.viewPager)?.let {
                (it as ViewPager).setPageTransformer(true, depthTransformer)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val factory = ViewModelFactory(StreamRepository())
        viewModel = ViewModelProvider(this, factory)[StreamCatViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    companion object {
        @JvmField
        var instance: HomeFragment? = null
    }

    /**
     * Opens the add-to-playlist dialog; its callback reloads playlist categories so rows reflect
     * the change.
     */
    override fun onStreamClick(model: StreamDataModel) {
        context?.let { PlaylistDialogs.showAddToPlaylistDialog(it, model, object : EmptyAction {
            override fun onAction() {
                reloadData()
            }

        }) }
    }

    override fun onListEmpty(key:String?) {
        // The keys "series" and "recent_watch_series" reload recent-watch series, and any other
        // key reloads via loadLiveData. loadLiveData also runs afterwards in every case.
        if(key == "series" || key == "recent_watch_series"){
            loadRecentWatchSeries()
        }else{
            loadLiveData()
        }
        loadLiveData()
    }

    /**
     * All three adapters redraw first. A reported size of 0 skips reloading the playlist
     * categories.
     */
    override fun onRefreshRequested(size: Int) {
        recentMovieAdapter?.notifyDataSetChanged()
        seriesAdapter?.notifyDataSetChanged()
        pagerAdapter?.notifyDataSetChanged()
        if(size != 0){
            reloadData()
        }
    }

    fun reloadData() {
        // Only playlist categories are reloaded here; the other rows keep their data.
        viewModel?.loadPlaylistCategories()
    }




    override fun onResume() {
        super.onResume()
        // Each flag is reset before its reload, so one change causes one reload on the next
        // resume.
        if(AppFlags.recentMoviesChanged){
            AppFlags.recentMoviesChanged = false
            loadLiveData()
        }
        if(AppFlags.recentSeriesChanged){
            AppFlags.recentSeriesChanged = false
            loadRecentWatchSeries()
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val nestedScrollView = view.findViewCached(R.id.outer_nested_view) as NestedScrollView?
        nestedScrollView?.setOnScrollChangeListener(HomeSectionListener(this, 6))
        showErrorImage(context, view.findViewCached(R.id.gifImage) as ImageView?)
        // Every row scrolls horizontally and needs its layout manager before an adapter is set.
        view?.findViewCached(R.id.recyclerViewRecentMovie)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        view?.findViewCached(R.id.recyclerViewRecentSeries)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        view?.findViewCached(R.id.recyclerViewMoviefav)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        view?.findViewCached(R.id.recyclerViewRecentWatchMovie)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        view?.findViewCached(R.id.recyclerViewRecentWatchSeries)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not get duplicates.
        viewModel?.favouriteStreams?.observe(viewLifecycleOwner, HomeSectionListener(this, 0))

        viewModel?.recentWatchStreams?.observe(viewLifecycleOwner, HomeSectionListener(this, 1))


        viewModel?.seriesStreams?.observe(viewLifecycleOwner, HomeSectionListener(this, 2))

        viewModel?.playlistCategories?.observe(viewLifecycleOwner, HomeSectionListener(this, 3))

        viewModel?.liveStreams?.observe(viewLifecycleOwner, HomeSectionListener(this, 4))

        viewModel?.movieStreams?.observe(viewLifecycleOwner, HomeSectionListener(this, 5))
        viewModel?.let {
            // The three loads run in separate coroutines on the main dispatcher. They start in
            // this order, but nothing orders their completion.
            CoroutineScope(Dispatchers.Main).launch {
                it.playlistCategoriesWork() }
        }

        viewModel?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.streamDataWork() }
        }

        viewModel?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.getBackDrop() }
        }
        loadLiveData()
        loadRecentWatchSeries()
        // In restricted mode the playlist categories are not loaded. loadRecentWatchSeries makes
        // the same check itself.
        if (AppUtils.isRestrictedMode()) return
        viewModel?.loadPlaylistCategories()

    }

    /**
     * Launches getRecentWatchMovie on the main dispatcher; the result arrives through the
     * recentWatchStreams observer.
     */
    fun loadLiveData(){
        viewModel?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.getRecentWatchMovie() }
        }
    }

    fun loadRecentWatchSeries(){
        // A missing preferences object counts as false, so recent-watch series load by default.
        val isHideRecentWatch = AppPreferences.preferences?.getBoolean("hideRecentWatchSeries", false) ?: false
        if (isHideRecentWatch) return
        if (AppUtils.isRestrictedMode()) return
        viewModel?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.recentWatchSeriesWork() }
        }
    }
}
