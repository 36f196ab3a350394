package app.callbacks

/** Receives a chosen type (content type, season, menu entry) or, for the cast helpers, a resolved URL. */
interface ChannelTypeSetter {
    /**
     * One method serves both uses, so the string's meaning depends on the caller.
     */
    fun setType(type: String)
}
