/*
 * Posts the repository's recently watched movies into liveStreams.
 */
package viewmodels

suspend fun StreamCatViewModel.getRecentWatchMovie() {
    liveStreams.value = repository.loadRecentWatches("movie")
}
