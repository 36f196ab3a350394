package app.callbacks

/** The confirmed action of a delete / alert dialog. */
interface ActionCallback {
    /**
     * Takes no arguments, so the implementer keeps the item the dialog was about.
     */
    fun onAction()
}
