/*
 * Builds the category and stream lists that screens observe through LiveData, drawing on
 * StreamRepository, the in-memory category caches, AppPreferences flags and the recent-watches
 * table. loadCategories serves a cached list for series, live and movie when there is one.
 * Otherwise a main-thread coroutine counts streams per category, adds entries with negative ids
 * (-1 all, -2 uncategorized, -3 favourites, -4 recently watched) and stores the result back in the
 * cache. loadStreamData maps those same ids to the matching repository query, so a chosen category
 * id can be passed straight back in.
 */
package viewmodels

import android.database.Cursor
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.cache.AllMovieCategoryCache
import app.cache.AllSeriesCategoryCache
import app.cache.LiveCategoryCache
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import app.db.AppPreferences
import app.db.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.repository.StreamRepository

/**
 * Each load method starts its own coroutine on the main dispatcher instead of viewModelScope, so
 * pending work is not cancelled when this ViewModel is cleared.
 */
class StreamCatViewModel(var repository: StreamRepository) : ViewModel() {

    /**
     * Set to null, not an empty list, when no categories remain or loading throws, so observers
     * must handle null.
     */
    val categories = MutableLiveData<ArrayList<CategoryModel>>()
    val streams = MutableLiveData<ArrayList<StreamDataModel>>()
    /**
     * Filled by playlistCategoriesWork with the newest movies, while recentWatchStreams gets the
     * newest series and movieStreams gets recently watched series.
     */
    val favouriteStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val recentWatchStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val liveStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val movieStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val otherStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val seriesStreams: MutableLiveData<ArrayList<StreamDataModel>> = MutableLiveData()
    val playlistCategories: MutableLiveData<ArrayList<CategoryModel>> = MutableLiveData()

    fun loadCategories(type: String, unCategoryText: String, recentWatchText: String,favouriteText: String, allText: String) {
        try {
            // Only series, live and movie have caches, so every other type rebuilds its list on
            // each call.
            val cachedCategories: ArrayList<CategoryModel>? = when (type) {
                "series" -> AllSeriesCategoryCache.list
                "live" -> LiveCategoryCache.list
                "movie" -> AllMovieCategoryCache.list
                else -> null
            }
            // An empty cached list counts as a miss and is rebuilt.
            if (!cachedCategories.isNullOrEmpty()) {
                categories.value = cachedCategories
                return
            }
            // The catch below covers only the cache lookup and the launch call, because the
            // coroutine body runs after loadCategories has returned.
            CoroutineScope(Dispatchers.Main).launch {
                val categoryList = ArrayList<CategoryModel>()
                val categoryModelList = StreamRepository().loadCategories(type, type)
                // With counts hidden, every category is kept and position is left unset. Otherwise
                // each category is counted, and those with zero streams are dropped.
                val hideItemCounts = AppPreferences.instance?.getBoolean("hideItemCounts", false) ?: false
                if (hideItemCounts) {
                    categoryList.addAll(categoryModelList)
                } else {
                    for (i in categoryModelList.indices) {
                        val streamCount = repository.countStreams(
                            categoryModelList[i].categoryId,
                            type,
                            type
                        )
                        if (streamCount > 0) {
                            // position carries the stream count shown beside the category name,
                            // e.g. a category with 12 streams gets position 12.
                            categoryModelList[i].position=streamCount
                            categoryList.add(categoryModelList[i])
                        }
                    }
                }

                // Only playlist always shows the uncategorized entry. Types outside series, live,
                // movie and playlist never show it, and the three main types follow their own
                // preference flags.
                val hideUnCatData = when (type) {
                    "series" -> AppPreferences.instance?.getBoolean("hideUnCategorySeriesEnable",false) ?: false
                    "live" -> AppPreferences.instance?.getBoolean("hideUnCategoryLiveEnable",false) ?: false
                    "movie" -> AppPreferences.instance?.getBoolean("hideUnCategoryMovieEnable",false) ?: false
                    "playlist"-> false
                    else -> true
                }

                val hideRecentData = when (type) {
                    "series" -> AppPreferences.instance?.getBoolean("hideRecentWatchSeries",false) ?: false
                    "live" -> AppPreferences.instance?.getBoolean("hideRecentWatchLive",false) ?: false
                    "movie" -> AppPreferences.instance?.getBoolean("hideRecentWatchMovie",false) ?: false
                    "playlist"-> false
                    else -> true
                }

                val hideFavData = when (type) {
                    "series" -> AppPreferences.instance?.getBoolean("hideFavSeries",false) ?: false
                    "live" -> AppPreferences.instance?.getBoolean("hideFavLive",false) ?: false
                    "movie" -> AppPreferences.instance?.getBoolean("hideFavMovie",false) ?: false
                    "playlist"-> false
                    else -> true
                }

                // The uncategorized entry (id -2) is appended last and appears only when it holds
                // at least one stream.
                if (!hideUnCatData) {
                    val count = repository.countStreams("-2", type, type)
                    if (count > 0) {
                        val uncategory = CategoryModel()
                        uncategory.categoryName = unCategoryText
                        uncategory.position=count
                        uncategory.categoryId = "-2"
                        categoryList.add(uncategory)
                    }
                }



                // This check runs before the favourites, recent and All entries are added. A type
                // with no regular or uncategorized streams therefore shows nothing, even if it has
                // favourites.
                if (categoryList.isEmpty()) {
                    categories.value = null
                    return@launch
                }

                /* Favourites for series, live category, live and movie */
                if (type == "series" || type == "live_category" || type == "live"|| type == "movie") {
                    if (!hideFavData) {
                        // Favourites are counted with "favourite" as the second argument and the
                        // real type as the third, then inserted at index 0.
                        val favCount = repository.countStreams("-3", "favourite", type)
                        if (favCount > 0) {
                            val uncategory = CategoryModel()
                            uncategory.categoryName = favouriteText
                            uncategory.position=favCount
                            uncategory.categoryId = "-3"
                            categoryList.add(0, uncategory)
                        }
                    }

                }

                /*live,movie,series*/
                if (type == "live" || type == "movie" || type == "series") {
                    if (!hideRecentData) {
                        val databaseHelper = DatabaseHelper.getInstance()
                        databaseHelper.db = databaseHelper.readableDatabase
                        // Falls back to "-1" when no user id is stored, which matches only rows
                        // saved under that id.
                        val userId = AppPreferences.instance?.getString("userId", "-1") ?: "-1"
                        val sql = "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=?"
                        var count = 0
                        var cursor: Cursor? = null
                        try {
                            // The row count of the matching recent watches becomes the badge
                            // count. Any query error is treated as zero, so the entry is hidden
                            // rather than failing the whole list.
                            cursor = databaseHelper.db?.rawQuery(sql, arrayOf(userId, type))
                            cursor?.moveToFirst()
                            count = cursor?.count ?: 0
                        } catch (e: Exception) {
                            count = 0
                            e.printStackTrace()
                        } finally {
                            cursor?.close()
                        }

                        if(count>0){
                            val recentWatchItem = CategoryModel()
                            recentWatchItem.categoryName = recentWatchText
                            recentWatchItem.position = count
                            recentWatchItem.categoryId = "-4"
                            // This is inserted at index 0 after favourites, which pushes
                            // favourites one step down.
                            categoryList.add(0,recentWatchItem)
                        }
                    }
                }

                val allItem = CategoryModel()
                allItem.categoryName = allText
                allItem.categoryId = "-1"
                // The final order for live, for example, is All, Recently watched, Favourites, the
                // regular categories, then Uncategorized, each included only when its flag and
                // count allow it.
                when (type) {

                    "playlist_category","playlist" -> {

                    }

                    "series" -> {
                        // The cache holds the same ArrayList object, so the All entry added just
                        // below also ends up in the cached list.
                        AllSeriesCategoryCache.list = categoryList
                        val hideAllCat = AppPreferences.instance?.getBoolean("hideAllSeriesCat",false) ?: false
                        if (!hideAllCat) {
                            // The All count uses id -1 with the real type twice, like the
                            // per-category counts.
                            allItem.position = repository.countStreams("-1", type, type)
                            categoryList.add(0, allItem)
                        }
                    }

                    "live" -> {
                        LiveCategoryCache.list = categoryList
                        val hideAllCat = AppPreferences.instance?.getBoolean("hideAllLiveCat",false) ?: false
                        if (!hideAllCat) {
                            allItem.position = repository.countStreams("-1", type, type)
                            categoryList.add(0, allItem)
                        }
                    }
                    "movie" -> {
                        AllMovieCategoryCache.list = categoryList
                        val hideAllCat = AppPreferences.instance?.getBoolean("hideAllMovieCat",false) ?: false
                        if (!hideAllCat) {
                            allItem.position = repository.countStreams("-1", type, type)
                            categoryList.add(0, allItem)
                        }
                    } else -> {
                    // Any other type always gets an All entry, and its position is left unset
                    // because no count is run.
                    categoryList.add(0, allItem)
                    }
            }
                // For playlist types, the list is published without an All entry.
                categories.value = categoryList
            }
        } catch (e: Exception) {
            e.printStackTrace()
            categories.value = null
        }
    }

    fun loadPlaylistCategories() {
        CoroutineScope(Dispatchers.Main).launch {
            val playlistCategoryList = ArrayList<CategoryModel>()
            // The "all" argument sits where the other category loads pass the type.
            val categoryModelList = repository.loadCategories("playlist_category", "all");
            for (i in categoryModelList.indices) {
                // A playlist category is kept only when queryDelegate returns true for it, so the
                // result can be empty but is never null.
                val isAvailable = repository.queryDelegate(categoryModelList[i].categoryId, "playlist","playlist")
                if (isAvailable) {
                    playlistCategoryList.add(categoryModelList[i])
                }
            }
            playlistCategories.value = playlistCategoryList
        }
    }

    fun loadStreamData(type: String, categoryID: String?, streamType: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val streamList: ArrayList<StreamDataModel>?
            if (categoryID == "-4") {
                // Id -4 ignores streamType and loads the recent watches of the given type.
                streamList = repository.loadRecentWatches(type)
            } else if (categoryID == "-3") {
                // Favourites also ignore streamType: "favourite" fills the second argument and
                // type the third, matching how favourites are counted in loadCategories.
                streamList = repository.loadStreams(categoryID, "favourite", type)
            } else {
                // Regular categories, uncategorized (-2) and all (-1) go through the general query
                // with the caller's streamType.
                streamList = repository.loadStreams(categoryID, type, streamType)
            }
            // Whatever the repository returns, including null, is published as is.
            streams.value = streamList
        }
    }

    /** Home row of the newest movies (HomeSectionListener 0). */
    fun playlistCategoriesWork() {
        // This row is sorted by the added time and capped, unlike the recent-watch row below.
        favouriteStreams.value = newestStreams("movie")
    }

    /** Home row of the newest series (HomeSectionListener 1). */
    fun streamDataWork() {
        recentWatchStreams.value = newestStreams("series")
    }

    /** Home row of the recently watched series (HomeSectionListener 5). */
    fun recentWatchSeriesWork() {
        // No sorting or limit is applied here, so the row keeps whatever order and length
        // loadRecentWatches returns.
        movieStreams.value = repository.loadRecentWatches("series")
    }

    /**
     * The newest streams of a type by the server's time (Unix seconds): "added" for movies,
     * "last_modified" for series, as StreamQueries sorts them; as many as MovieDetailActivity's
     * related row shows.
     */
    private fun newestStreams(type: String): ArrayList<StreamDataModel> =
        ArrayList(repository.loadStreams("-1", type, type)
            .sortedByDescending { (if (type == "series") it.lastModified else it.added)?.toLongOrNull() ?: 0L }
            .take(15))
}
