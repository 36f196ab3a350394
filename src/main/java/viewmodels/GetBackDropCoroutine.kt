/*
 * Fills seriesStreams with backdrop streams, serving CategoryCache items when any are held and
 * otherwise loading them from the repository.
 */
package viewmodels

import app.cache.CategoryCache

suspend fun StreamCatViewModel.getBackDrop() {
    if (CategoryCache.instance == null) {
        CategoryCache.instance = CategoryCache()
    }
    if (CategoryCache.instance!!.items != null && CategoryCache.instance!!.items!!.isNotEmpty()) {
        seriesStreams.value = CategoryCache.instance!!.items!!
        return
    }
    val loadStreams = repository.loadStreams("0", "backdrop", "all")

    // Only a non-empty result is cached, so a null or empty load is posted as is and the next call
    // queries the repository again.
    if (!loadStreams.isNullOrEmpty()) {
        if (CategoryCache.instance == null) {
            CategoryCache.instance = CategoryCache()
        }
        CategoryCache.instance!!.items = loadStreams
    }

    seriesStreams.value = loadStreams
}
