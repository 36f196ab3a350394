package app.ui2

import app.cache.AllMovieCategoryCache
import app.cache.AllSeriesCategoryCache
import app.cache.LiveCategoryCache
import app.callbacks.CacheConfirmListener
import app.core.AppUtils
import app.db.StreamQueries

/**
 * Called back from the sort dialog: clears the category cache for the current
 * type when the stored sort order is "0", otherwise refreshes the adapter.
 */
internal class CacheClearCallback(
    private val fragment: CategoryFragment2
) : CacheConfirmListener {

    override fun onConfirm() {
        // The sort order is stored per type, under a key derived from the fragment's type.
        val sortFlag = StreamQueries.getSortOrder(AppUtils.getSortKey(fragment.type))
        // Any order other than "0" keeps the cache and only redraws the current items.
        if (sortFlag != "0") {
            fragment.adapter?.notifyDataSetChanged()
            return
        }
        // Unknown types clear the movie cache, matching the movie default used for type elsewhere.
        when (fragment.type) {
            "movie" -> AllMovieCategoryCache.categories = null
            "live" -> LiveCategoryCache.categories = null
            "series" -> AllSeriesCategoryCache.categories = null
            else -> AllMovieCategoryCache.categories = null
        }
    }
}
