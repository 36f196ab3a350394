package app.callbacks

/** Favourite state of an item after an add or remove attempt. */
interface FavouriteToggleCallback {
    /**
     * Carries the resulting state, so a failed attempt reports the unchanged one.
     */
    fun onResult(isFavourite: Boolean)
}
