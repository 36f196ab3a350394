package app.callbacks

/** Outcomes of the stream options popup (StreamMenuHelper.showStreamOptionsMenu). */
interface ChannelMenuListener {
    fun onAddToPlaylist()
    /**
     * Receives the state after the popup's toggle, not the state before it.
     */
    fun onFavouriteChanged(isFavourite: Boolean)
    fun onPlaylistRemoved()
    fun onDeleted()
}
