package app.callbacks

/** A follow-up with no data, run once a dialog's action is done (e.g. a stream added to a playlist). */
fun interface EmptyAction {
    /**
     * A fun interface, so callers can pass a Kotlin lambda directly.
     */
    fun onAction()
}
